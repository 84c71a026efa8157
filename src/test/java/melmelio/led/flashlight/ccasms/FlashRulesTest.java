package melmelio.led.flashlight.ccasms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DND window and ringer mode rules, as CallEvent (a ringing call) and SMSEvent apply them. */
@RunWith(RobolectricTestRunner.class)
public class FlashRulesTest extends FlashTestBase {

    @Before
    public void ringing() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
    }

    @Test
    public void callEventDndWindow() throws Exception {
        checkDndWindow(PHONE_STATE);
    }

    @Test
    public void smsEventDndWindow() throws Exception {
        checkDndWindow(SMS_RECEIVED);
    }

    @Test
    public void callEventRingerModes() throws Exception {
        checkRingerModes(PHONE_STATE);
    }

    @Test
    public void smsEventRingerModes() throws Exception {
        checkRingerModes(SMS_RECEIVED);
    }

    /** The window from start to stop (HHMM) holds both ends; at 12:00 it flashes only outside. */
    private void checkDndWindow(String action) throws Exception {
        SharePreferenceUtils.getInstance(app).setDNDOnOff(true);
        flashesAtNoon(action, 1200, 1300, false);
        flashesAtNoon(action, 1000, 1159, true);
        // start after stop: the window runs across midnight
        flashesAtNoon(action, 2200, 1200, false);
        flashesAtNoon(action, 1200, 600, false);
        flashesAtNoon(action, 2200, 1159, true);
        // start equal to stop: just that minute
        flashesAtNoon(action, 1200, 1200, false);
        flashesAtNoon(action, 1159, 1159, true);
    }

    private void flashesAtNoon(String action, int start, int stop, boolean expected) throws Exception {
        SharePreferenceUtils.getInstance(app).setDNDStartTime(start);
        SharePreferenceUtils.getInstance(app).setDNDStopTime(stop);
        setTimeOfDay(1200);
        assertFlash("DND " + start + "-" + stop + " at 12:00", expected, action);
    }

    /** Each ringer mode is governed by its own switch alone. */
    private void checkRingerModes(String action) throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int[] modes = {AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE,
                AudioManager.RINGER_MODE_SILENT};
        for (int mode : modes) {
            audio.setRingerMode(mode);
            setModeSwitches(mode, false);
            assertFlash("ringer mode " + mode + ", its switch off", false, action);
            setModeSwitches(mode, true);
            assertFlash("ringer mode " + mode + ", only its switch on", true, action);
        }
    }

    /** Turns on just this mode's switch, or every switch but this mode's. */
    private void setModeSwitches(int mode, boolean onlyThis) {
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(app);
        prefs.setNormalMode((mode == AudioManager.RINGER_MODE_NORMAL) == onlyThis);
        prefs.setVibrateMode((mode == AudioManager.RINGER_MODE_VIBRATE) == onlyThis);
        prefs.setSilentMode((mode == AudioManager.RINGER_MODE_SILENT) == onlyThis);
    }
}
