/*
 * Robolectric tests of shake detection on a faked accelerometer. Readings go in through the shadow
 * SensorManager. The tests check that a strong enough change toggles the shake screen's torch,
 * that the settings screen can lower the threshold, and that leaving and returning keeps the same
 * camera. A third test checks AccelerometerManager's own spacing of shakes. Each test sends one
 * z-axis reading per accelerate call and advances the shadow clock to step past the 500 ms gap
 * between shakes. Static state in Service_page and the manager's listener are reset around every
 * test because they outlive a single activity.
 */
package melmelio.led.flashlight.ClapFlash;

import static melmelio.led.flashlight.ClapFlash.ClapTest.assertTorch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import melmelio.led.flashlight.Actibity.Home_activity;
import melmelio.led.flashlight.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Shake, on a phone with a flash and an accelerometer. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    private Application app;
    /**
     * The shadowed sensor manager and the accelerometer registered on it; accelerate sends every
     * reading through both.
     */
    private SensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        // Service_page keeps these flags in static fields, which outlive a test in the same JVM,
        // so they are zeroed before each test and again after it.
        Service_page.clap_service_running = 0;
        Service_page.flash_id = 0;
        app = RuntimeEnvironment.getApplication();
        // Reports a camera flash as present, matching the phone the class describes.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // AccelerometerManager listens through the application's sensor manager
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Without this registration the shadow manager has no accelerometer to return, and no
        // reading could be sent.
        shadowOf(sensors).addSensor(accelerometer);
    }

    @After
    public void tearDown() {
        // Stopping the manager's listener keeps one test's registration from receiving the next
        // test's readings.
        AccelerometerManager.stopListening();
        Service_page.clap_service_running = 0;
        Service_page.flash_id = 0;
    }

    @Test
    public void shakeTogglesTheFlashAndTheSettingChangesWhatCounts() {
        // Opens the shake screen the way the home screen does, so it is built from the intent
        // Home_activity starts.
        ActivityController<MainAccelerometer> controller = openFromHome();
        MainAccelerometer shake = controller.get();

        accelerate(17.8f); // a change of 8 m/s², below the default threshold of 15
        assertTorch(false, shake, "mCamera");
        // Against the previous reading of 17.8 this is a change of 17.2, over the threshold of 15,
        // so it counts as a shake.
        accelerate(35f);
        assertTorch(true, shake, "mCamera");
        // the shake takes the flash from the clap service
        assertEquals(FlashLightService.class.getName(),
                shadowOf(shake).getNextStoppedService().getComponent().getClassName());
        // Waiting 600 ms clears the 500 ms minimum gap since the last shake; without it the next
        // reading would be ignored.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        // From 35 down to 9.8 is a change of 25.2, a second shake, which turns the torch back off.
        accelerate(9.8f);
        assertTorch(false, shake, "mCamera");

        // settings: the icon reacts to a press and release
        View icon = shake.findViewById(R.id.setting);
        long t = SystemClock.uptimeMillis();
        // Touch events are dispatched instead of performClick because the icon answers to the
        // press and release; the UP comes 50 ms after the DOWN, with the same down time t.
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent next = shadowOf(shake).getNextStartedActivity();
        assertEquals(Shake_settings.class.getName(), next.getComponent().getClassName());
        // The shake screen is paused and stopped as when settings covers it, so its later restart
        // runs the same lifecycle as returning from settings.
        controller.pause().stop();
        Shake_settings settings = Robolectric.buildActivity(Shake_settings.class, next).setup().get();
        ((SeekBar) settings.findViewById(R.id.shake_seekbar)).setProgress(0);
        // Moving the seek bar to 0 selects the lowest threshold, shown as 5.
        assertEquals(settings.getString(R.string.shake_threshold_value, 5),
                ((TextView) settings.findViewById(R.id.shake_threshold_tv)).getText().toString());
        // Back finishes the settings screen; the shake screen is then restarted and resumed below.
        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
        controller.restart().resume();

        accelerate(17.8f); // the same change of 8 is now a shake
        // The torch was off after the second shake, so this third shake turns it on.
        assertTorch(true, shake, "mCamera");

        // back hands clap detection to the service again, with its notification
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1001 is absent while the shake screen runs, and it is posted once back
        // starts FlashLightService again.
        assertNull(shadowOf(nm).getNotification(1001));
        shake.findViewById(R.id.back).performClick();
        assertEquals(FlashLightService.class.getName(),
                shadowOf(shake).getNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf(nm).getNotification(1001));
        assertEquals(0, Service_page.flash_id);
        assertTrue(shake.isFinishing());
    }

    @Test
    public void leavingTheScreenDarkensTheTorchAndTheNextShakeLightsIt() {
        ActivityController<MainAccelerometer> controller = openFromHome();
        // the torch goes through the camera the screen holds: on a phone a second open fails
        Camera held = ReflectionHelpers.getField(controller.get(), "mCamera");
        accelerate(35f);
        assertTorch(true, controller.get(), "mCamera");
        // The same Camera object stays in mCamera after lighting, so the torch goes through the
        // camera the screen opened rather than a new one.
        assertSame(held, ReflectionHelpers.getField(controller.get(), "mCamera"));
        // the settings screen opens over it and closes again
        controller.pause().stop();
        controller.restart().resume();
        // After stop and restart the torch is off, yet the camera then held has not been released,
        // so the screen keeps it across leaving and coming back.
        assertTorch(false, controller.get(), "mCamera");
        held = ReflectionHelpers.getField(controller.get(), "mCamera");
        assertFalse(shadowOf(held).isReleased());

        // Two shakes 600 ms apart, each past the 500 ms gap, light and then darken the torch,
        // still through the same camera.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        accelerate(35f);
        assertTorch(true, controller.get(), "mCamera");
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        accelerate(9.8f);
        assertTorch(false, controller.get(), "mCamera");
        assertSame(held, ReflectionHelpers.getField(controller.get(), "mCamera"));
    }

    // AccelerometerManager: a shake is a change above the threshold, at most one per 500 ms
    @Test
    public void shakeNeedsMoreThanTheThresholdAndComesAtMostOncePerInterval() {
        // A one-element array lets the anonymous listener count shakes, since a captured local
        // must be effectively final.
        final int[] shakes = {0};
        // isSupported is called before startListening, the order in which this test uses the
        // manager.
        AccelerometerManager.isSupported(app);
        AccelerometerManager.startListening(new AccelerometerListener() {
            @Override
            public void onAccelerationChanged(float x, float y, float z) {
            }

            @Override
            public void onShake(float force) {
                shakes[0]++;
            }
        });
        // 0 is the starting reading that the next changes are measured from.
        accelerate(0f);
        accelerate(14f); // a change of 14, below the default threshold of 15
        assertEquals(0, shakes[0]);
        // 30 against 14 is a change of 16, over 15: the first shake.
        accelerate(30f);
        assertEquals(1, shakes[0]);
        // Only 250 ms after the first shake, still inside the 500 ms gap.
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        accelerate(0f); // a change of 30, but too soon after the last shake
        assertEquals(1, shakes[0]);
        // Another 300 ms makes 550 ms since the shake, past the gap, so the change of 16 from 0
        // counts as the second shake.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        accelerate(16f);
        assertEquals(2, shakes[0]);
    }

    /**
     * Builds Home_activity, taps its shake button and builds MainAccelerometer from the intent
     * that tap started. It returns the controller so tests can drive the screen's lifecycle.
     */
    private static ActivityController<MainAccelerometer> openFromHome() {
        Activity home = Robolectric.buildActivity(Home_activity.class).setup().get();
        home.findViewById(R.id.bttn_shake).performClick();
        return Robolectric.buildActivity(MainAccelerometer.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    // the phone measures this acceleration, straight along one axis
    private void accelerate(float z) {
        // Each event is stamped with the shadow clock's elapsed time, so advancing that clock
        // moves the timestamps as well.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, z})
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }
}
