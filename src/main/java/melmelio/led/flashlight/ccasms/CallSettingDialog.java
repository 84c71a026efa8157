/*
 * Full-screen dialog for tuning the on and off lengths of the call flash pattern, each set on a
 * seek bar in 50 ms steps. The bars start from the stored call lengths. OK saves the bar values
 * and Cancel closes without saving. Test toggles a live FlashManager run built from the current
 * bar values. While a test runs, moving a bar updates that run's timing at once, and the cancel
 * and dismiss listeners stop the run whichever way the dialog closes.
 */
package melmelio.led.flashlight.ccasms;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import melmelio.led.flashlight.R;

public class CallSettingDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Flash_on_call_activity main;
	private TextView tvOnLengthCount, tvOffLengthCount, tvOk, tvCancel, tvTest;
	private SeekBar sbOnLength, sbOffLength;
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
			// Progress 0 means 50 ms, so progress 9 gives 500 ms; saving and testing use the same
			// +1 offset.
			case R.id.call_setting_onlength_seekbar:
				// Non-null only while a test runs; with no test running, only the label changes.
				if (flashManager != null) {
					flashManager.setTime_on((progress + 1) * 50);
				}
				tvOnLengthCount.setText((progress + 1) * 50 + " ms");
				break;
			case R.id.call_setting_offlength_seekbar:
				if (flashManager != null) {
					flashManager.setTime_off((progress + 1) * 50);
				}
				tvOffLengthCount.setText((progress + 1) * 50 + " ms");
				break;
			}
		}
	};
	private FlashManager flashManager;

	public CallSettingDialog(Flash_on_call_activity main, int theme) {
		super(main, theme);
		this.main = main;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_call_setting);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		tvOnLengthCount = findViewById(R.id.call_setting_onlength_count);
		tvOffLengthCount = findViewById(R.id.call_setting_offlength_count);
		tvOk = findViewById(R.id.call_setting_bt_ok);
		tvCancel = findViewById(R.id.call_setting_bt_cancel);
		tvTest = findViewById(R.id.call_setting_bt_test);
		sbOnLength = findViewById(R.id.call_setting_onlength_seekbar);
		sbOffLength = findViewById(R.id.call_setting_offlength_seekbar);
		sbOnLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sbOffLength.setOnSeekBarChangeListener(onSeekBarChangeListener);

		tvOk.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		tvTest.setOnClickListener(this);

		// Inverse of the (progress + 1) * 50 mapping: a stored 500 gives progress 9. The listener
		// fires here before any test exists, so only the labels change.
		sbOnLength.setProgress(main.getSharePreferenceUtils().getCallOnLength()
				/ 50 - 1);
		sbOffLength.setProgress(main.getSharePreferenceUtils()
				.getCallOffLength() / 50 - 1);
		// Resets the labels to the exact stored values, which differ from the bar when a length is
		// not a multiple of 50.
		tvOnLengthCount.setText(main.getSharePreferenceUtils()
				.getCallOnLength() + " ms");
		tvOffLengthCount.setText(main.getSharePreferenceUtils()
				.getCallOffLength() + " ms");
		// Both the cancel and dismiss paths stop a running test, so the flash cannot outlive the
		// dialog.
		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				if (flashManager != null) {
					flashManager.stop();
				}
			}
		});

		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				if (flashManager != null) {
					flashManager.stop();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_setting_bt_cancel:
			dismiss();
			break;
		case R.id.call_setting_bt_ok:
			// Saved with the same +1 offset used for display, so reopening the dialog restores the
			// same bar positions.
			main.getSharePreferenceUtils().setCallOnLength(
					(sbOnLength.getProgress() + 1) * 50);
			main.getSharePreferenceUtils().setCallOffLength(
					(sbOffLength.getProgress() + 1) * 50);
			dismiss();
			break;
		case R.id.call_setting_bt_test:
			// A null manager means no test is running: the button switches to its test_off text
			// and a new run starts.
			if (flashManager == null) {
				tvTest.setText(main.getResources().getString(
						R.string.test_off));
				flashManager = FlashManager.getInstance(
						main,
						(sbOnLength.getProgress() + 1) * 50,
						(sbOffLength.getProgress() + 1) * 50,
						0, false);
				// The pattern runs on its own thread so the dialog stays responsive.
				Thread thread = new Thread(flashManager);
				thread.start();
			} else {
				tvTest.setText(main.getResources().getString(
						R.string.test_on));
				if (flashManager.isRunning()) {
					flashManager.stop();
				}
				// Cleared so the next press starts a fresh test and later bar moves no longer
				// reach the stopped manager.
				flashManager = null;
			}
			break;
		}

	}

}
