/*
 * Flashlight backend contract to initialise, switch on or off, report state and release.
 */
package melmelio.led.flashlight.core;

public interface Torch {
    void init();
    void toggle(boolean isOn);
    boolean isOn();
    void tearDown();
}
