/*
 * Immutable event object carrying an error string fixed at construction.
 */
package melmelio.led.flashlight.bus;

public final class ShutdownEvent {
    private final String error;

    public ShutdownEvent(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
