/*
 * Shows the flash-alert settings screen, loading each stored option from SharePreferenceUtils2
 * into a switch and saving every change back. onCreate fetches the store and then calls initView,
 * which binds the views, registers listeners, fills the battery and quiet-hours labels, and
 * restores each switch. Because the listeners are attached before the switches are restored,
 * restoring a value runs the same handler a user tap would, whenever the value differs from the
 * switch's current state. flash(enable) makes every other control depend on the master flash
 * switch. Row taps toggle their switch or open dialogs and time pickers, with quiet-hours times
 * stored as hour * 100 + minute.
 */
package melmelio.led.flashlight.ccasms;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import melmelio.led.flashlight.R;

public class FlashOnSmS extends AppCompatActivity {
    /**
     * Checked in onActivityResult to tell an overlay-permission result apart from any other
     * result.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    public Context context;
    ImageView ivFlash;
    public SwitchCompat ivFlashOnOff;
    public SwitchCompat ivSMSOnOff;
    public SwitchCompat ivNormalMode;
    public SwitchCompat ivVibrateMode;
    public SwitchCompat ivSilentMode;
    public SwitchCompat ivAppSetting;
    public RelativeLayout relativeCallOnOff;
    public RelativeLayout relativeSmsOnOff;
    public RelativeLayout relativeNormal;
    public RelativeLayout relativeVibrate;
    public RelativeLayout relativeSilent;
    public RelativeLayout relativeAppSetting;
    public RelativeLayout relativeBattery;
    public RelativeLayout relativeDNDStart;
    public RelativeLayout relativeDNDEnd;
    public TextView tvCallOnOff;
    public TextView tvCallOnOff_2nd;
    public TextView tvSmsOnOff;
    public TextView tvSmsOnOff_2nd;
    public TextView tvNormalMode;
    public TextView tvVibrateMode;
    public TextView tvSilentMode;
    public TextView tvAppSetting;
    public TextView tvBattery;
    public TextView tvBatteryPercent;
    /**
     * Shared by both listeners and by flash; it is assigned in onCreate before initView runs, and
     * initView reads it straight away.
     */
    public SharePreferenceUtils2 sharePreferenceUtils2;
    public TextView tvDNDStart;
    public TextView tvDNDEnd;
    public TextView tvDNDStartTime;
    public TextView tvDNDEndTime;
    public LinearLayout linearDNDSetting;
    public SwitchCompat ivDNDTitle;
    /**
     * One field serves both the SMS and battery dialogs, so while either one is showing, a tap on
     * either row is ignored.
     */
    public Dialog dialog;


    /**
     * Dispatches on the view id. Each branch saves the new value first and then restyles the
     * related row, so the store and the screen stay in step.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener =new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            switch (compoundButton.getId()){
                case R.id.ivFlashOnOff:
                    if(isChecked){
                        // The store is written before flash runs because flash reads isSMS and
                        // isDNDOnOff from it to decide which rows stay clickable.
                        sharePreferenceUtils2.setFlashOnOff(true);
                        flash(true);
                    }else{
                        sharePreferenceUtils2.setFlashOnOff(false);
                        flash(false);
                    }

                    break;

                case R.id.ivCallOnOff:
                    if(isChecked){
                        sharePreferenceUtils2.setCall(true);
                        relativeCallOnOff.setClickable(true);
                        tvCallOnOff.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_normal));
                        tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_seekbar_text_title));
                    }else{
                        sharePreferenceUtils2.setCall(false);
                        relativeCallOnOff.setClickable(false);
                        tvCallOnOff.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_disable));
                        tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_disable));
                    }
                    break;

                case R.id.ivSMSOnOff:
                    if(isChecked){

                        // This secure setting lists the notification listeners that are enabled,
                        // and it can be null when none are. The check is a plain substring match
                        // on this app's package name.
                        String notifications = Settings.Secure.getString(FlashOnSmS.this.getContentResolver(), "enabled_notification_listeners");
                        String packageName = FlashOnSmS.this.getApplicationContext().getPackageName();

                        if (notifications == null || !notifications.contains(packageName)) {
                            // checkPermission repeats the check through NotificationManagerCompat
                            // and only shows its dialog on API 23 and above.
                            FlashOnSmS.this.checkPermission();
                        }

                        // enabling SMS flash also turns normal mode on; restoring a saved on state
                        // leaves it as the user set it
                        if (!sharePreferenceUtils2.isSMS()) sharePreferenceUtils2.setNormalMode(true);
                        sharePreferenceUtils2.setSMS(true);
                        // During initView this clickability is temporary, because the flash call
                        // at the end of initView sets it again based on the master switch.
                        relativeSmsOnOff.setClickable(true);
                        tvSmsOnOff.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_normal));
                        tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_seekbar_text_title));

                    }else{
                        sharePreferenceUtils2.setSMS(false);
                        relativeSmsOnOff.setClickable(false);
                        tvSmsOnOff.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_disable));
                        tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_disable));
                    }
                    break;

                // The normal, vibrate and silent switches only save their value; their label
                // colours are handled by flash.
                case R.id.ivNormalMode:
                    if(isChecked){
                        sharePreferenceUtils2.setNormalMode(true);
                    }else{
                        sharePreferenceUtils2.setNormalMode(false);
                    }
                    break;

                case R.id.ivVibrateMode:
                    if(isChecked){
                        sharePreferenceUtils2.setVibrateMode(true);
                    }else{
                        sharePreferenceUtils2.setVibrateMode(false);
                    }
                    break;

                case R.id.ivSilentMode:
                    if(isChecked){
                        sharePreferenceUtils2.setSilentMode(true);
                    }else{
                        sharePreferenceUtils2.setSilentMode(false);
                    }
                    break;

                // The start and end rows become clickable only while this switch is on, so the
                // time pickers can't open while quiet hours are off.
                case R.id.ivDNDTitle:
                    if(isChecked){
                        sharePreferenceUtils2.setDNDOnOff(true);
                        relativeDNDStart.setClickable(true);
                        relativeDNDEnd.setClickable(true);
                        tvDNDStart.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_normal));
                        tvDNDEnd.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_normal));
                    }else{
                        sharePreferenceUtils2.setDNDOnOff(false);
                        relativeDNDStart.setClickable(false);
                        relativeDNDEnd.setClickable(false);
                        tvDNDStart.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_disable));
                        tvDNDEnd.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_light_text_disable));

                    }
                    break;
            }
        }
    };

    /**
     * Taps on a row mostly act for the switch inside it or open a secondary screen; see flash for
     * when rows are clickable at all.
     */
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.rlSMSOnOff:
                    // This return keeps a second tap from stacking another dialog on top of one
                    // that is still open.
                    if(dialog != null && dialog.isShowing()){
                        return;
                    }
                    dialog = new SmsSettingDialog(FlashOnSmS.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                    dialog.show();
                    break;

                case R.id.rlNormalMode:
                    // Toggling the switch here fires onCheckedChangeListener, which does the
                    // saving, so a tap on the row and a tap on the switch have the same effect.
                    if(ivNormalMode.isChecked()) {
                        ivNormalMode.setChecked(false);
                    }else{
                        ivNormalMode.setChecked(true);
                    }
                    break;

                case R.id.rlSilentMode:
                    if(ivSilentMode.isChecked()) {
                        ivSilentMode.setChecked(false);
                    }else{
                        ivSilentMode.setChecked(true);
                    }
                    break;

                case R.id.rlVibrateMode:
                    if(ivVibrateMode.isChecked()) {
                        ivVibrateMode.setChecked(false);
                    }else{
                        ivVibrateMode.setChecked(true);
                    }
                    break;

                case R.id.rlAppSetting:
                    FlashOnSmS.this.startActivity(new Intent(FlashOnSmS.this,ManageAppActivity.class));
                    break;

                // The switch and its row open the same screen, so a tap on either one leads to the
                // same place.
                case R.id.ivAppSetting:
                    FlashOnSmS.this.startActivity(new Intent(FlashOnSmS.this,ManageAppActivity.class));
                    break;

                case R.id.rlBattery:
                    if(dialog != null && dialog.isShowing()){
                        return;
                    }
                    dialog = new BatterySettingDialog2(FlashOnSmS.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                    dialog.show();
                    break;

                case R.id.rlDNDStart:
                    // Stored as a single hour * 100 + minute integer. For example, 2230 splits
                    // into hour 2230 / 100 = 22 and minute 2230 % 100 = 30 for the picker.
                    int dndStartTime = sharePreferenceUtils2.getDNDStartTime();
                    TimePickerDialog timePicker = new TimePickerDialog(FlashOnSmS.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view,int hourOfDay,int minute){
                            // Re-encodes the picked time. Picking 7:05 saves 7 * 100 + 5 = 705 and
                            // shows "07:05".
                            sharePreferenceUtils2.setDNDStartTime((hourOfDay * 100) + minute);
                            tvDNDStartTime.setText(new StringBuilder().append(String.format("%02d", hourOfDay)).append(":").append(String.format("%02d", minute)).toString());
                        }
                    }, dndStartTime / 100, dndStartTime % 100, true);
                    timePicker.setTitle(getString(R.string.start_time));
                    timePicker.show();
                    break;

                case R.id.rlDNDEnd:
                    int dndStopTime = sharePreferenceUtils2.getDNDStopTime();

                    // Works the same way as the start picker, but reads and writes the stop time
                    // and shows it in the end label.
                    TimePickerDialog timePicker2 = new TimePickerDialog(FlashOnSmS.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view,int hourOfDay,int minute){
                            sharePreferenceUtils2.setDNDStopTime((hourOfDay * 100) + minute);
                            tvDNDEndTime.setText(new StringBuilder().append(String.format("%02d", hourOfDay)).append(":").append(String.format("%02d", minute)).toString());
                        }
                    }, dndStopTime / 100, dndStopTime % 100, true);
                    timePicker2.setTitle(getString(R.string.end_time));
                    timePicker2.show();
                    break;

                // This icon acts as a back button and goes through onBackPressed, which also
                // finishes the activity.
                case R.id.ivFlash:
                    FlashOnSmS.this.onBackPressed();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store has to be fetched before initView, because initView reads from it and hands it
        // to the listeners.
        this.sharePreferenceUtils2 = SharePreferenceUtils2.getInstance(this);
        setContentView(R.layout.activity_flash_on_sm_s);

        // Sets the window to fullscreen, which hides the status bar while this screen is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        NotificationManagerCompat.from(this).areNotificationsEnabled();

        this.initView();
    }

    /**
     * Sets the text as given. initView adds " %" itself, so callers pass the finished label text.
     */
    public void updateBattery(String battery) {
        tvBatteryPercent.setText(battery);
    }

    public SharePreferenceUtils2 getSharePreferenceUtils2() {
        SharePreferenceUtils2 utils = this.sharePreferenceUtils2;
        // Falls back to a freshly fetched instance when the field is still null, for example if
        // this is called before onCreate.
        return utils != null ? utils : SharePreferenceUtils2.getInstance(this);
    }

    /**
     * Must run after setContentView, because every findViewById here depends on that layout being
     * inflated.
     */
    public void initView() {

        ivFlash = this.findViewById(R.id.ivFlash);
        relativeSmsOnOff = this.findViewById(R.id.rlSMSOnOff);
        relativeNormal = this.findViewById(R.id.rlNormalMode);
        relativeVibrate = this.findViewById(R.id.rlVibrateMode);
        relativeSilent = this.findViewById(R.id.rlSilentMode);
        relativeAppSetting = this.findViewById(R.id.rlAppSetting);
        relativeBattery = this.findViewById(R.id.rlBattery);
        relativeDNDStart = this.findViewById(R.id.rlDNDStart);
        relativeDNDEnd = this.findViewById(R.id.rlDNDEnd);

        linearDNDSetting = this.findViewById(R.id.llDNDSetting);

        tvSmsOnOff = this.findViewById(R.id.tvSMSOnOff);
        tvSmsOnOff_2nd = this.findViewById(R.id.tvSMSOnOff_2nd);
        tvNormalMode = this.findViewById(R.id.tvNormalMode);
        tvVibrateMode = this.findViewById(R.id.tvVibrateMode);
        tvSilentMode = this.findViewById(R.id.tvSilentMode);
        tvAppSetting = this.findViewById(R.id.tvAppSetting);
        tvBattery = this.findViewById(R.id.tvBattery);
        tvBatteryPercent = this.findViewById(R.id.tvBatteryPercent);
        tvDNDStart = this.findViewById(R.id.tvDNDStart);
        tvDNDEnd = this.findViewById(R.id.tvDNDEnd);
        tvDNDStartTime = this.findViewById(R.id.tvDNDStartTime);
        tvDNDEndTime = this.findViewById(R.id.tvDNDEndTime);

        ivFlashOnOff = this.findViewById(R.id.ivFlashOnOff);
        ivSMSOnOff = this.findViewById(R.id.ivSMSOnOff);
        ivNormalMode = this.findViewById(R.id.ivNormalMode);
        ivVibrateMode = this.findViewById(R.id.ivVibrateMode);
        ivSilentMode = this.findViewById(R.id.ivSilentMode);
        ivAppSetting = this.findViewById(R.id.ivAppSetting);
        ivDNDTitle = this.findViewById(R.id.ivDNDTitle);

        // setOnClickListener makes each row clickable. The flash call at the end of this method
        // then decides which rows stay clickable.
        this.relativeSmsOnOff.setOnClickListener(this.onClickListener);
        this.relativeNormal.setOnClickListener(this.onClickListener);
        this.relativeVibrate.setOnClickListener(this.onClickListener);
        this.relativeSilent.setOnClickListener(this.onClickListener);
        this.relativeAppSetting.setOnClickListener(this.onClickListener);
        this.relativeBattery.setOnClickListener(this.onClickListener);
        this.relativeDNDStart.setOnClickListener(this.onClickListener);
        this.relativeDNDEnd.setOnClickListener(this.onClickListener);

        // The app-setting switch is given a click listener, not a checked-change listener, so it
        // opens the manage-apps screen and is never saved as a value.
        this.ivAppSetting.setOnClickListener(this.onClickListener);
        this.ivFlash.setOnClickListener(this.onClickListener);

        this.sharePreferenceUtils2.getSMSOnLength();
        this.sharePreferenceUtils2.getSMSOffLength();
        this.sharePreferenceUtils2.getTimes();
        // Shows the saved battery value with " %" added, so a stored 20 appears as "20 %".
        this.tvBatteryPercent.setText(this.sharePreferenceUtils2.getBattery() + " %");

        // Decodes the stored hour * 100 + minute values into zero-padded HH:MM text, for example
        // 705 becomes "07:05".
        int starttime = this.sharePreferenceUtils2.getDNDStartTime();
        int hr = starttime / 100;
        int min = starttime % 100;
        this.tvDNDStartTime.setText(new StringBuilder().append(String.format("%02d", hr)).append(":").append(String.format("%02d", min)).toString());
        int stoptime = this.sharePreferenceUtils2.getDNDStopTime();
        int hr1 = stoptime / 100;
        int min1 = stoptime % 100;
        this.tvDNDEndTime.setText(new StringBuilder().append(String.format("%02d", hr1)).append(":").append(String.format("%02d", min1)).toString());

        // The listeners are attached before the setChecked calls below, so restoring a value that
        // differs from the layout's default runs the handler, which saves the same value again and
        // styles its row.
        this.ivFlashOnOff.setOnCheckedChangeListener(this.onCheckedChangeListener);
        this.ivSMSOnOff.setOnCheckedChangeListener(this.onCheckedChangeListener);
        this.ivNormalMode.setOnCheckedChangeListener(this.onCheckedChangeListener);
        this.ivVibrateMode.setOnCheckedChangeListener(this.onCheckedChangeListener);
        this.ivSilentMode.setOnCheckedChangeListener(this.onCheckedChangeListener);
        this.ivDNDTitle.setOnCheckedChangeListener(this.onCheckedChangeListener);

        this.ivFlashOnOff.setChecked(this.sharePreferenceUtils2.isFlashOnOff());
        this.ivSMSOnOff.setChecked(this.sharePreferenceUtils2.isSMS());
        this.ivNormalMode.setChecked(this.sharePreferenceUtils2.isNormalMode());
        this.ivVibrateMode.setChecked(this.sharePreferenceUtils2.isVibrateMode());
        this.ivSilentMode.setChecked(this.sharePreferenceUtils2.isSilentMode());
        this.ivDNDTitle.setChecked(this.sharePreferenceUtils2.isDNDOnOff());


        // Called directly because setChecked fires no callback when the switch already matches the
        // stored value. It also has to run last, since the SMS and DND handlers above change row
        // clickability, and flash must set that again.
        this.flash(this.sharePreferenceUtils2.isFlashOnOff());


    }

    /**
     * Turns the screen's controls on or off to follow the master switch. ivFlashOnOff itself is
     * never disabled here, so the user can always turn the master switch back on.
     */
    private void flash(boolean enable){

        ivSMSOnOff.setEnabled(enable);
        ivNormalMode.setEnabled(enable);
        ivVibrateMode.setEnabled(enable);
        ivSilentMode.setEnabled(enable);
        ivAppSetting.setEnabled(enable);
        ivDNDTitle.setEnabled(enable);

        // Every row is first set to the master state. The battery, app-setting and mode rows
        // depend only on the master switch.
        relativeSmsOnOff.setClickable(enable);
        relativeNormal.setClickable(enable);
        relativeVibrate.setClickable(enable);
        relativeSilent.setClickable(enable);
        relativeAppSetting.setClickable(enable);
        relativeBattery.setClickable(enable);
        relativeDNDStart.setClickable(enable);
        relativeDNDEnd.setClickable(enable);

        // With the master switch on, the SMS row and the quiet-hours rows also need their own
        // switches on. For example, with the master on and DND off, the start and end rows stay
        // unclickable.
        if(enable){
            relativeSmsOnOff.setClickable(sharePreferenceUtils2.isSMS());
            relativeDNDStart.setClickable(sharePreferenceUtils2.isDNDOnOff());
            relativeDNDEnd.setClickable(sharePreferenceUtils2.isDNDOnOff());
        }

        int normal = ContextCompat.getColor(this, R.color.lollipop_light_text_normal);
        int disable = ContextCompat.getColor(this, R.color.lollipop_light_text_disable);

        // This sets the colour of each label that depends only on the master switch. The DND
        // labels set here may be changed again below.
        if(enable){
            tvNormalMode.setTextColor(normal);
            tvVibrateMode.setTextColor(normal);
            tvSilentMode.setTextColor(normal);
            tvAppSetting.setTextColor(normal);
            tvBattery.setTextColor(normal);
            tvDNDStart.setTextColor(normal);
            tvDNDEnd.setTextColor(normal);
        }else{
            tvNormalMode.setTextColor(disable);
            tvVibrateMode.setTextColor(disable);
            tvSilentMode.setTextColor(disable);
            tvAppSetting.setTextColor(disable);
            tvBattery.setTextColor(disable);
            tvDNDStart.setTextColor(disable);
            tvDNDEnd.setTextColor(disable);
        }


        // The SMS and DND label colours come from the final clickability, not from enable alone.
        // For example, with the master on and DND off, tvDNDStart first gets the normal colour
        // above and then the disabled colour here.
        if(relativeSmsOnOff.isClickable()){
            tvSmsOnOff.setTextColor(normal);
            tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(FlashOnSmS.this, R.color.lollipop_seekbar_text_title));
        }else{
            tvSmsOnOff.setTextColor(disable);
            tvSmsOnOff_2nd.setTextColor(disable);
        }

        if(relativeDNDStart.isClickable()){
            tvDNDStart.setTextColor(normal);
        }else{
            tvDNDStart.setTextColor(disable);
        }

        if(relativeDNDEnd.isClickable()){
            tvDNDEnd.setTextColor(normal);
        }else{
            tvDNDEnd.setTextColor(disable);
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the overlay request code, if overlay permission is still missing, it shows the
        // notification-access prompt again. Any other request code shows a long toast instead.
        if (requestCode == FlashOnSmS.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (!android.provider.Settings.canDrawOverlays(this))
                this.checkPermission();
        } else {
            Toast.makeText(this, "All Permission Granted", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Nothing happens on API levels below 23 or once notification access is granted. The dialog's
     * button opens the notification listener settings screen.
     */
    public void checkPermission() {

        // The check uses the package names of the enabled notification listeners, so any listener
        // service in this package counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            builder.setTitle("Allow Accessibility").setIcon(R.drawable.ic_flash_on_white_24dp).setMessage("Please Enable 'Flash on Call and Sms'\nin accessibility to enable Flash on Notification").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    FlashOnSmS.this.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                }
            });
            // Making the dialog non-cancelable means Back or a tap outside won't close it. The
            // positive button, which opens the settings screen, is the only way out.
            builder.setCancelable(false);
            builder.show();
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called right after the default back handling, so this activity is closed when
        // Back is pressed or the flash icon is tapped.
        super.onBackPressed();

        finish();

    }


}
