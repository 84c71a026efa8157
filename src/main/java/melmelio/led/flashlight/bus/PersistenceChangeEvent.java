/*
 * Immutable event object that carries one boolean state value set at construction.
 */
package melmelio.led.flashlight.bus;

public final class PersistenceChangeEvent {
    private final boolean state;

    public PersistenceChangeEvent(boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return state;
    }
}
