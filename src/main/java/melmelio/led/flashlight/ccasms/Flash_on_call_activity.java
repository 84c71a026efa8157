/*
 * Screen for viewing and changing flash-on-call settings, all read from and written to a
 * SharePreferenceUtils instance. onCreate gets that instance and inflates the layout, then
 * initView binds every view, attaches the shared listeners and fills switches and labels from
 * stored values. Switch changes are saved at once through one OnCheckedChangeListener. Row taps
 * flip a switch, open a call or battery dialog, open a DND time picker or start ManageAppActivity.
 * The master switch ivFlashOnOff gates the other controls through flash(), which enables or
 * disables them and greys their labels.
 */
package melmelio.led.flashlight.ccasms;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import melmelio.led.flashlight.R;

public class Flash_on_call_activity extends AppCompatActivity {

    public RelativeLayout relativeCallOnOff;
    public RelativeLayout relativeNormal;
    public RelativeLayout relativeVibrate;
    public RelativeLayout relativeSilent;
    public RelativeLayout relativeAppSetting;
    public RelativeLayout relativeBattery;

    /**
     * Rows that open the DND start and end time pickers; they are clickable only while both the
     * master switch and the DND switch are on.
     */
    public RelativeLayout relativeDNDStart,relativeDNDEnd;
    public LinearLayout linearDNDSetting;
    public TextView tvDNDStart,tvDNDEnd,tvDNDStartTime,tvDNDEndTime;
    public TextView tvCallOnOff;
    public TextView tvCallOnOff_2nd;
    public TextView tvNormalMode;
    public TextView tvVibrateMode;
    public TextView tvSilentMode;
    public TextView tvAppSetting;
    public TextView tvBattery;
    ImageView ivFlash;
    public TextView tvBatteryPercent;
    /**
     * Master switch; flash() never disables it, so it stays usable and can turn the other controls
     * back on.
     */
    public SwitchCompat ivFlashOnOff;
    public SwitchCompat ivCallOnOff;
    public SwitchCompat ivDNDTitle;
    public SwitchCompat ivNormalMode;
    public SwitchCompat ivVibrateMode;
    public SwitchCompat ivSilentMode;
    public SwitchCompat ivAppSetting;
    /**
     * Assigned in onCreate before initView and read directly, with no null check, by initView,
     * flash() and both listeners.
     */
    public SharePreferenceUtils sharePreferenceUtils;
    /**
     * Holds whichever call or battery settings dialog was opened last, so a tap while it is still
     * showing does not open a second one on top.
     */
    public Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        // The layout must be inflated before initView, since every findViewById there looks up
        // views in it.
        setContentView(R.layout.activity_flash_on_call_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTitle("Flash on Call");
        initView();
    }

    /**
     * Replaces the battery label with the given text as it is; unlike initView, no " %" suffix is
     * added here.
     */
    public void updateBattery(String battery) {
        tvBatteryPercent.setText(battery);
    }

    /**
     * Returns the field once onCreate has set it, and otherwise asks
     * SharePreferenceUtils.getInstance for one using this activity, without storing the result.
     */
    public SharePreferenceUtils getSharePreferenceUtils(){
        if (sharePreferenceUtils != null){
            return sharePreferenceUtils;
        }
        return SharePreferenceUtils.getInstance(this);
    }

    public void initView() {
        relativeCallOnOff = findViewById(R.id.rlCallOnOff);
        relativeNormal = findViewById(R.id.rlNormalMode);
        relativeVibrate = findViewById(R.id.rlVibrateMode);
        relativeSilent = findViewById(R.id.rlSilentMode);
        relativeAppSetting = findViewById(R.id.rlAppSetting);
        relativeBattery = findViewById(R.id.rlBattery);
        relativeDNDStart = findViewById(R.id.rlDNDStart);
        relativeDNDEnd = findViewById(R.id.rlDNDEnd);
        linearDNDSetting = findViewById(R.id.llDNDSetting);
        tvCallOnOff = findViewById(R.id.tvCallOnOff);
        tvCallOnOff_2nd = findViewById(R.id.tvCallOnOff_2nd);
        tvNormalMode = findViewById(R.id.tvNormalMode);
        tvVibrateMode = findViewById(R.id.tvVibrateMode);
        tvSilentMode = findViewById(R.id.tvSilentMode);
        tvAppSetting = findViewById(R.id.tvAppSetting);
        tvBattery = findViewById(R.id.tvBattery);
        ivFlash = findViewById(R.id.ivFlash);
        tvBatteryPercent = findViewById(R.id.tvBatteryPercent);
        tvDNDStart = findViewById(R.id.tvDNDStart);
        tvDNDEnd = findViewById(R.id.tvDNDEnd);
        tvDNDStartTime = findViewById(R.id.tvDNDStartTime);
        tvDNDEndTime = findViewById(R.id.tvDNDEndTime);
        ivFlashOnOff = findViewById(R.id.ivFlashOnOff);
        ivCallOnOff = findViewById(R.id.ivCallOnOff);
        ivNormalMode = findViewById(R.id.ivNormalMode);
        ivVibrateMode = findViewById(R.id.ivVibrateMode);
        ivSilentMode = findViewById(R.id.ivSilentMode);
        ivAppSetting = findViewById(R.id.ivAppSetting);
        ivDNDTitle = findViewById(R.id.ivDNDTitle);

        // All rows share one click listener that switches on the view id, so a new row needs both
        // a line here and a case in onClickListener.
        relativeCallOnOff.setOnClickListener(onClickListener);
        relativeNormal.setOnClickListener(onClickListener);
        relativeVibrate.setOnClickListener(onClickListener);
        relativeSilent.setOnClickListener(onClickListener);
        relativeAppSetting.setOnClickListener(onClickListener);
        relativeBattery.setOnClickListener(onClickListener);
        relativeDNDStart.setOnClickListener(onClickListener);
        relativeDNDEnd.setOnClickListener(onClickListener);

        // ivAppSetting gets a click listener rather than the checked-change listener, so tapping
        // it opens ManageAppActivity and its checked state is never saved by this class.
        ivAppSetting.setOnClickListener(onClickListener);
        ivFlash.setOnClickListener(onClickListener);

        sharePreferenceUtils.getCallOnLength();
        sharePreferenceUtils.getCallOffLength();
        sharePreferenceUtils.getSMSOnLength();
        sharePreferenceUtils.getSMSOffLength();
        sharePreferenceUtils.getTimes();

        // Shows the stored battery value followed by " %", for example a stored 20 shows as "20
        // %".
        tvBatteryPercent.setText(sharePreferenceUtils.getBattery() + " %");

        // DND times are stored as hour * 100 + minute
        int startTime = sharePreferenceUtils.getDNDStartTime();
        // Stored DND times pack hour and minute as hour * 100 + minute, so 2230 splits into hour
        // 22 and minute 30 and shows as "22:30". Integer division drops the minutes.
        int hourStartTime = startTime/100;
        int minuteStartTime = startTime%100;
        tvDNDStartTime.setText(new StringBuilder().append(String.format("%02d", hourStartTime)).append(":").append(String.format("%02d", minuteStartTime)).toString());

        // The stop time is unpacked the same way as the start time, for example a stored 705 gives
        // hour 7 and minute 5 and shows as "07:05".
        int stopTime = sharePreferenceUtils.getDNDStopTime();
        int hourStopTime = stopTime/100;
        int minuteStopTime = stopTime%100;
        tvDNDEndTime.setText(new StringBuilder().append(String.format("%02d", hourStopTime)).append(":").append(String.format("%02d", minuteStopTime)).toString());

        // Listeners are attached before the setChecked calls below, so each call that changes a
        // switch fires the listener, which writes the same value back and, for the call and DND
        // switches, sets row clickability and label colours.
        ivFlashOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivCallOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivNormalMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivVibrateMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivSilentMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivDNDTitle.setOnCheckedChangeListener(onCheckedChangeListener);

        ivFlashOnOff.setChecked(sharePreferenceUtils.isFlashOnOff());
        ivCallOnOff.setChecked(sharePreferenceUtils.isCall());
        ivNormalMode.setChecked(sharePreferenceUtils.isNormalMode());
        ivVibrateMode.setChecked(sharePreferenceUtils.isVibrateMode());
        ivSilentMode.setChecked(sharePreferenceUtils.isSilentMode());
        ivDNDTitle.setChecked(sharePreferenceUtils.isDNDOnOff());
        // flash() is called directly because setChecked(false) on a switch that is already
        // unchecked fires no callback, so with the master switch off the disabled state would
        // otherwise never be applied.
        flash(sharePreferenceUtils.isFlashOnOff());
    }

    /**
     * [private]flash: enable or disable view
     *
     * @param isFlashOn: isFlashOn = true: switch ON  isFlashOn = false: switch OFF
     */
    private void flash(boolean isFlashOn) {
        // Disables the dependent switches, but not ivFlashOnOff itself.
        ivCallOnOff.setEnabled(isFlashOn);
        ivNormalMode.setEnabled(isFlashOn);
        ivVibrateMode.setEnabled(isFlashOn);
        ivSilentMode.setEnabled(isFlashOn);
        ivAppSetting.setEnabled(isFlashOn);
        ivDNDTitle.setEnabled(isFlashOn);
        // Row clickability follows the master switch first; a row set unclickable here no longer
        // passes taps to onClickListener.
        relativeCallOnOff.setClickable(isFlashOn);
        relativeNormal.setClickable(isFlashOn);
        relativeVibrate.setClickable(isFlashOn);
        relativeSilent.setClickable(isFlashOn);
        relativeAppSetting.setClickable(isFlashOn);
        relativeBattery.setClickable(isFlashOn);
        relativeDNDStart.setClickable(isFlashOn);
        relativeDNDEnd.setClickable(isFlashOn);

        // With the master switch on, the call row and the DND rows also depend on their own saved
        // settings; for example master on with DND off leaves both DND rows unclickable.
        if (isFlashOn){
            relativeCallOnOff.setClickable(sharePreferenceUtils.isCall());
            relativeDNDStart.setClickable(sharePreferenceUtils.isDNDOnOff());
            relativeDNDEnd.setClickable(sharePreferenceUtils.isDNDOnOff());
        }

        // Two colours are used throughout: the normal text colour for active labels and the
        // disable colour for inactive ones.
        int colorWhite = ContextCompat.getColor(this, R.color.lollipop_light_text_normal);
        int colorGrey = ContextCompat.getColor(this, R.color.lollipop_light_text_disable);
        // These labels follow the master switch only; the call labels are set further down, and
        // the DND labels set here are overwritten there.
        if (isFlashOn) {
            tvNormalMode.setTextColor(colorWhite);
            tvVibrateMode.setTextColor(colorWhite);
            tvSilentMode.setTextColor(colorWhite);
            tvAppSetting.setTextColor(colorWhite);
            tvBattery.setTextColor(colorWhite);
            tvDNDStart.setTextColor(colorWhite);
            tvDNDEnd.setTextColor(colorWhite);
        } else {
            tvNormalMode.setTextColor(colorGrey);
            tvVibrateMode.setTextColor(colorGrey);
            tvSilentMode.setTextColor(colorGrey);
            tvAppSetting.setTextColor(colorGrey);
            tvBattery.setTextColor(colorGrey);
            tvDNDStart.setTextColor(colorGrey);
            tvDNDEnd.setTextColor(colorGrey);
        }

        // The call labels use the row clickability worked out above, so they get normal colours
        // only when both the master switch and the call setting are on; the second label uses the
        // seekbar title colour instead of plain white.
        if (relativeCallOnOff.isClickable()){
            tvCallOnOff.setTextColor(colorWhite);
            tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(Flash_on_call_activity.this, R.color.lollipop_seekbar_text_title));
        } else {
            tvCallOnOff.setTextColor(colorGrey);
            tvCallOnOff_2nd.setTextColor(colorGrey);
        }

        if (relativeDNDStart.isClickable()){
            tvDNDStart.setTextColor(colorWhite);
        } else {
            tvDNDStart.setTextColor(colorGrey);
        }

        if (relativeDNDEnd.isClickable()){
            tvDNDEnd.setTextColor(colorWhite);
        } else {
            tvDNDEnd.setTextColor(colorGrey);
        }
    }

    /**
     * One listener serves all six switches; each branch saves the new checked state at once, so
     * the stored settings always match the switches.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                // Saves the master state and reruns flash(), which re-reads the call and DND
                // settings to decide which rows become clickable again.
                case R.id.ivFlashOnOff: {
                    if (isChecked) {
                        sharePreferenceUtils.setFlashOnOff(true);
                        flash(true);
                    } else {
                        sharePreferenceUtils.setFlashOnOff(false);
                        flash(false);
                    }
                    break;
                }
                // Updates only the call row and its labels and does not check the master switch;
                // the user can reach this only while flash() has the call switch enabled.
                case R.id.ivCallOnOff: {
                    if (isChecked) {
                        sharePreferenceUtils.setCall(true);
                        relativeCallOnOff.setClickable(true);
                        tvCallOnOff.setTextColor(ContextCompat.getColor(Flash_on_call_activity.this, R.color.lollipop_light_text_normal));
                        tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(Flash_on_call_activity.this, R.color.lollipop_seekbar_text_title));
                    } else {
                        sharePreferenceUtils.setCall(false);
                        relativeCallOnOff.setClickable(false);
                        tvCallOnOff.setTextColor(ContextCompat.getColor(Flash_on_call_activity.this, R.color.lollipop_light_text_disable));
                        tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(Flash_on_call_activity.this, R.color.lollipop_light_text_disable));
                    }
                    break;
                }
                // The three mode switches only save their state; no other view changes with them.
                case R.id.ivNormalMode: {
                    if (isChecked) {
                        sharePreferenceUtils.setNormalMode(true);
                    } else {
                        sharePreferenceUtils.setNormalMode(false);
                    }
                    break;
                }
                case R.id.ivVibrateMode: {
                    if (isChecked) {
                        sharePreferenceUtils.setVibrateMode(true);
                    } else {
                        sharePreferenceUtils.setVibrateMode(false);
                    }
                    break;
                }
                case R.id.ivSilentMode: {
                    if (isChecked) {
                        sharePreferenceUtils.setSilentMode(true);
                    } else {
                        sharePreferenceUtils.setSilentMode(false);
                    }
                    break;
                }
                // Turns both DND rows and their labels on or off together, using the same colours
                // flash() uses.
                case R.id.ivDNDTitle: {
                    if (isChecked) {
                        sharePreferenceUtils.setDNDOnOff(true);
                        relativeDNDStart.setClickable(true);
                        relativeDNDEnd.setClickable(true);
                        tvDNDStart.setTextColor(ContextCompat.getColor(Flash_on_call_activity.this, R.color.lollipop_light_text_normal));
                        tvDNDEnd.setTextColor(ContextCompat.getColor(Flash_on_call_activity.this, R.color.lollipop_light_text_normal));
                    } else {
                        sharePreferenceUtils.setDNDOnOff(false);
                        relativeDNDStart.setClickable(false);
                        relativeDNDEnd.setClickable(false);
                        tvDNDStart.setTextColor(ContextCompat.getColor(Flash_on_call_activity.this, R.color.lollipop_light_text_disable));
                        tvDNDEnd.setTextColor(ContextCompat.getColor(Flash_on_call_activity.this, R.color.lollipop_light_text_disable));
                    }
                    break;
                }
            }
        }
    };

    /**
     * Click handler shared by the rows, the app-setting switch and the ivFlash image, chosen by
     * view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The ivFlash image acts as a back button.
                case R.id.ivFlash: {
                    onBackPressed();
                    break;
                }
                // Tapping either the app-setting switch or its row opens ManageAppActivity.
                case R.id.ivAppSetting:
                case R.id.rlAppSetting: {
                    startActivity(new Intent(Flash_on_call_activity.this, ManageAppActivity.class));
                    break;
                }
                // Row taps flip the matching switch; setChecked then fires
                // onCheckedChangeListener, which saves the new value, so the row needs no save
                // call of its own.
                case R.id.rlNormalMode: {
                    if (ivNormalMode.isChecked()) {
                        ivNormalMode.setChecked(false);
                    } else {
                        ivNormalMode.setChecked(true);
                    }
                    break;
                }
                case R.id.rlSilentMode: {
                    if (ivSilentMode.isChecked()) {
                        ivSilentMode.setChecked(false);
                    } else {
                        ivSilentMode.setChecked(true);
                    }
                    break;
                }
                case R.id.rlVibrateMode: {
                    if (ivVibrateMode.isChecked()) {
                        ivVibrateMode.setChecked(false);
                    } else {
                        ivVibrateMode.setChecked(true);
                    }
                    break;
                }
                case R.id.rlCallOnOff: {
                    // The call and battery dialogs share the dialog field, so neither one opens
                    // while the other is still showing.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new CallSettingDialog(Flash_on_call_activity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                        dialog.show();
                    }
                    break;
                }
                case R.id.rlBattery: {
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new BatterySettingDialog(Flash_on_call_activity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                        dialog.show();
                    }
                    break;
                }
                case R.id.rlDNDStart: {
                    // Starts the picker at the stored start time unpacked from hour * 100 +
                    // minute, in 24-hour mode; onTimeSet packs the choice back the same way, for
                    // example 7:05 is saved as 705 and shown as "07:05".
                    int startTime = sharePreferenceUtils.getDNDStartTime();
                    int hour = startTime/100;
                    int minute = startTime%100;
                    TimePickerDialog myTimePickerDialog = new TimePickerDialog(Flash_on_call_activity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            sharePreferenceUtils.setDNDStartTime(hour*100+minute);
                            tvDNDStartTime.setText(new StringBuilder().append(String.format("%02d", hour)).append(":").append(String.format("%02d", minute)).toString());
                        }
                    },hour, minute, true);

                    myTimePickerDialog.setTitle(getString(R.string.start_time));
                    myTimePickerDialog.show();
                    break;
                }
                // Same as the start-time picker, but reads and writes the DND stop time and
                // updates the end label.
                case R.id.rlDNDEnd: {
                    int stopTime = sharePreferenceUtils.getDNDStopTime();
                    int hour = stopTime/100;
                    int minute = stopTime%100;
                    TimePickerDialog myTimePickerDialog = new TimePickerDialog(Flash_on_call_activity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            sharePreferenceUtils.setDNDStopTime(hour*100+minute);
                            tvDNDEndTime.setText(new StringBuilder().append(String.format("%02d", hour)).append(":").append(String.format("%02d", minute)).toString());
                        }
                    },hour, minute, true);

                    myTimePickerDialog.setTitle(getString(R.string.end_time));
                    myTimePickerDialog.show();
                    break;
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Runs the default back handling and then calls finish() on this activity; the ivFlash
        // image also uses this path.
        super.onBackPressed();
        finish();
    }

}
