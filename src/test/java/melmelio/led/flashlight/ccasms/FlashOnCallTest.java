/*
 * Robolectric tests of flash on call, built on FlashTestBase's helpers for opening screens,
 * sending broadcasts and watching the torch. One test sets the screen's switches, seek bars,
 * battery minimum and DND times through its dialogs and blinks the flash with the test button. It
 * then reopens the screen to check each value came back. The others send phone state broadcasts.
 * They check that a ringing call blinks only when the master switch, battery minimum and DND
 * window allow it, that the blink stops when the call ends, and that each call goes by the battery
 * level set before it.
 */
package melmelio.led.flashlight.ccasms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import melmelio.led.flashlight.R;

/** The flash on call screen and a ringing call. */
@RunWith(RobolectricTestRunner.class)
public class FlashOnCallTest extends FlashTestBase {

    @Test
    public void callScreenSavesItsSettingsAndTestsTheBlink() throws Exception {
        Flash_on_call_activity screen = openFromHome(R.id.bttn_call, Flash_on_call_activity.class);
        // These taps flip vibrate mode off and DND on; the reopened screen shows the flipped
        // values while normal mode stays checked.
        screen.findViewById(R.id.rlVibrateMode).performClick();
        screen.findViewById(R.id.ivDNDTitle).performClick();

        screen.findViewById(R.id.rlCallOnOff).performClick();
        // getLatestDialog returns the dialog the row tap just showed.
        Dialog call = ShadowDialog.getLatestDialog();
        ((SeekBar) call.findViewById(R.id.call_setting_onlength_seekbar)).setProgress(5);
        ((SeekBar) call.findViewById(R.id.call_setting_offlength_seekbar)).setProgress(1);
        TextView test = call.findViewById(R.id.call_setting_bt_test);
        test.performClick();
        // While the test blink runs the button offers test_off; a second tap stops it and the
        // label returns to test_on.
        assertEquals(screen.getString(R.string.test_off), test.getText().toString());
        assertTrue("the test button blinks the flash", torchOnAfter(1, 5000));
        test.performClick();
        awaitFlashEnd();
        // The torch is left off once the test blink has been stopped.
        assertFalse(torchOn());
        assertEquals(screen.getString(R.string.test_on), test.getText().toString());
        // OK saves the dialog's lengths; the reopened dialog below reads them back.
        call.findViewById(R.id.call_setting_bt_ok).performClick();

        screen.findViewById(R.id.rlBattery).performClick();
        Dialog battery = ShadowDialog.getLatestDialog();
        ((SeekBar) battery.findViewById(R.id.battery_setting_onlength_seekbar)).setProgress(6);
        // Battery progress 6 reads back below as 30 %.
        battery.findViewById(R.id.battery_setting_bt_ok).performClick();
        // DND runs from 22:30 to 06:05 and reads back zero padded as 22:30 and 06:05.
        pickTime(screen, R.id.rlDNDStart, 22, 30);
        pickTime(screen, R.id.rlDNDEnd, 6, 5);

        // A new activity built from the same intent can only show what was saved, so its views
        // prove what was stored.
        Activity again = Robolectric.buildActivity(Flash_on_call_activity.class, screen.getIntent()).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.ivNormalMode)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.ivVibrateMode)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.ivDNDTitle)).isChecked());
        assertEquals("30 %", text(again, R.id.tvBatteryPercent));
        assertEquals("22:30", text(again, R.id.tvDNDStartTime));
        assertEquals("06:05", text(again, R.id.tvDNDEndTime));
        again.findViewById(R.id.rlCallOnOff).performClick();
        Dialog callAgain = ShadowDialog.getLatestDialog();
        // On-length progress 5 shows as 300 ms and off-length progress 1 as 100 ms.
        assertEquals("300 ms", text(callAgain, R.id.call_setting_onlength_count));
        assertEquals("100 ms", text(callAgain, R.id.call_setting_offlength_count));
    }

    @Test
    public void ringingCallBlinksOnlyWhenAllowed() throws Exception {
        // Each rule is tried while the others allow a flash: the master switch first, then a
        // battery minimum of 85 against 80, then DND from 11:00 to 13:00 at 12:00, with times as
        // HHMM.
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(app);
        prefs.setFlashOnOff(false);
        assertFlash("master switch off", false, phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        prefs.setFlashOnOff(true);
        prefs.setBattery(85); // the battery is at 80 %
        assertFlash("battery under the minimum", false, phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        prefs.setBattery(0);
        prefs.setDNDOnOff(true);
        prefs.setDNDStartTime(1100);
        prefs.setDNDStopTime(1300);
        setTimeOfDay(1200);
        assertFlash("inside DND", false, phoneState(TelephonyManager.EXTRA_STATE_RINGING));

        // At 14:00, outside the window, with a battery minimum of 0, the ring blinks, and IDLE
        // stops it.
        setTimeOfDay(1400);
        send(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        assertTrue("a ringing call blinks the flash", torchOnAfter(1, 5000));
        send(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        awaitFlashEnd();
        assertFalse("the flash stops when the call ends", torchOn());
    }

    @Test
    public void eachCallIsJudgedOnceWithTheBatteryOfItsOwnBroadcast() throws Exception {
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(app);
        // A minimum of 50 against 80 lets the first call blink; OFFHOOK and IDLE then end it.
        prefs.setBattery(50); // the battery is at 80 %
        call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(torchOnAfter(0, 5000));
        call(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        call(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        awaitFlashEnd();

        setBattery(30);
        // torchOns is read before the ring and passed along, so only a torch light after this ring
        // counts; with the battery at 30, under 50, none should come within 300 ms.
        int before = torchOns.get();
        call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse("battery under the minimum", torchOnAfter(before, 300));
        call(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        awaitFlashEnd();

        // Back at 80 the next ring blinks again.
        setBattery(80);
        call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(torchOnAfter(torchOns.get(), 5000));
        // one blink thread, with the lengths that were set
        assertEquals(1, flashThreads());
        assertEquals(prefs.getCallOnLength(), FlashManager.getInstance().getTime_on());
        // Answering the call (OFFHOOK) ends the blink, just as IDLE does.
        call(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        awaitFlashEnd();
        assertFalse(torchOn());
    }

    /** The phone's call state changes, and the system broadcasts the change. */
    private void call(int state, String extraState) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow call state is set before the broadcast is sent, so code that reads
        // TelephonyManager while handling it sees the same state as the broadcast's extra.
        shadowOf(telephony).setCallState(state);
        send(phoneState(extraState));
    }

    private static void pickTime(Activity screen, int row, int hour, int minute) {
        screen.findViewById(row).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime only moves the picker; the positive button passes the time to the screen's
        // listener.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Dialog is not a View, so the lookup needs its own overload.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
