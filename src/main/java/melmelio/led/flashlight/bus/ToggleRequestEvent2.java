/*
 * Event carrying a requested on/off state, a persistence flag and an integer mode code, all fixed
 * at construction; only the produced flag can change after creation.
 */
package melmelio.led.flashlight.bus;

public final class ToggleRequestEvent2 {
    private final boolean requestedState;
    private final boolean persistence;
    /**
     * Stored exactly as passed; no range is checked here.
     */
    private final int modeCode;
    /**
     * Starts false and changes only through setProduced.
     */
    private boolean produced;

    public ToggleRequestEvent2(boolean requestedState, boolean persistence, int modeCode) {
        this.requestedState = requestedState;
        this.persistence = persistence;
        this.modeCode = modeCode;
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

    public int getModeCode() {
        return modeCode;
    }


}
