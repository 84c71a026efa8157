/*
 * Runs the clap feature against a fake microphone: setUp makes each AudioRecord read take the next
 * queued sample batch, so each hear call feeds one sound and advances 300 ms for the service's
 * poll. The tests switch clap on from its page and watch FlashLightService toggle the camera torch
 * on loud batches. They also check that repeated starts and stops keep one poller, one camera and
 * one recorder. Torch state is read from the service's private camera field through assertTorch.
 */
package melmelio.led.flashlight.ClapFlash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.PowerManager;

import androidx.appcompat.widget.SwitchCompat;

import melmelio.led.flashlight.Actibity.Home_activity;
import melmelio.led.flashlight.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/** Clap. The microphone hands out each queued batch of samples once, then silence. */
@RunWith(RobolectricTestRunner.class)
public class ClapTest {

    /**
     * Batches waiting to be read, oldest first; a batch still left here was never polled.
     */
    private final Deque<short[]> batches = new ArrayDeque<>();

    @Before
    public void setUp() {
        // Static fields outlive a single test, so they are reset both before and after each one.
        Service_page.clap_service_running = 0;
        Service_page.flash_id = 0;
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                short[] batch = batches.poll();
                // An empty queue reads zero samples, which the meter hears as silence.
                if (batch == null) return 0;
                // At most size samples are copied; the rest of a longer batch is dropped along
                // with it.
                int n = Math.min(size, batch.length);
                System.arraycopy(batch, 0, data, offset, n);
                return n;
            }
        });
    }

    @After
    public void tearDown() {
        // Removes the source so later tests get Robolectric's default microphone.
        ShadowAudioRecord.clearSource();
        Service_page.clap_service_running = 0;
        Service_page.flash_id = 0;
    }

    @Test
    public void loudSoundTogglesTheFlashWhileClapIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity home = Robolectric.buildActivity(Home_activity.class).setup().get();
        home.findViewById(R.id.bttn_clap).performClick();
        Activity page = Robolectric.buildActivity(Service_page.class, shadowOf(home).getNextStartedActivity()).setup().get();
        SwitchCompat clapSwitch = (SwitchCompat) page.findViewById(R.id.clap_switch);
        assertFalse(clapSwitch.isChecked());

        clapSwitch.performClick();
        assertTrue(clapSwitch.isChecked());
        // The switch sets the static running flag and asks for FlashLightService to start.
        assertEquals(1, Service_page.clap_service_running);
        Intent started = shadowOf(page).getNextStartedService();
        assertEquals(FlashLightService.class.getName(), started.getComponent().getClassName());
        // Robolectric starts no services itself, so the requested intent is built into a service
        // and sent one start.
        ServiceController<FlashLightService> service =
                Robolectric.buildService(FlashLightService.class, started).create().startCommand(0, 1);
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(foreground);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The foreground notification is also posted under id 1001 with the notification manager.
        assertEquals(foreground, shadowOf(nm).getNotification(1001));

        assertTorch(false, service.get(), "camera");
        // 30000 / 2700 is about 11.1, above the threshold, so the torch turns on.
        hear(30000);
        assertTorch(true, service.get(), "camera");
        hear(20000); // peak 7.4: below the threshold of 8
        // The quiet batch was read, so the poll ran and left the torch alone.
        assertTrue(batches.isEmpty());
        assertTorch(true, service.get(), "camera");
        hear(30000);
        // A second loud sound turns the torch off again, since each clap toggles it.
        assertTorch(false, service.get(), "camera");

        clapSwitch.performClick();
        // Switching off asks for the service to stop and clears the flag; destroy then plays
        // Android's part.
        Intent stopped = shadowOf(page).getNextStoppedService();
        assertEquals(FlashLightService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(0, Service_page.clap_service_running);
        service.destroy();
        hear(30000); // nobody listens any more
        // No poll runs after destroy, so the batch stays queued, and the camera field has been
        // cleared.
        assertFalse(batches.isEmpty());
        assertNull(ReflectionHelpers.getField(service.get(), "camera"));
    }

    // going back from the shake screen without a shake starts the running service again
    @Test
    public void aSecondStartKeepsOneListenerAndTheClapUsesTheHeldCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The flag is set as if the page had already started the service.
        Service_page.clap_service_running = 1;
        ServiceController<FlashLightService> service =
                Robolectric.buildService(FlashLightService.class).create().startCommand(0, 1);
        // The camera, meter and wake lock from the first start, compared after the second start.
        Camera held = ReflectionHelpers.getField(service.get(), "camera");
        SoundMeter meter = ReflectionHelpers.getField(service.get(), "mSensor");
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        service.startCommand(0, 2);

        // a clap that lasts two polls: one poll in 300 ms hears it, with the camera held
        batches.add(sound(30000));
        hear(30000);
        // Two batches were queued and one was read, so only one poller ran in the 300 ms and the
        // second start added none.
        assertEquals(1, batches.size());
        assertTorch(true, service.get(), "camera");
        assertSame(held, ReflectionHelpers.getField(service.get(), "camera"));
        // The next poll reads the second loud batch and toggles the torch off, so the same camera
        // stops previewing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(shadowOf(held).isPreviewing());

        service.destroy();
        // destroy releases the wake lock and the meter's recorder.
        assertFalse(lock.isHeld());
        assertNull(ReflectionHelpers.getField(meter, "mRecorder"));
    }

    // SoundMeter: the level is the peak of the samples read since the last poll / 2700; the
    // service starts it twice and stops it twice
    @Test
    public void soundMeterScalesThePeakOfNewSamplesAndStartsAndStopsOnce() {
        SoundMeter meter = new SoundMeter();
        meter.start(RuntimeEnvironment.getApplication());
        meter.start(RuntimeEnvironment.getApplication());
        batches.add(new short[]{100, -27000, 5400, 0});
        // The peak is |−27000|, and 27000 / 2700 = 10.0.
        assertEquals(10.0, meter.getAmplitude(), 1e-9);
        // The batch was used up, so the next read gets nothing and the level is 0.
        assertEquals(0.0, meter.getAmplitude(), 0);

        meter.stop();
        meter.stop();
        batches.add(new short[]{30000});
        // After stop, a queued batch gives 0.0 even at 30000, and the second stop throws nothing.
        assertEquals(0.0, meter.getAmplitude(), 0);
    }

    // a sound of this peak reaches the microphone; the service polls it after 300 ms
    private void hear(int peak) {
        batches.add(sound(peak));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static short[] sound(int peak) {
        short[] samples = new short[800];
        // 800 samples alternate peak and −peak/2, so the largest magnitude is the peak itself;
        // 30000 gives 30000 and −15000.
        for (int i = 0; i < samples.length; i++) samples[i] = (short) (i % 2 == 0 ? peak : -peak / 2);
        return samples;
    }

    // the flash is lit while the owner's camera (the one it opened last) is in torch mode and
    // previewing
    static void assertTorch(boolean on, Object owner, String cameraField) {
        Camera camera = ReflectionHelpers.getField(owner, cameraField);
        // A released or non-previewing camera counts as dark even in torch mode.
        boolean lit = camera != null && !shadowOf(camera).isReleased() && shadowOf(camera).isPreviewing()
                && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
        assertEquals(on, lit);
    }
}
