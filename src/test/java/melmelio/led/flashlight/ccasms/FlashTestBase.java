package melmelio.led.flashlight.ccasms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import melmelio.led.flashlight.Actibity.Home_activity;

/**
 * What the flash tests share: one camera whose torch switch-ons are counted, a battery level, a
 * fixed time of day for the DND rule, and the app's singletons reset around each test.
 * FlashManager blinks on its own thread, where Robolectric's SystemClock.sleep does not wait, so
 * the tests wait for that thread in real time.
 */
public abstract class FlashTestBase {
    static final String PHONE_STATE = "android.intent.action.PHONE_STATE";
    static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    protected Application app;
    protected CameraManager cameraManager;
    /** Times the torch was switched on: one per blink. */
    protected final AtomicInteger torchOns = new AtomicInteger();
    private TimeZone savedZone;

    @Before
    public void resetFlash() {
        // Cleared so each test starts without the singletons a previous test left behind.
        SharePreferenceUtils.sharePreferenceUtils = null;
        SharePreferenceUtils2.sharePreferenceUtils2 = null;
        FlashManager.instance = null;
        // setTimeOfDay changes the JVM-wide default zone; it is put back in stopFlash.
        savedZone = TimeZone.getDefault();
        app = RuntimeEnvironment.getApplication();
        cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Robolectric's CameraManager has no cameras until one is added; torchOn reads this id
        // "0".
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // The count is atomic, since the waits below poll it while the blink thread runs.
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                if (enabled) {
                    torchOns.incrementAndGet();
                }
            }
        }, null);
        setBattery(80);
    }

    @After
    public void stopFlash() throws InterruptedException {
        // Stop, then wait for the thread to end, so it cannot blink into the next test.
        FlashManager.getInstance().stop();
        awaitFlashEnd();
        TimeZone.setDefault(savedZone);
    }

    /** Opens a screen the way the user does: tap its button on Home, start the intent Home sent. */
    protected <T extends Activity> T openFromHome(int button, Class<T> screen) {
        Home_activity home = Robolectric.buildActivity(Home_activity.class).setup().get();
        home.findViewById(button).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Fails here if Home started another screen than the one asked for.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** The sticky battery broadcast the receivers read their level from. */
    protected void setBattery(int percent) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, percent);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
    }

    /**
     * The receivers read the time of day from Calendar.getInstance(), the real clock in the
     * default zone: a zone is picked in which it is now hhmm and 30 s.
     */
    protected void setTimeOfDay(int hhmm) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long now = ((utc.get(Calendar.HOUR_OF_DAY) * 60L + utc.get(Calendar.MINUTE)) * 60
                + utc.get(Calendar.SECOND)) * 1000 + utc.get(Calendar.MILLISECOND);
        // Example: at 23:00:00 UTC, hhmm 130 gives wanted 5430000, now 82800000 and offset 9030000
        // ms, so local time reads 01:30:30. The 30 s leaves half a minute before the minute turns.
        long wanted = ((hhmm / 100 * 60L + hhmm % 100) * 60 + 30) * 1000;
        long offset = Math.floorMod(wanted - now, DAY);
        // Offsets above half a day are taken as negative, so the zone stays within -12 h to +12 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > DAY / 2 ? offset - DAY : offset), "test"));
    }

    /** The broadcast the system sends when the call state changes to state (EXTRA_STATE_...). */
    protected static Intent phoneState(String state) {
        return new Intent(PHONE_STATE).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    /** Sends a broadcast as the system would; the manifest's receivers get it on the main looper. */
    protected void send(Intent broadcast) {
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the torch gets switched on more than count times within ms. */
    protected boolean torchOnAfter(int count, long ms) throws InterruptedException {
        long end = System.nanoTime() + ms * 1000000;
        while (torchOns.get() <= count && System.nanoTime() < end) {
            Thread.sleep(5);
        }
        return torchOns.get() > count;
    }

    /** Sends the broadcast, checks whether it flashes (quickly when it should not), stops it. */
    protected void assertFlash(String why, boolean expected, Intent broadcast) throws InterruptedException {
        int before = torchOns.get();
        send(broadcast);
        // A flash that should not happen is given only 300 ms, so negative cases stay quick.
        assertEquals(why, expected, torchOnAfter(before, expected ? 5000 : 300));
        // Stopped and awaited so the next call starts with no flash running.
        FlashManager.getInstance().stop();
        awaitFlashEnd();
    }

    /** Waits for a flash that started to run to its end; returns the switch-ons counted. */
    protected int countFlashes() throws InterruptedException {
        torchOnAfter(0, 5000);
        awaitFlashEnd();
        // The total since the test began, not since this call.
        return torchOns.get();
    }

    protected void awaitFlashEnd() throws InterruptedException {
        long end = System.nanoTime() + 5000 * 1000000L;
        while (flashThreads() > 0 && System.nanoTime() < end) {
            Thread.sleep(5);
        }
        assertEquals("the flash thread ends", 0, flashThreads());
    }

    protected boolean torchOn() {
        return shadowOf(cameraManager).getTorchMode("0");
    }

    /** The threads running FlashManager's blinks. */
    protected static int flashThreads() {
        int threads = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // Any FlashManager frame marks the thread; the break counts each thread once.
                if (frame.getClassName().equals(FlashManager.class.getName())) {
                    threads++;
                    break;
                }
            }
        }
        return threads;
    }
}
