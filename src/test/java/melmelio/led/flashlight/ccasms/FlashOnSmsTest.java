package melmelio.led.flashlight.ccasms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import melmelio.led.flashlight.R;

/** Job 10: an incoming SMS flashes as many times as the SMS screen sets. */
@RunWith(RobolectricTestRunner.class)
public class FlashOnSmsTest extends FlashTestBase {

    @Test
    public void smsFlashesTheSetNumberOfTimes() throws Exception {
        FlashOnSmS screen = openFromHome(R.id.bttn_sms, FlashOnSmS.class);
        screen.findViewById(R.id.rlSMSOnOff).performClick();
        Dialog sms = ShadowDialog.getLatestDialog();
        ((SeekBar) sms.findViewById(R.id.sms_setting_times_seekbar)).setProgress(4);
        sms.findViewById(R.id.sms_setting_bt_ok).performClick();

        send(SMS_RECEIVED);
        assertEquals(5, countFlashes());
        assertFalse(torchOn());

        FlashOnSmS again = Robolectric.buildActivity(FlashOnSmS.class, screen.getIntent()).setup().get();
        again.findViewById(R.id.rlSMSOnOff).performClick();
        TextView times = ShadowDialog.getLatestDialog().findViewById(R.id.sms_setting_times_count);
        assertEquals("5 time(s)", times.getText().toString());
    }
}
