/*
 * Names the shared preferences file and the key holding the saved app list.
 */
package melmelio.led.flashlight.ccasms;

public class SharePreferenceConstant {
    public final static String KEY_DATA = "data1";
    public final static String KEY_APPS_LIST = "apps_list";
}
