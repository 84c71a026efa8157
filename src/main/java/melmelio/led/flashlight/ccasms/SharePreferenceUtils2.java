/*
 * Second singleton over the same KEY_DATA file and key strings as SharePreferenceUtils. It adds
 * the setters that class lacks for the SMS switch, the SMS on and off lengths and the repeat
 * count. Values written here are read back by SharePreferenceUtils and SMSEvent, so defaults and
 * key names must stay identical in both classes. Every setter commits synchronously.
 */
package melmelio.led.flashlight.ccasms;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <h><b>  This is a class use for store the app's flags to app's shared preferences.
 *
 **/

public class SharePreferenceUtils2 {

    /**
     * Separate from SharePreferenceUtils' instance; both open the file by the same name, so they
     * see the same stored values.
     */
    public static SharePreferenceUtils2 sharePreferenceUtils2;


    public Context context;

    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;

    private SharePreferenceUtils2(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(SharePreferenceConstant.KEY_DATA, Context.MODE_MULTI_PROCESS);
        this.editor = sharedPreferences.edit();
    }

    /**
     * Created on first call with that call's context; contexts passed to later calls are ignored.
     */
    public static SharePreferenceUtils2 getInstance(Context context) {
        if (sharePreferenceUtils2 == null) {
            sharePreferenceUtils2 = new SharePreferenceUtils2(context);
        }
        return sharePreferenceUtils2;
    }

    // For main activity, flash for all
    public void setFlashOnOff(boolean isFlashOnOff) {
        editor.putBoolean("flash_alert", isFlashOnOff);
        editor.commit();
    }

    public boolean isFlashOnOff() {
        return sharedPreferences.getBoolean("flash_alert", true);
    }

    // For call activity
    public void setCall(boolean call) {
        editor.putBoolean("call", call);
        editor.commit();
    }

    // For sms activity
    public boolean isSMS() {
        return sharedPreferences.getBoolean("sms", true);
    }

    /**
     * Written here and read by SharePreferenceUtils.isSMS when SMSEvent decides whether to flash;
     * reads default to true when unset.
     */
    public void setSMS(boolean sms) {
        editor.putBoolean("sms", sms);
        editor.commit();
    }

    // For three events
    public boolean isNormalMode() {
        return sharedPreferences.getBoolean("nomal", true);
    }

    public void setNormalMode(boolean nomal) {
        editor.putBoolean("nomal", nomal);
        editor.commit();
    }

    public boolean isVibrateMode() {
        return sharedPreferences.getBoolean("vibrate", true);
    }

    public void setVibrateMode(boolean vibrate) {
        editor.putBoolean("vibrate", vibrate);
        editor.commit();
    }

    public boolean isSilentMode() {
        return sharedPreferences.getBoolean("silent", true);
    }

    public void setSilentMode(boolean silent) {
        editor.putBoolean("silent", silent);
        editor.commit();
    }

    // For sms settings
    public int getSMSOnLength() {
        return sharedPreferences.getInt("sms_on", 500);
    }

    /**
     * These lengths reach FlashManager through SharePreferenceUtils.getSMSOnLength and
     * getSMSOffLength in SMSEvent.
     */
    public void setSMSOnLength(int sms) {
        editor.putInt("sms_on", sms);
        editor.commit();
    }

    public int getSMSOffLength() {
        return sharedPreferences.getInt("sms_off", 500);
    }

    public void setSMSOffLength(int sms) {
        editor.putInt("sms_off", sms);
        editor.commit();
    }

    public int getTimes() {
        return sharedPreferences.getInt("times", 3);
    }

    /**
     * Repeat count that SMSEvent passes to FlashManager; reads default to 3.
     */
    public void setTimes(int times) {
        editor.putInt("times", times);
        editor.commit();
    }

    // For general settings
    public int getBattery() {
        return sharedPreferences.getInt("battery", 0);
    }

    /**
     * Minimum battery percentage; SMSEvent flashes only when the current level is strictly higher,
     * so a setting of 20 blocks flashing at exactly 20.
     */
    public void setBattery(int battery) {
        editor.putInt("battery", battery);
        editor.commit();
    }

    // For DND
    public boolean isDNDOnOff() {
        return sharedPreferences.getBoolean("dnd", false);
    }

    public void setDNDOnOff(boolean isDNDOn) {
        editor.putBoolean("dnd", isDNDOn);
        editor.commit();
    }

    public int getDNDStartTime() {
        return sharedPreferences.getInt("dnd_start", 0);
    }

    /**
     * Stored as HHMM, such as 2200; a start later than the stop makes the DND window wrap past
     * midnight.
     */
    public void setDNDStartTime(int time) {
        editor.putInt("dnd_start", time);
        editor.commit();
    }

    public int getDNDStopTime() {
        return sharedPreferences.getInt("dnd_stop", 0);
    }

    public void setDNDStopTime(int time) {
        editor.putInt("dnd_stop", time);
        editor.commit();
    }
}
