/*
 * Drives the per-app notification setting end to end under Robolectric: Home opens the SMS screen,
 * whose app-setting row starts ManageAppActivity, and the list there is loaded by an AsyncTask
 * that the test runs by hand on a paused executor. Row taps are checked by opening the list again
 * from the same intent and reading the count and the checkbox drawables. Notifications are then
 * handed straight to NotificationListener to see which ones make the torch blink. The second test
 * checks which settings screen the activate row starts when only the accessibility settings intent
 * resolves.
 */
package melmelio.led.flashlight.ccasms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import melmelio.led.flashlight.R;

/** The chosen apps are saved, and their notifications flash. */
@RunWith(RobolectricTestRunner.class)
public class ManageAppActivityTest extends FlashTestBase {
    /**
     * Holds AsyncTask work until runAll() is called, so the app list loads only when openAppList
     * lets it.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Test
    public void chosenAppsAreSavedAndTheirNotificationsFlash() throws Exception {
        // Set before any screen opens so the list's loading task is queued on background.
        ShadowPausedAsyncTask.overrideExecutor(background);
        installLauncherApp("com.example.alpha", "Alpha");
        installLauncherApp("com.example.beta", "Beta");
        installLauncherApp("com.example.gamma", "Gamma");
        FlashOnSmS sms = openFromHome(R.id.bttn_sms, FlashOnSmS.class);
        sms.findViewById(R.id.rlAppSetting).performClick();
        // The intent is kept so the list can be opened a second time, as a new activity, to read
        // back what the taps saved.
        Intent started = shadowOf(sms).getNextStartedActivity();

        ListView list = openAppList(started);
        tapRow(list, "Alpha");
        tapRow(list, "Beta");
        // A new ManageAppActivity is built here, so the count of 2 and the ticks must come from
        // what the taps stored.
        list = openAppList(started);
        assertEquals("2", ((TextView) list.getRootView().findViewById(R.id.tvCount)).getText().toString());
        assertEquals(R.drawable.ic_check_box_white_24dp, checkBox(list, "Alpha"));
        assertEquals(R.drawable.ic_check_box_white_24dp, checkBox(list, "Beta"));
        assertEquals(R.drawable.ic_check_box_outline_blank_white_24dp, checkBox(list, "Gamma"));

        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        listener.onNotificationPosted(notification("com.example.gamma"));
        // Gamma was not chosen; no switch-on within 300 ms counts as no flash.
        assertFalse("another app's notification does not flash", torchOnAfter(0, 300));
        listener.onNotificationPosted(notification("com.example.beta"));
        // Beta was chosen; countFlashes waits for the blink thread to end, and since nothing
        // flashed before, the whole run should switch the torch on three times.
        assertEquals(3, countFlashes());
    }

    // a device without the notification access screen opens the accessibility settings instead
    @Test
    public void activatingWithoutTheNotificationAccessScreenOpensAccessibility() {
        ShadowPausedAsyncTask.overrideExecutor(background);
        FlashOnSmS sms = openFromHome(R.id.bttn_sms, FlashOnSmS.class);
        sms.findViewById(R.id.rlAppSetting).performClick();
        ListView list = openAppList(shadowOf(sms).getNextStartedActivity());
        ResolveInfo accessibility = new ResolveInfo();
        accessibility.activityInfo = new ActivityInfo();
        accessibility.activityInfo.packageName = "com.android.settings";
        accessibility.activityInfo.name = "com.android.settings.AccessibilitySettings";
        // Only the accessibility settings intent resolves; with checkActivities(true), starting an
        // intent that resolves to nothing fails, so the notification access screen counts as
        // absent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), accessibility);
        shadowOf(app).checkActivities(true);
        list.getRootView().findViewById(R.id.manage_app_active_container).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf((Activity) list.getContext()).getNextStartedActivity().getAction());
    }

    /**
     * Installs the package and adds a MAIN/LAUNCHER entry for it, so it appears in launcher
     * queries under label.
     */
    private void installLauncherApp(String packageName, String label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = packageInfo.applicationInfo;
        launcher.nonLocalizedLabel = label;
        Intent main = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher);
    }

    /** Starts the app list and lets its loading task run. */
    private ListView openAppList(Intent started) {
        ManageAppActivity screen = Robolectric.buildActivity(ManageAppActivity.class, started).setup().get();
        // Runs the queued loading task, then idles the main looper so its result reaches the list.
        background.runAll();
        ShadowLooper.idleMainLooper();
        return screen.findViewById(R.id.manage_app_listview);
    }

    /**
     * Builds each row through the adapter and matches its shown name; fails the test if no row has
     * label.
     */
    private static int position(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(((TextView) row.findViewById(R.id.row_app_layout_tv_name)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(label + " is not listed");
    }

    private static void tapRow(ListView list, String label) {
        int i = position(list, label);
        // Goes through the list's item click listener with the row view, its position and an id
        // equal to the position.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static int checkBox(ListView list, String label) {
        View row = list.getAdapter().getView(position(list, label), null, list);
        ImageView checkBox = row.findViewById(R.id.row_app_layout_iv_cb);
        // The resource id the drawable was created from tells a checked row from an unchecked one.
        return shadowOf(checkBox.getDrawable()).getCreatedFromResId();
    }

    /**
     * A notification from packageName with id 1, no tag, for the current user; it is given to the
     * listener directly rather than posted through the system.
     */
    private StatusBarNotification notification(String packageName) {
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                new Notification(), Process.myUserHandle(), null, 0L);
    }
}
