package melmelio.led.flashlight.ClapFlash;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

/**
 * Listens to the accelerometer for one AccelerometerListener: every reading goes to
 * onAccelerationChanged, and a change in acceleration above the shake threshold (set on
 * Shake_settings) to onShake, at most once per SHAKE_INTERVAL. isSupported(Context) must be
 * called before startListening.
 */
public class AccelerometerManager {

    // Shake threshold in m/s², in the default shared preferences.
    public static final String PREF_SHAKE_THRESHOLD = "shake_threshold";
    public static final int DEFAULT_SHAKE_THRESHOLD = 15;

    // Shortest time between two shakes in ms, so one shake toggles the torch once.
    private static final long SHAKE_INTERVAL = 500;

    /**
     * All state is static, so there is one listener per process. A second startListening replaces
     * the first listener.
     */
    private static SensorManager sensorManager;
    private static SharedPreferences prefs;
    private static AccelerometerListener listener;
    private static boolean running = false;

    private static float lastAcceleration;
    private static long lastShakeTime;

    public static boolean isListening() {
        return running;
    }

    /**
     * When isSupported was never called, this only clears the flag.
     */
    public static void stopListening() {
        running = false;
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    /**
     * Whether the device has an accelerometer. Keeps the application context's sensor manager and
     * preferences for startListening.
     */
    public static boolean isSupported(Context context) {
        Context appContext = context.getApplicationContext();
        sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    /**
     * sensorManager and prefs come from isSupported. Without that call, this throws
     * NullPointerException.
     */
    public static void startListening(AccelerometerListener accelerometerListener) {
        listener = accelerometerListener;
        // A phone at rest measures gravity; the first shake may come at once.
        lastAcceleration = SensorManager.GRAVITY_EARTH;
        lastShakeTime = SystemClock.elapsedRealtime() - SHAKE_INTERVAL;
        // Registering the same listener twice fails, so an earlier registration goes first.
        sensorManager.unregisterListener(sensorEventListener);
        // registerListener returns false when the sensor can't be registered, so isListening tells
        // whether readings will come.
        running = sensorManager.registerListener(sensorEventListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    private static SensorEventListener sensorEventListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // change in the size of the acceleration since the last reading
            float acceleration = (float) Math.sqrt(x * x + y * y + z * z);
            float force = Math.abs(acceleration - lastAcceleration);
            // Readings are compared one to the next, so a steady tilt or a constant high
            // acceleration never counts as a shake.
            lastAcceleration = acceleration;

            // Every reading is passed on, whether it is a shake or not.
            listener.onAccelerationChanged(x, y, z);

            // The threshold is read on every reading, so a change on Shake_settings counts at once.
            long now = SystemClock.elapsedRealtime();
            // With the 500 ms gap, two jolts 300 ms apart give one onShake. The second jolt still
            // updates lastAcceleration.
            if (force > prefs.getInt(PREF_SHAKE_THRESHOLD, DEFAULT_SHAKE_THRESHOLD)
                    && now - lastShakeTime >= SHAKE_INTERVAL) {
                lastShakeTime = now;
                listener.onShake(force);
            }
        }
    };
}
