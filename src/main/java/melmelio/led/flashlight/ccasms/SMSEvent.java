/*
 * Receives a broadcast and decides whether to flash for an incoming message, starting a
 * FlashManager runnable on its own thread when every gate passes. The gates are checked in order:
 * the global flash switch, the SMS switch, battery strictly above the configured minimum, the
 * current ringer mode being enabled in settings, and DND either off or outside its window. Battery
 * is compared as a percentage, and DND times as HHMM integers.
 */
package melmelio.led.flashlight.ccasms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;

import java.util.Calendar;

public class SMSEvent extends BroadcastReceiver {
    private FlashManager flashManager;
    private Context context;
    private SharePreferenceUtils sharePreferenceUtils;
    private AudioManager audioManager;
    private int battery;
    private boolean isOnThisRingerMode;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        battery = getBatteryLevel(context);

        // Each ringer mode maps to its own stored switch; any other mode value counts as disabled,
        // which blocks the flash.
        int ringerMode = audioManager.getRingerMode();
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                isOnThisRingerMode = sharePreferenceUtils.isNormalMode();
                break;
            case AudioManager.RINGER_MODE_SILENT:
                isOnThisRingerMode = sharePreferenceUtils.isSilentMode();
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                isOnThisRingerMode = sharePreferenceUtils.isVibrateMode();
                break;
            default:
                isOnThisRingerMode = false;
        }
        if (sharePreferenceUtils.isFlashOnOff()) {

            if (sharePreferenceUtils.isSMS()) {
                // Flash for SMS is activated
                if (battery > sharePreferenceUtils.getBattery()) {
                    // Battery level higher than the minimum
                    if (isOnThisRingerMode) {
                        // This ringer mode is activated
                        if (!sharePreferenceUtils.isDNDOnOff() ||
                                (sharePreferenceUtils.isDNDOnOff() && !isTimeNowDND())){
                            // DND is off or currently DND not activated
                            flashManager = FlashManager.getInstance(context, sharePreferenceUtils.getSMSOnLength(),
                                    sharePreferenceUtils.getSMSOffLength(), sharePreferenceUtils.getTimes(), isOnThisRingerMode);
                            // Flashing runs on a new thread so onReceive returns without waiting
                            // for the on/off cycles.
                            new Thread(flashManager).start();
                        }

                    }
                }
            }
        }
    }

    /**
     * registerReceiver with a null receiver returns the sticky battery intent without registering
     * anything. The level is scaled to a percentage and truncated, so level 37 on scale 50 gives
     * 74; a missing extra gives 50.
     */
    public int getBatteryLevel(Context context) {
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level == -1 || scale == -1)
        {
            return 50;
        }
        return (int)(((float)level / scale) * 100.0f);
    }

    /**
     * Encodes the time of day as hour times 100 plus minute, so 21:05 gives 2105, matching the
     * stored DND times.
     */
    public int getTimeNow() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
    }

    /**
     * Both ends of the window are inclusive. When start exceeds stop the window wraps past
     * midnight: start 2200 and stop 700 make 2330 and 630 true but 1200 false. Equal bounds match
     * only that exact minute.
     */
    private boolean isTimeNowDND() {
        int startTime = sharePreferenceUtils.getDNDStartTime();
        int stopTime = sharePreferenceUtils.getDNDStopTime();
        int now = getTimeNow();
        if (startTime < stopTime) {
            return now <= stopTime && now >= startTime;
        } else if (startTime > stopTime) {
            return now >= startTime || now <= stopTime;
        } else {
            return now == startTime;
        }
    }
}
