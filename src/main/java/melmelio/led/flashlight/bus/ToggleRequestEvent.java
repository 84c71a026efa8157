/*
 * Event carrying a requested on/off state and a persistence flag, both fixed at construction; only
 * the produced flag can change afterwards.
 */
package melmelio.led.flashlight.bus;

public final class ToggleRequestEvent {
    private final boolean requestedState;
    private final boolean persistence;
    /**
     * Starts false and changes only through setProduced.
     */
    private boolean produced;

    public ToggleRequestEvent(boolean requestedState, boolean persistence) {
        this.requestedState = requestedState;
        this.persistence = persistence;
    }

    public boolean getRequestedState() {
        return requestedState;
    }

    public boolean getPersistence() {
        return persistence;
    }

    public boolean isProduced() {
        return produced;
    }

    public void setProduced(boolean produced) {
        this.produced = produced;
    }
}
