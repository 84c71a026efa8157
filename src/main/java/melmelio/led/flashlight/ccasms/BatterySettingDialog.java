/*
 * Full-screen dialog for picking a minimum battery percentage, in steps of 5, on a seek bar. It
 * reads the current threshold from the call activity's preference helper. OK saves the new value
 * and passes its label text to the activity's updateBattery. Cancel closes without saving.
 */
package melmelio.led.flashlight.ccasms;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import melmelio.led.flashlight.R;

public class BatterySettingDialog extends Dialog implements
		android.view.View.OnClickListener {
	private TextView tvBatteryPercent, tvOk, tvCancel;
	private SeekBar sbBattery;
	private OnSeekBarChangeListener onSeekBarChangeListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.battery_setting_onlength_seekbar:
				// Progress counts 5 % steps: progress 7 shows "35 %".
				tvBatteryPercent.setText(progress * 5 + " %");
				break;

			}
		}
	};
	private Flash_on_call_activity flashOnCallActivity;

	public BatterySettingDialog(final Flash_on_call_activity flashOnCallActivity, int theme) {
		super(flashOnCallActivity, theme);
		this.flashOnCallActivity = flashOnCallActivity;
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(true);
		// Content is set before the findViewById calls below, which need the inflated layout.
		setContentView(R.layout.dialog_battery_setting);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		tvBatteryPercent = findViewById(R.id.battery_setting_onlength_count);
		tvOk = findViewById(R.id.battery_setting_bt_ok);
		tvCancel = findViewById(R.id.battery_setting_bt_cancel);
		sbBattery = findViewById(R.id.battery_setting_onlength_seekbar);
		sbBattery.setOnSeekBarChangeListener(onSeekBarChangeListener);

		tvOk.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		// The stored value is a percent, so integer division maps it back to a step: 35 becomes
		// progress 7, and 37 also becomes 7.
		sbBattery.setProgress(flashOnCallActivity.getSharePreferenceUtils()
				.getBattery() / 5);
		// Runs after setProgress, whose listener already wrote the label, so the label shows the
		// exact stored value, for example 37 % while the bar sits at 35.
		tvBatteryPercent.setText(flashOnCallActivity
				.getSharePreferenceUtils().getBattery() + " %");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.battery_setting_bt_cancel:
			dismiss();
			break;
		case R.id.battery_setting_bt_ok:
			// The same progress * 5 value is both saved and shown, so the stored threshold and the
			// activity's text agree.
			flashOnCallActivity
					.getSharePreferenceUtils().setBattery(
							sbBattery.getProgress() * 5);
			flashOnCallActivity
					.updateBattery(sbBattery.getProgress()
							* 5 + " %");
			dismiss();
			break;
		}

	}

}
