/*
 * Keeps app-wide settings, meaning the display name, web links, and a backend id and address, as
 * public static fields that any code reads without an instance. They are not final, so a
 * reassignment anywhere is seen by every later reader.
 */
package melmelio.led.flashlight.Splash.TokanData;

public class Glob {
    public static String app_name = "Super Bright Flashlight LED Flash Alert";
    public static String privacy_link = "https://privacy-policy.example/";
    public static String app_link = "https://play.google.com/store/apps/details?id=melmelio.led.flashlight";
    public static String acc_link = "https://play.google.com/store/apps/developer?id=Example+Studio";

    // id of this app at the backend service
    public static int appID = 0;
    public static String GSM_link = "http://backend.example/service/storeGCM/independence_day_2018";
}
