/*
 * Robolectric tests that walk the app's opening screens. The launcher activity is resolved from
 * the package's launch intent. After each tap the test reads the intent it started and builds that
 * screen from it. Every feature screen reached from Home_activity is checked for a key view and
 * then torn down. A second test reads rows of the app lists on the start and home screens and
 * checks that a tap starts an ACTION_VIEW intent for the row's link. Preference singletons and the
 * clap flag are reset first, and the accelerometer listener is stopped last, since these statics
 * outlive one test.
 */
package melmelio.led.flashlight.Splash.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import melmelio.led.flashlight.Actibity.First_Activity;
import melmelio.led.flashlight.Actibity.Home_activity;
import melmelio.led.flashlight.Actibity.MainActivity;
import melmelio.led.flashlight.ClapFlash.AccelerometerManager;
import melmelio.led.flashlight.ClapFlash.MainAccelerometer;
import melmelio.led.flashlight.ClapFlash.Service_page;
import melmelio.led.flashlight.R;
import melmelio.led.flashlight.Splash.TokanData.Glob;
import melmelio.led.flashlight.ccasms.FlashOnSmS;
import melmelio.led.flashlight.ccasms.Flash_on_call_activity;
import melmelio.led.flashlight.ccasms.SharePreferenceUtils;
import melmelio.led.flashlight.ccasms.SharePreferenceUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start screen, First_Activity, the hub and the app lists. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Before
    public void setUp() {
        // Robolectric makes a fresh application for each test, so the cached preference singletons
        // are cleared to keep one left by an earlier test from carrying over.
        SharePreferenceUtils.sharePreferenceUtils = null;
        SharePreferenceUtils2.sharePreferenceUtils2 = null;
        Service_page.clap_service_running = 0;
    }

    @After
    public void tearDown() {
        AccelerometerManager.stopListening();
    }

    // Tapping on just navigates, no ad screen follows
    @Test
    public void startLeadsThroughHomeToEveryFeatureScreen() throws Exception {
        // The launcher class is not named here: it is read from the launch intent and loaded by
        // name, so the test follows whatever the manifest marks as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity start = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        Activity first = open(start, R.id.start, First_Activity.class).get();
        // Tapping start also finishes the start screen.
        assertTrue(start.isFinishing());
        Activity home = open(first, R.id.second, Home_activity.class).get();
        // Null here means the tap on First_Activity started Home_activity and nothing after it.
        assertNull(shadowOf(first).getNextStartedActivity());

        // Each feature screen is opened from the same home activity; check destroys it before the
        // next tap.
        check(open(home, R.id.bttn_torch, MainActivity.class), R.id.funbtn);
        check(open(home, R.id.bttn_call, Flash_on_call_activity.class), R.id.rlCallOnOff);
        check(open(home, R.id.bttn_sms, FlashOnSmS.class), R.id.rlSMSOnOff);
        check(open(home, R.id.bttn_clap, Service_page.class), R.id.clap_switch);
        check(open(home, R.id.bttn_shake, MainAccelerometer.class), R.id.setting);

        // Back from First_Activity starts SecondStart_Activity again and finishes itself, and the
        // new screen shows its start button.
        first.onBackPressed();
        Intent again = shadowOf(first).getNextStartedActivity();
        assertEquals(SecondStart_Activity.class.getName(), again.getComponent().getClassName());
        assertTrue(first.isFinishing());
        assertTrue(Robolectric.buildActivity(SecondStart_Activity.class, again).setup().get()
                .findViewById(R.id.start).isShown());
    }

    // Both lists show their rows' names, and a tap opens the row's link
    @Test
    public void appListRowsOpenTheirLinks() {
        Activity start = Robolectric.buildActivity(SecondStart_Activity.class).setup().get();
        // Row 0 of the start screen's list carries the app's own name and link.
        tapRow(start, 0, R.id.txtname, Glob.app_name, Glob.app_link);

        Activity home = Robolectric.buildActivity(Home_activity.class).setup().get();
        // On the home screen row 1 is read, named developer_apps and linking to acc_link.
        tapRow(home, 1, R.id.txt_explore_app_name, home.getString(R.string.developer_apps), Glob.acc_link);
    }

    private static void tapRow(Activity screen, int position, int nameId, String name, String link) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.app_list);
        // A holder exists only for a row that has been laid out; setup has run layout, and a
        // position that is not bound gives null here and fails the test.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(name, ((TextView) row.findViewById(nameId)).getText().toString());
        row.performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        // A row tap should start a view intent whose data string is exactly the link.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
    }

    // taps the view and builds the screen that the tap started
    private static ActivityController<? extends Activity> open(Activity from, int viewId, Class<? extends Activity> screen) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // The started class is checked before building, so a wrong target fails here with its name
        // rather than later.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    // the screen shows its layout; then it is closed, so it leaves no listener behind
    private static void check(ActivityController<? extends Activity> screen, int viewId) {
        // isShown needs the view and every ancestor to be visible and attached, so this fails if
        // the screen shows another layout or hides the view.
        assertTrue(screen.get().findViewById(viewId).isShown());
        screen.pause().stop().destroy();
    }
}
