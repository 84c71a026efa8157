/*
 * Callbacks through which MainAccelerometer receives acceleration readings and shake force.
 */
package melmelio.led.flashlight.ClapFlash;

public interface AccelerometerListener {

    public void onAccelerationChanged(float x, float y, float z);

    public void onShake(float force);

}
