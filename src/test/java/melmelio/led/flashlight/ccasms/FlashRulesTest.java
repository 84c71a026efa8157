package melmelio.led.flashlight.ccasms;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DND window and ringer mode rules, as CallEvent (a ringing call) and SMSEvent apply them. */
@RunWith(RobolectricTestRunner.class)
public class FlashRulesTest extends FlashTestBase {

    @Test
    public void callEventDndWindow() throws Exception {
        checkDndWindow(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
    }

    @Test
    public void smsEventDndWindow() throws Exception {
        checkDndWindow(new Intent(SMS_RECEIVED));
    }

    @Test
    public void callEventRingerModes() throws Exception {
        checkRingerModes(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
    }

    @Test
    public void smsEventRingerModes() throws Exception {
        checkRingerModes(new Intent(SMS_RECEIVED));
    }

    /** The window from start to stop (HHMM) holds both ends; at 12:00 it flashes only outside. */
    private void checkDndWindow(Intent broadcast) throws Exception {
        SharePreferenceUtils.getInstance(app).setDNDOnOff(true);
        // The window holds its start, so 12:00 to 13:00 keeps a noon event dark.
        flashesAtNoon(broadcast, 1200, 1300, false);
        // The window ends a minute before noon, so the event flashes.
        flashesAtNoon(broadcast, 1000, 1159, true);
        // start after stop: the window runs across midnight
        flashesAtNoon(broadcast, 2200, 1200, false);
        // 12:00 to 06:00 runs across midnight and starts at noon.
        flashesAtNoon(broadcast, 1200, 600, false);
        // 22:00 to 11:59 ends a minute before noon.
        flashesAtNoon(broadcast, 2200, 1159, true);
        // start equal to stop: just that minute
        flashesAtNoon(broadcast, 1200, 1200, false);
        flashesAtNoon(broadcast, 1159, 1159, true);
    }

    private void flashesAtNoon(Intent broadcast, int start, int stop, boolean expected) throws Exception {
        SharePreferenceUtils.getInstance(app).setDNDStartTime(start);
        SharePreferenceUtils.getInstance(app).setDNDStopTime(stop);
        setTimeOfDay(1200);
        assertFlash("DND " + start + "-" + stop + " at 12:00", expected, broadcast);
    }

    /** Each ringer mode is governed by its own switch alone. */
    private void checkRingerModes(Intent broadcast) throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int[] modes = {AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE,
                AudioManager.RINGER_MODE_SILENT};
        for (int mode : modes) {
            // The ringer mode is set first; only the switches change within one mode.
            audio.setRingerMode(mode);
            setModeSwitches(mode, false);
            // Every other switch is on here, so a flash could come only from a switch that is not
            // this mode's.
            assertFlash("ringer mode " + mode + ", its switch off", false, broadcast);
            setModeSwitches(mode, true);
            assertFlash("ringer mode " + mode + ", only its switch on", true, broadcast);
        }
    }

    /** Turns on just this mode's switch, or every switch but this mode's. */
    private void setModeSwitches(int mode, boolean onlyThis) {
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(app);
        // For the vibrate mode with onlyThis false, normal and silent go on and vibrate stays off.
        prefs.setNormalMode((mode == AudioManager.RINGER_MODE_NORMAL) == onlyThis);
        prefs.setVibrateMode((mode == AudioManager.RINGER_MODE_VIBRATE) == onlyThis);
        prefs.setSilentMode((mode == AudioManager.RINGER_MODE_SILENT) == onlyThis);
    }
}
