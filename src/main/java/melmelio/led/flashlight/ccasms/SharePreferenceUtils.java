/*
 * Singleton over the KEY_DATA preferences file that gives typed access to the flash settings.
 * These cover the global and per-event switches, the per-ringer-mode switches, flash timings and
 * repeat count, minimum battery, the DND window and the saved app list. Each getter supplies its
 * own default when a key was never written, and every setter commits synchronously. The file and
 * keys are the same ones SharePreferenceUtils2 and ManageAppActivity use, so a key string changed
 * in one place alone would split a setting.
 */
package melmelio.led.flashlight.ccasms;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * <h><b>  This is a class use for store the app's flags to app's shared preferences.
 *
 **/

public class SharePreferenceUtils {

    public static SharePreferenceUtils sharePreferenceUtils;


    public Context context;

    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;

    private SharePreferenceUtils(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(SharePreferenceConstant.KEY_DATA, Context.MODE_MULTI_PROCESS);
        this.editor = sharedPreferences.edit();
    }

    /**
     * Creates the instance on first use with that call's context; later calls return the same
     * object and ignore their context argument.
     */
    public static SharePreferenceUtils getInstance(Context context) {
        if (sharePreferenceUtils == null) {
            sharePreferenceUtils = new SharePreferenceUtils(context);
        }
        return sharePreferenceUtils;
    }

    /**
     * Returns a new empty list when no list is stored, since ManageAppActivity writes null for an
     * empty selection; otherwise Gson builds the list from the saved JSON.
     */
    public ArrayList getAppList() {
        ArrayList<ApplicationInfo> applicationInfoArrayList = new ArrayList<>();
        final Type type = new TypeToken<ArrayList<ApplicationInfo>>() {
        }.getType();
        String strPackageName = sharedPreferences.getString(SharePreferenceConstant.KEY_APPS_LIST, null);
        if (strPackageName != null) {
            Gson gson = new Gson();
            applicationInfoArrayList = gson.fromJson(strPackageName, type);

        }
        return applicationInfoArrayList;
    }

    // For main activity, flash for all
    public void setFlashOnOff(boolean isFlashOnOff) {
        // commit writes synchronously before returning, as it does in every setter here.
        editor.putBoolean("flash_alert", isFlashOnOff);
        editor.commit();
    }

    public boolean isFlashOnOff() {
        // Defaults to true, so the global switch counts as on until it is first written.
        return sharedPreferences.getBoolean("flash_alert", true);
    }

    // For call activity
    public boolean isCall() {
        return sharedPreferences.getBoolean("call", true);
    }

    public void setCall(boolean call) {
        editor.putBoolean("call", call);
        editor.commit();
    }

    // For sms activity
    public boolean isSMS() {
        return sharedPreferences.getBoolean("sms", true);
    }

    // For three events
    public boolean isNormalMode() {
        // Same key string as SharePreferenceUtils2 uses, so both classes read and write one
        // setting.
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

    // For call settings
    public int getCallOnLength() {
        // Call on and off lengths default to 500 when unset.
        return sharedPreferences.getInt("call_on", 500);
    }

    public void setCallOnLength(int call) {
        editor.putInt("call_on", call);
        editor.commit();
    }

    public int getCallOffLength() {
        return sharedPreferences.getInt("call_off", 500);
    }

    public void setCallOffLength(int call) {
        editor.putInt("call_off", call);
        editor.commit();
    }

    // For sms settings
    public int getSMSOnLength() {
        // SMS on and off lengths default to 500 and, together with getTimes, are the values
        // SMSEvent hands to FlashManager.
        return sharedPreferences.getInt("sms_on", 500);
    }

    public int getSMSOffLength() {
        return sharedPreferences.getInt("sms_off", 500);
    }

    public int getTimes() {
        return sharedPreferences.getInt("times", 3);
    }

    // For general settings
    public int getBattery() {
        // The default of 0 works with SMSEvent's strict greater-than check, so any reading above 0
        // percent passes.
        return sharedPreferences.getInt("battery", 0);
    }

    public void setBattery(int battery) {
        editor.putInt("battery", battery);
        editor.commit();
    }

    // For DND
    public boolean isDNDOnOff() {
        // DND defaults to off, so the unset start and stop times of 0 are never consulted.
        return sharedPreferences.getBoolean("dnd", false);
    }

    public void setDNDOnOff(boolean isDNDOn) {
        editor.putBoolean("dnd", isDNDOn);
        editor.commit();
    }

    public int getDNDStartTime() {
        // Times are HHMM integers as compared by SMSEvent.isTimeNowDND, so 22:00 is stored as
        // 2200.
        return sharedPreferences.getInt("dnd_start", 0);
    }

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
