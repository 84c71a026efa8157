package melmelio.led.flashlight.ccasms;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * Flashes for a notification posted by an app chosen in ManageAppActivity, with the SMS pattern
 * and under the same conditions as an incoming SMS.
 */
public class NotificationListener extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Matching is by package name only, through ApplicationInfo.equals. Every notification the
        // chosen app posts, updates included, calls this.
        if (SharePreferenceUtils.getInstance(this).getAppList()
                .contains(new ApplicationInfo(sbn.getPackageName()))) {
            // SMSEvent checks every condition and starts the flash; it does not read the intent.
            new SMSEvent().onReceive(this, new Intent());
        }
    }
}
