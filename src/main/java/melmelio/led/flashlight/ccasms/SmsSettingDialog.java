/*
 * Lets the user tune SMS flash alerts with three sliders for on length, off length and repeat
 * count, loaded from and saved back to the owning activity's preference helper. Each slider
 * position maps to a value as (progress + 1) * 50 ms, or progress + 1 times for the repeat count.
 * The Test button starts a FlashManager on its own thread. Moving a slider retunes that test while
 * it runs, and cancelling or dismissing the dialog stops it.
 */
package melmelio.led.flashlight.ccasms;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import melmelio.led.flashlight.R;

public class SmsSettingDialog extends Dialog implements View.OnClickListener{
    /**
     * Owning activity, which supplies both the resources and the preference helper used for
     * loading and saving.
     */
    private FlashOnSmS main;
    private TextView tvOnLengthCount, tvOffLengthCount, tvTimesCount;
    private TextView tvOk, tvCancel, tvTest;
    private SeekBar sbOnLength, sbOffLength, sbTimes;
    /**
     * Non-null only while a test started from this dialog is active; the Test toggle and both
     * close listeners check it.
     */
    private FlashManager flashManager;


    public SmsSettingDialog(FlashOnSmS context, int theme) {
        super(context, theme);
        this.main = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_sms_setting);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        tvOnLengthCount = findViewById(R.id.sms_setting_onlength_count);
        tvOffLengthCount = findViewById(R.id.sms_setting_offlength_count);
        tvTimesCount = findViewById(R.id.sms_setting_times_count);
        tvOk = findViewById(R.id.sms_setting_bt_ok);
        tvCancel = findViewById(R.id.sms_setting_bt_cancel);
        tvTest = findViewById(R.id.sms_setting_bt_test);

        sbOnLength = findViewById(R.id.sms_setting_onlength_seekbar);
        sbOffLength = findViewById(R.id.sms_setting_offlength_seekbar);
        sbTimes = findViewById(R.id.sms_setting_times_seekbar);
        sbOnLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbOffLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbTimes.setOnSeekBarChangeListener(onSeekBarChangeListener);

        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvTest.setOnClickListener(this);

        // This is the inverse of the save mapping: a stored 200 ms gives progress 200 / 50 - 1 =
        // 3, and saving turns it back into (3 + 1) * 50 = 200. The listeners are already attached,
        // so a changed progress also refreshes the label.
        sbOnLength.setProgress(context.getSharePreferenceUtils2().getSMSOnLength() / 50 - 1);
        sbOffLength.setProgress(context.getSharePreferenceUtils2().getSMSOffLength() / 50 - 1);
        sbTimes.setProgress(context.getSharePreferenceUtils2().getTimes() - 1);

        // Labels are set from the stored values directly, which covers sliders whose progress
        // stays at its initial value and so fires no change callback.
        tvOnLengthCount.setText(context.getSharePreferenceUtils2().getSMSOnLength() + " ms");
        tvOffLengthCount.setText(context.getSharePreferenceUtils2().getSMSOffLength() + " ms");
        tvTimesCount.setText(context.getSharePreferenceUtils2().getTimes() + " time(s)");

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if(flashManager != null){
                    flashManager.stop();
                }
            }
        });

        // Ok and Cancel both end in dismiss(), so this listener is what halts a test still running
        // when the dialog closes.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                if(flashManager != null){
                    flashManager.stop();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.sms_setting_bt_ok:
                // Preferences are written only here; Cancel and other ways of closing leave them
                // unchanged.
                main.getSharePreferenceUtils2().setSMSOnLength((sbOnLength.getProgress() + 1) * 50);
                main.getSharePreferenceUtils2().setSMSOffLength((sbOffLength.getProgress() + 1) * 50);
                main.getSharePreferenceUtils2().setTimes(sbTimes.getProgress() + 1);
                dismiss();
                break;

            case R.id.sms_setting_bt_cancel:
                dismiss();
                break;

            case R.id.sms_setting_bt_test:
                // Test works as a toggle: the first press starts flashing with the current slider
                // timings, and the second stops it and clears the field so the next press builds a
                // new manager.
                if(flashManager == null){
                    tvTest.setText(main.getResources().getString(R.string.test_off));
                    flashManager = FlashManager.getInstance(
                            main,
                            (sbOnLength.getProgress() + 1) * 50,
                            (sbOffLength.getProgress() + 1) * 50,
                            0,
                            false);
                    // The manager is run as a Runnable on a new thread, keeping its work off the
                    // UI thread.
                    new Thread(flashManager).start();
                }else{
                    tvTest.setText(main.getResources().getString(R.string.test_on));
                    if(flashManager.isRunning()){
                        flashManager.stop();
                    }
                    flashManager = null;
                }
                break;
        }
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch(seekBar.getId()){
                case R.id.sms_setting_onlength_seekbar:
                    if(flashManager != null){
                        // Pushes the new timing into a running test so the change takes effect
                        // without restarting it.
                        flashManager.setTime_on((progress + 1) * 50);
                    }
                    tvOnLengthCount.setText((progress + 1) * 50 + " ms");
                    break;

                case R.id.sms_setting_offlength_seekbar:
                    if(flashManager != null){
                        flashManager.setTime_off((progress + 1) * 50);
                    }
                    tvOffLengthCount.setText((progress + 1) * 50 + " ms");
                    break;

                case R.id.sms_setting_times_seekbar:
                    // The repeat count only updates the label; the test flash never receives this
                    // value.
                    tvTimesCount.setText((progress + 1) + " time(s)");
                    break;
            }

        }
    };
}
