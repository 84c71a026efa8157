/*
 * Battery threshold picker with the same layout and 5 % step mapping as the call dialog, bound to
 * FlashOnSmS instead. It reads and writes through getSharePreferenceUtils2 and reports the new
 * label to FlashOnSmS.updateBattery when OK is pressed.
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

class BatterySettingDialog2 extends Dialog implements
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
				// Progress 12 shows "60 %"; each step is 5 %.
				tvBatteryPercent.setText(progress * 5 + " %");
				break;

			}
		}
	};
	FlashOnSmS flashonsms;

	public BatterySettingDialog2(FlashOnSmS flashonsms, int theme) {
		super(flashonsms, theme);
		this.flashonsms = flashonsms;
		// Must be called before setContentView, as window features require.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(true);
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
		// Integer division turns the stored percent into a step: 60 gives 12, and 62 also gives
		// 12.
		sbBattery.setProgress(flashonsms.getSharePreferenceUtils2()
				.getBattery() / 5);
		// Overwrites the text the listener wrote during setProgress, so the exact stored percent
		// is shown.
		tvBatteryPercent.setText(flashonsms.getSharePreferenceUtils2()
				.getBattery() + " %");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.battery_setting_bt_cancel:
			dismiss();
			break;
		case R.id.battery_setting_bt_ok:
			// Saved as a percent, which is the form read back above when the dialog next opens.
			flashonsms.getSharePreferenceUtils2()
					.setBattery(
							sbBattery.getProgress() * 5);
			flashonsms.updateBattery(sbBattery
					.getProgress() * 5 + " %");
			dismiss();
			break;
		}

	}

}
