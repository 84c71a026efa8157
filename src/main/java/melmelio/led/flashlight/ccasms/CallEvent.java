/*
 * Broadcast receiver that starts a FlashManager pattern for incoming calls. Each broadcast first
 * stops any running flash. A phone-state broadcast has its state extra mapped to a
 * TelephonyManager call state and passed straight to PhoneListener. Ringing starts a FlashManager
 * thread only when the stored settings, the battery threshold, the ringer mode and the
 * do-not-disturb window all allow it. The fields carry values from onReceive into the listener
 * during the same call.
 */
package melmelio.led.flashlight.ccasms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Calendar;

public class CallEvent extends BroadcastReceiver {
	private Context context;
	/**
	 * Percent from getBatteryLevel, set before the listener runs.
	 */
	private int battery;
	private FlashManager flashManager;
	private SharePreferenceUtils sharePreferenceUtils;
	private AudioManager audioManager;
	/**
	 * Whether flashing is enabled for the current ringer mode; an unrecognised mode gives false.
	 */
	private boolean isOnThisRingerMode;

	@Override
	public void onReceive(Context context, Intent intent) {
		sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
		this.context = context;
		flashManager = FlashManager.getInstance();
		flashManager.stop();
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		String action = intent.getAction();
		// The battery level is read for this broadcast and compared in the listener.
		if (action.equals("android.intent.action.PHONE_STATE")) {
			battery = getBatteryLevel(context);
			// The broadcast is handled once, for the call state it carries.
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			// Any state other than ringing or off-hook, including a missing extra, is handled as
			// idle.
			new PhoneListener().onCallStateChanged(TelephonyManager.EXTRA_STATE_RINGING.equals(state)
					? TelephonyManager.CALL_STATE_RINGING : TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)
					? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE, null);

		} else if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
			flashManager = FlashManager.getInstance();
			if (!flashManager.isNormalMode()) {
				flashManager.stop();
			}
		}
	}

	private class PhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				switch (audioManager.getRingerMode()) {
				case AudioManager.RINGER_MODE_SILENT:
					isOnThisRingerMode = sharePreferenceUtils.isSilentMode();
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					isOnThisRingerMode = sharePreferenceUtils.isVibrateMode();
					break;
				case AudioManager.RINGER_MODE_NORMAL:
					isOnThisRingerMode = sharePreferenceUtils.isNormalMode();
					break;
				default:
					isOnThisRingerMode = false;
					break;
				}

				// All must hold: flash and call enabled, battery strictly above the threshold
				// (with 20 set, 20 % does not flash but 21 % does), the ringer mode enabled, and
				// DND either off or outside its window.
				if (sharePreferenceUtils.isFlashOnOff()
						&& sharePreferenceUtils.isCall()
						&& battery > sharePreferenceUtils.getBattery()
						&& isOnThisRingerMode
						&& (!sharePreferenceUtils.isDNDOnOff() || (sharePreferenceUtils
								.isDNDOnOff() && !isTimeNowDND()))) {
					flashManager = FlashManager.getInstance(
							context,
							sharePreferenceUtils.getCallOnLength(),
							sharePreferenceUtils.getCallOffLength(), 0,
							isOnThisRingerMode);
					// FlashManager runs on its own thread, so onReceive returns without waiting
					// for the pattern.
					Thread thread = new Thread(flashManager);
					thread.start();
				}
				// Returning here limits the stop below to the idle and off-hook states.
				return;
			}
			// Idle or off-hook: the call was answered or ended, so any flash stops.
			if (flashManager != null) {
				if (flashManager.isRunning()) {
					flashManager.stop();
				}
			}

		}
	}

	public int getBatteryLevel(Context context) {
		Intent batteryIntent = context
				.getApplicationContext()
				.registerReceiver(null,
						new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Fall back to 50 % when level or scale is missing.
		if (level == -1 || scale == -1) {
			return 50;
		}

		// Converts level to a percent, truncated: level 45 of scale 50 gives 90.
		return (int) (((float) level / scale) * 100.0f);
	}

	public int getTimeNow() {
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY); // Get hour in 24 hour format
		int minute = now.get(Calendar.MINUTE); // Get minutes

		// Encodes the clock as HHMM: 21:07 becomes 2107, the form compared with the stored DND
		// times.
		return hour * 100 + minute;
	}

	private boolean isTimeNowDND() {
		int startTime = sharePreferenceUtils.getDNDStartTime();
		int stopTime = sharePreferenceUtils.getDNDStopTime();
		int nowTime = getTimeNow();

		// Same-day window: start 900 and stop 1700 put 1200 inside and 1800 outside; both ends
		// count as inside.
		if (startTime < stopTime) {
			return (nowTime > stopTime || nowTime < startTime) ? false : true;
		} else if (startTime > stopTime) {
			return (nowTime < startTime && nowTime > stopTime) ? false : true;
		} else if (startTime == stopTime) {
			// Equal start and stop cover only that single minute.
			return nowTime != startTime ? false : true;
		}

		return false;
	}
}
