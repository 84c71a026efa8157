/*
 * Robolectric tests of flash on SMS using FlashTestBase's helpers. One sets the flash count in the
 * SMS dialog, sends an SMS broadcast and counts the flashes, then reopens the screen to read the
 * count back. One checks that the permission dialog leads to the notification listener settings.
 * One checks that normal mode stays off after reopening, and that toggling SMS flash off and on
 * turns it back on.
 */
package melmelio.led.flashlight.ccasms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import melmelio.led.flashlight.R;

/** An incoming SMS flashes as many times as the SMS screen sets. */
@RunWith(RobolectricTestRunner.class)
public class FlashOnSmsTest extends FlashTestBase {

    @Test
    public void smsFlashesTheSetNumberOfTimes() throws Exception {
        FlashOnSmS screen = openFromHome(R.id.bttn_sms, FlashOnSmS.class);
        screen.findViewById(R.id.rlSMSOnOff).performClick();
        Dialog sms = ShadowDialog.getLatestDialog();
        ((SeekBar) sms.findViewById(R.id.sms_setting_times_seekbar)).setProgress(4);
        sms.findViewById(R.id.sms_setting_bt_ok).performClick();

        send(new Intent(SMS_RECEIVED));
        assertEquals(5, countFlashes());
        // The torch is off once the flashes are done.
        assertFalse(torchOn());

        FlashOnSmS again = Robolectric.buildActivity(FlashOnSmS.class, screen.getIntent()).setup().get();
        again.findViewById(R.id.rlSMSOnOff).performClick();
        TextView times = ShadowDialog.getLatestDialog().findViewById(R.id.sms_setting_times_count);
        assertEquals("5 time(s)", times.getText().toString());
    }

    // SMS flash is on for a new user; overlay permission is no notification access
    @Test
    public void withoutNotificationAccessTheScreenAsksForIt() {
        // Overlay drawing is granted, so notification access is the only permission left to ask
        // for.
        ShadowSettings.setCanDrawOverlays(true);
        FlashOnSmS screen = openFromHome(R.id.bttn_sms, FlashOnSmS.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog buttons deliver their clicks through a Handler message, so the paused main
        // looper is idled before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void reopeningTheScreenKeepsNormalModeAsTheUserSetIt() throws Exception {
        FlashOnSmS screen = openFromHome(R.id.bttn_sms, FlashOnSmS.class);
        // A tap on the row turns normal mode off, as the reopened screen shows.
        screen.findViewById(R.id.rlNormalMode).performClick();
        FlashOnSmS again = Robolectric.buildActivity(FlashOnSmS.class, screen.getIntent()).setup().get();
        assertFalse(((CompoundButton) again.findViewById(R.id.ivNormalMode)).isChecked());
        // the ringer is in normal mode
        assertFlash("normal mode off", false, new Intent(SMS_RECEIVED));

        // the user's own turning on of SMS flash turns normal mode on
        again.findViewById(R.id.ivSMSOnOff).performClick();
        // SMS flash starts out on, so the first tap turns it off and the second turns it back on.
        again.findViewById(R.id.ivSMSOnOff).performClick();
        assertTrue(SharePreferenceUtils2.getInstance(app).isNormalMode());
    }
}
