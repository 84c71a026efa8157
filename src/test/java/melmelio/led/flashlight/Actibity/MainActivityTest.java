/*
 * Each test starts from setUp's fake flash camera and granted permission, opens MainActivity
 * through open, and then plays Android's part by hand. runServices turns the app's start and stop
 * requests into a live TorchService, idle advances the main looper's clock, and alarms fire only
 * when a test sends their PendingIntent. The flash is judged through FlashWatcher, which the
 * camera service calls back as the torch changes, and through the screen's views. Every activity
 * built is kept in screens and the service in service, so tearDown can close whatever a test left
 * open.
 */
package melmelio.led.flashlight.Actibity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melmelio.led.flashlight.R;
import melmelio.led.flashlight.service.TorchService;

/**
 * The torch screen as a user meets it: MainActivity opened as Home_activity opens it,
 * on a device with a camera flash and the camera permission granted. The services and screens
 * the app starts are run here as Android would run them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Registered in setUp as a torch callback; its on flag and on-times are the tests' only view
     * of the torch itself.
     */
    private final FlashWatcher flash = new FlashWatcher();
    /**
     * Every activity controller built here, closed in tearDown whatever lifecycle state the test
     * left it in.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private CameraManager cameraManager;
    private ActivityController<MainActivity> main;
    /**
     * The running TorchService, or null while Android would have none; only runServices and
     * tearDown change it.
     */
    private ServiceController<TorchService> service;
    /**
     * Raised by one for each delivered start intent, as Android numbers starts.
     */
    private int startId;
    /**
     * Counts media players that played to their end; set up in settingsTakeEffectWhenComingBack.
     */
    private int ticks;

    @Before
    public void setUp() {
        // Without this feature the torch screen hands over to the screen light, as
        // withoutAFlashTheScreenLightOpensInstead shows.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        cameraManager = app.getSystemService(CameraManager.class);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // Camera id 0 with a flash unit is the one torch on this device;
        // aFlashThatCannotBeUsedIsReportedAndTheScreenCloses removes it.
        shadowOf(cameraManager).addCamera("0", characteristics);
        // Callbacks go through the main looper, so the watcher sees a change only once idle lets
        // that looper run.
        cameraManager.registerTorchCallback(flash, new Handler(Looper.getMainLooper()));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Closing the screens and the service takes them off the shared bus
        for (ActivityController<?> screen : screens) screen.close();
        if (service != null) service.destroy();
    }

    @Test
    public void theSwitchLightsAndDarkensTheFlash() {
        // Sent sticky before the screen opens, so a receiver registered afterwards still gets it;
        // level 45 of scale 100 reads as 45%.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
        MainActivity activity = openTorchScreen();
        // auto-on is on for a new user: the torch lights as the screen opens
        assertTrue(activity.switchButton.isChecked());
        assertTrue(flash.on);
        assertEquals("45%", text(activity, R.id.bat_lvl_tv));

        idle(1000);
        activity.switchButton.performClick();
        // The click vibrates at once, before any service has run.
        assertTrue(shadowOf(activity.vibe).isVibrating());
        // The click only asks for a service start or stop; the flash changes once runServices
        // delivers it.
        runServices();
        assertFalse(flash.on);
        assertEquals(R.drawable.ic_led_off, ledIcon(activity));
        // The battery row hides while the light is off and shows again once it is lit.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bat_lvl_lay).getVisibility());

        activity.switchButton.performClick();
        runServices();
        assertTrue(flash.on);
        assertEquals(R.drawable.ic_led_on, ledIcon(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bat_lvl_lay).getVisibility());
    }

    @Test
    public void pickingAModeChangesWhatTheFlashDoes() {
        // a new install starts on position 2817, "0": a steady light
        MainActivity activity = openTorchScreen();

        // 2816 is 256 × 11, so it leaves remainder 0 and shows SOS; 2817 leaves 1 and shows "0",
        // and remainder r shows r − 1.
        assertEquals("SOS", pick(activity, 2816));
        // watch drops the lighting already on when the window opened, here the steady light, so
        // the SOS pattern of short and long flashes appears as these eight lengths.
        assertEquals(Arrays.asList(200L, 200L, 600L, 600L, 600L, 200L, 200L, 200L), watch(6800));

        assertEquals("0", pick(activity, 2817));
        // A steady light never goes out, so no lighting ends within the window.
        assertEquals(0, watch(3000).size());
        assertTrue(flash.on);

        assertEquals("5", pick(activity, 2822));
        // At least three lightings of exactly 100 ms must finish within the second.
        assertBlinks(100, watch(1000));
    }

    @Test
    public void theModeIsThePositionModulo11AndStrobesQuickenWithTheNumber() {
        MainActivity activity = openTorchScreen();
        assertEquals("1", pick(activity, 2818));
        assertBlinks(500, watch(4000));
        // 2826 leaves remainder 10 and shows "9", the fastest here at 55 ms; 2818 above leaves 2
        // for "1" at 500 ms.
        assertEquals("9", pick(activity, 2826));
        assertBlinks(55, watch(1000));
        // the list goes on past 9 with SOS again
        assertEquals("SOS", pick(activity, 2827));
        // One 600 ms lighting tells SOS apart from the strobes, which light for 500 ms or less
        // here.
        assertTrue(watch(6800).contains(600L));

        // the picked mode is kept for the next start, which lights it (auto-on)
        main.close();
        openTorchScreen();
        assertTrue(watch(6800).contains(600L));
    }

    @Test
    public void theAlarmTurnsTheFlashAndTheSwitchOff() throws Exception {
        // Read before opening, so it bounds the alarm's time from below; assertFiveMinutesAfter
        // bounds it from above with the clock afterwards.
        long opened = System.currentTimeMillis();
        MainActivity activity = openTorchScreen();
        // The default interval of five minutes shows as 05:00 as soon as the screen opens.
        assertEquals("05:00", text(activity, R.id.off_timer_tv));
        // getNextScheduledAlarm takes the alarm off the shadow's list; the object keeps its
        // PendingIntent for firing later.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        assertFiveMinutesAfter(opened, alarm);

        // idle moves the clock past the interval, but the shadow alarm manager fires nothing
        // itself, so the test sends the alarm by hand below.
        idle(5 * 60_000);
        assertEquals("00:00", text(activity, R.id.off_timer_tv));
        alarm.operation.send();
        runServices();
        assertFalse(flash.on);
        // The alarm turns the switch off as well as the flash.
        assertFalse(activity.switchButton.isChecked());
        assertEquals(R.drawable.ic_led_off, ledIcon(activity));
    }

    @Test
    public void theAlarmReachesTheTorchScreenWhileItIsAway() throws Exception {
        MainActivity activity = openTorchScreen();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        // the home key: ghost mode keeps the light on
        main.pause().stop();
        runServices();
        idle(5 * 60_000);
        // Fired while the screen is stopped, the alarm still reaches its switch and icon.
        alarm.operation.send();
        runServices();
        assertFalse(flash.on);
        assertFalse(activity.switchButton.isChecked());
        assertEquals(R.drawable.ic_led_off, ledIcon(activity));

        // back again, auto-on lights it with a new alarm that turns it off at the interval
        main.restart().resume();
        runServices();
        assertTrue(flash.on);
        // Relighting scheduled a new alarm; the old one was already taken off the list above.
        alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        idle(5 * 60_000);
        alarm.operation.send();
        runServices();
        assertFalse(flash.on);
        assertFalse(activity.switchButton.isChecked());
    }

    @Test
    public void anAlarmThatFiredAfterTheScreenClosedDoesNotBlockTheNext() throws Exception {
        openTorchScreen();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        // the back key closes the torch screen; ghost mode keeps the light on
        main.close();
        runServices();
        idle(5 * 60_000);
        alarm.operation.send();
        runServices();
        assertFalse(flash.on);

        openTorchScreen();
        assertTrue(flash.on);
        // The reopened screen must schedule its own alarm even though the earlier one has already
        // fired.
        alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        assertNotNull(alarm);
        alarm.operation.send();
        runServices();
        assertFalse(flash.on);
    }

    @Test
    public void theCountdownShowsMinutesAndSeconds() {
        MainActivity activity = openTorchScreen();
        idle(61_000);
        // 61 s into the 300 s interval leaves 239 s, which is 3 min 59 s.
        assertEquals("03:59", text(activity, R.id.off_timer_tv));
        idle(234_000);
        // 295 s have now passed, so 5 s remain.
        assertEquals("00:05", text(activity, R.id.off_timer_tv));
    }

    @Test
    public void switchingOnSetsOneAlarmAndSwitchingOffCancelsIt() {
        MainActivity activity = openTorchScreen();
        ShadowAlarmManager alarms = shadowOf(alarmManager());
        // peek leaves the alarm on the shadow's list, so the list can be counted below and the
        // same object compared.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        idle(60_000);
        // a new mode applies the toggle again: the alarm is not set anew, it keeps its time
        pick(activity, 2818);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // A second alarm would make the count 2, and a replaced one would fail assertSame.
        assertSame(alarm, alarms.peekNextScheduledAlarm());

        activity.switchButton.performClick();
        // Switching off cancels the pending alarm and empties the list.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Taken before the click that sets the new alarm, as the lower bound.
        long switchedOn = System.currentTimeMillis();
        activity.switchButton.performClick();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertFiveMinutesAfter(switchedOn, alarms.peekNextScheduledAlarm());
    }

    @Test
    public void ghostModeKeepsTheLightOnAfterLeaving() {
        openTorchScreen();
        main.pause().stop();
        runServices();
        idle(60_000);
        assertTrue(flash.on);
        assertNotNull(service);
        // Ghost mode moves the service to the foreground with its notification attached.
        assertTrue(shadowOf(service.get()).isLastForegroundNotificationAttached());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.torch_notification_title),
                notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void withoutGhostModeLeavingTurnsTheLightOff() {
        // The persistence key set to false turns ghost mode off; commit writes at once, before the
        // screen opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("persistence", false).commit();
        openTorchScreen();
        assertTrue(flash.on);
        // The light is on, but without ghost mode the service has not gone to the foreground.
        assertNull(shadowOf(service.get()).getLastForegroundNotification());

        main.pause().stop();
        runServices();
        // runServices saw a stop request and dropped the service.
        assertNull(service);
        assertFalse(flash.on);
    }

    @Test
    public void theScreenLightOpensClosesAndItsReturnSkipsAutoOnOnce() {
        MainActivity activity = openTorchScreen();
        activity.switchButton.performClick();
        runServices();
        assertFalse(flash.on);

        activity.findViewById(R.id.bttn_screen).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScreenActivity.class.getName(), started.intent.getComponent().getClassName());
        // Request code 111 is the code under which the torch screen gets the screen light's result
        // back.
        assertEquals(111, started.requestCode);
        // Android pauses the old screen, then creates and resumes the new one, and only then stops
        // the old one; the same order is kept here.
        main.pause();
        ActivityController<ScreenActivity> screen = Robolectric.buildActivity(ScreenActivity.class, started.intent).setup();
        screens.add(screen);
        main.stop();
        runServices();

        // This broadcast closes the screen light; idle(0) delivers it to the registered receiver.
        app.sendBroadcast(new Intent("melmelio.led.flashlight.closescreen"));
        idle(0);
        assertTrue(screen.get().isFinishing());

        // back on the torch screen in Android's order: onRestart, onStart, onActivityResult, onResume
        main.restart();
        // The screen light's own result code is handed back, as Android would deliver it.
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen.get()).getResultCode(), null);
        main.resume();
        screen.close();
        runServices();
        // Coming back from the screen light skips auto-on, so the switch and the flash stay off.
        assertFalse(activity.switchButton.isChecked());
        assertFalse(flash.on);

        // only once: the next start lights the torch again
        main.pause().stop();
        runServices();
        main.restart().resume();
        runServices();
        assertTrue(activity.switchButton.isChecked());
        assertTrue(flash.on);
    }

    @Test
    public void withoutAFlashTheScreenLightOpensInstead() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        // Only create() is run, since the screen is already finishing once onCreate returns.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).create();
        // Kept in screens so tearDown still destroys it.
        screens.add(main);
        assertTrue(main.get().isFinishing());
        assertEquals(ScreenActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsTakeEffectWhenComingBack() {
        // every sound plays for 100 ms; the ticks played to their end are counted
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Each new player gets a completion listener, so ticks counts the sounds heard in full.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> player.setOnCompletionListener(mp -> ticks++));
        SttngsActivity settings = openSettings(openTorchScreen());
        assertFalse(flash.on);
        // The four taps turn auto-on, ghost mode and vibration off and the sound on; the sound tap
        // plays one tick.
        settings.findViewById(R.id.sttng_auto_on).performClick();
        settings.findViewById(R.id.sttng_ghost).performClick();
        settings.findViewById(R.id.sttng_vibro).performClick();
        settings.findViewById(R.id.cb_sound).performClick();
        idle(100);
        assertEquals(1, ticks);
        // the two link rows open their pages
        tap(settings, R.string.fb_page);
        tap(settings, R.string.other_app);
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
        AlertDialog interval = openDialog(settings, R.string.auto_off_title);
        ((SeekBar) interval.findViewById(R.id.tmout_seekbar)).setProgress(0);
        interval.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("Switch off after 1 minutes", text(settings, R.id.offtimer_dscrptn));
        ListView palettes = openDialog(settings, R.string.palette_title).getListView();
        // The palette item at position 2, id 2, is the one that puts the carbone drawable behind
        // the torch screen.
        palettes.performItemClick(palettes.getChildAt(2), 2, 2);
        idle(0);

        // The torch screen is built anew from the intent that settings started, so everything it
        // shows comes from the changed settings.
        MainActivity activity = backFromSettings(settings);
        assertEquals(R.drawable.carbone,
                shadowOf(activity.findViewById(R.id.backroundLay).getBackground()).getCreatedFromResId());
        assertFalse(activity.switchButton.isChecked());
        assertFalse(flash.on);
        idle(1000);
        int ticksBefore = ticks;
        activity.switchButton.performClick();
        runServices();
        // 100 ms lets the tick played by the switch run to its end.
        idle(100);
        assertTrue(flash.on);
        // Sound on adds one tick, vibration off keeps the vibrator still, and the 1-minute
        // interval counts down from 01:00.
        assertEquals(ticksBefore + 1, ticks);
        assertFalse(shadowOf(activity.vibe).isVibrating());
        assertEquals("01:00", text(activity, R.id.off_timer_tv));
        // ghost mode off: leaving turns the light off
        main.pause().stop();
        runServices();
        assertFalse(flash.on);

        // auto-on off: the torch screen opened afresh, once the last countdown is over, stays dark
        idle(60_000);
        main.close();
        activity = openTorchScreen();
        assertFalse(activity.switchButton.isChecked());
        assertFalse(flash.on);
    }

    @Test
    public void sixtyOneMinutesMeansNever() {
        SttngsActivity settings = openSettings(openTorchScreen());
        AlertDialog interval = openDialog(settings, R.string.auto_off_title);
        ((SeekBar) interval.findViewById(R.id.tmout_seekbar)).setProgress(60);
        assertEquals("∞", ((TextView) interval.findViewById(R.id.tv_custom_tmout)).getText().toString());
        interval.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("Switch off after ∞ minutes", text(settings, R.id.offtimer_dscrptn));

        MainActivity activity = backFromSettings(settings);
        activity.switchButton.performClick();
        runServices();
        assertTrue(flash.on);
        assertEquals("∞", text(activity, R.id.off_timer_tv));
        // With ∞ no alarm is scheduled at all, so nothing will turn the light off.
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
    }

    @Test
    public void withCameraPermissionDeniedTheSwitchStaysOff() {
        // Denied before the screen opens, so the tap asks the system instead of lighting.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity activity = openTorchScreen();
        activity.switchButton.performClick();
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertFalse(activity.switchButton.isChecked());
        assertFalse(flash.on);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // asked again and granted, the switch lights the flash
        ShadowDialog.getLatestDialog().dismiss();
        activity.switchButton.performClick();
        // The shadow grant comes first, so any permission check made while handling the answer
        // sees it granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(activity.switchButton.isChecked());
        assertTrue(flash.on);
        assertEquals(0, watch(1000).size());
        // nothing was picked: the next start lights the steady light again
        main.close();
        openTorchScreen();
        assertTrue(flash.on);
        assertEquals(0, watch(1000).size());
    }

    @Test
    public void aFlashThatCannotBeUsedIsReportedAndTheScreenCloses() {
        // Without camera 0 no flash can be found, so the screen shows the unavailable-flash toast
        // and finishes.
        shadowOf(cameraManager).removeCamera("0");
        MainActivity activity = openTorchScreen();
        assertEquals(app.getString(R.string.error_flash_unavailable1), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    // Opens the torch screen as Home_activity does, with a plain intent
    private MainActivity openTorchScreen() {
        return open(new Intent(app, MainActivity.class));
    }

    private MainActivity open(Intent intent) {
        // setup() runs create, start and resume; runServices then starts the service the screen
        // asked for.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        screens.add(main);
        runServices();
        return main.get();
    }

    /**
     * Does what Android does with the services the app stopped and started since the last call:
     * a stop destroys TorchService, a start creates it when it isn't running and delivers the intent.
     */
    private void runServices() {
        // idle(0) first runs what the app has posted, so every start and stop it means to make is
        // queued.
        idle(0);
        Intent intent;
        // Stops are handled before starts, so a stop followed by a start since the last call
        // leaves a fresh service.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            assertEquals(TorchService.class.getName(), intent.getComponent().getClassName());
            if (service != null) service.destroy();
            service = null;
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(TorchService.class.getName(), intent.getComponent().getClassName());
            // A start on a running service only delivers the intent again, as Android does; create
            // runs once.
            if (service == null) service = Robolectric.buildService(TorchService.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // idle(0) again runs the work the service posted while starting.
        idle(0);
    }

    // Flings the mode list so that the item at position stops in the middle; returns its label
    private String pick(MainActivity activity, int position) {
        SnappingRecyclerView list = activity.mSnappingRecyclerView;
        View first = list.getChildAt(0);
        int width = first.getWidth();
        // Moves the item's centre to the list's centre: count whole item widths from the first
        // visible child's position, add its left edge and half a width, and subtract half the
        // list. For example, first visible at 2815 with left −20, width 100 and a list 500 wide,
        // picking 2817 gives 200 − 20 + 50 − 250 = −20.
        list.smoothScrollBy((position - list.getChildAdapterPosition(first)) * width
                + first.getLeft() + width / 2 - list.getWidth() / 2, 0);
        do {
            // Steps the looper 10 ms at a time until the fling and any snap have settled.
            idle(10);
        } while (list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE);
        runServices();
        // findViewByPosition finds the item because it now sits on screen; the green text marks it
        // as the selected mode.
        TextView picked = list.getLayoutManager().findViewByPosition(position).findViewById(R.id.item_tview);
        assertEquals(app.getColor(R.color.green_highlight), picked.getCurrentTextColor());
        return picked.getText().toString();
    }

    // How long each lighting lasted in the next millis; one already lit at the start is left out
    private List<Long> watch(long millis) {
        flash.onTimes.clear();
        boolean litBefore = flash.on;
        idle(millis);
        List<Long> onTimes = new ArrayList<>(flash.onTimes);
        // The first recorded lighting began before the window, so its length is not its own; a
        // lighting still on at the end is never recorded, since FlashWatcher adds a length only
        // when the light goes out.
        if (litBefore && !onTimes.isEmpty()) onTimes.remove(0);
        return onTimes;
    }

    // The alarm goes off 5 minutes (the default interval) after it was set, since the given time
    // (the app reads the wall clock)
    private static void assertFiveMinutesAfter(long since, ShadowAlarmManager.ScheduledAlarm alarm) {
        // The lower bound uses the time before the alarm was set and the upper bound the time now,
        // so any trigger between those two five-minute marks passes.
        assertTrue(alarm.triggerAtTime >= since + 5 * 60_000);
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 5 * 60_000);
    }

    private static void assertBlinks(long millis, List<Long> onTimes) {
        // Fewer than three lightings would prove no rhythm; the list serves as the failure
        // message.
        assertTrue(onTimes.toString(), onTimes.size() >= 3);
        for (long onTime : onTimes) assertEquals(onTimes.toString(), millis, onTime);
    }

    // The system's permission dialog: the screen pauses, gets the answer and resumes
    private void answerPermission(MainActivity activity, int result) {
        main.pause();
        // The answer comes with request code 0, the code PermissionUtils asks with.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{result});
        main.resume();
        runServices();
    }

    private SttngsActivity openSettings(MainActivity activity) {
        // The settings button finishes the torch screen; closing it and running services does what
        // Android does before settings appears.
        activity.findViewById(R.id.bttn_sttngs).performClick();
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        main.close();
        runServices();
        ActivityController<SttngsActivity> settings = Robolectric.buildActivity(SttngsActivity.class, intent).setup();
        screens.add(settings);
        return settings.get();
    }

    private MainActivity backFromSettings(SttngsActivity settings) {
        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
        // The back button starts the torch screen anew, and open builds it from that intent.
        return open(shadowOf(settings).getNextStartedActivity());
    }

    // Taps the row showing the text
    private static void tap(Activity activity, int textRes) {
        // Searches from the window's decor view, so any row on the screen counts.
        findText(activity.getWindow().getDecorView(), activity.getString(textRes)).performClick();
        idle(0);
    }

    private static AlertDialog openDialog(Activity activity, int textRes) {
        tap(activity, textRes);
        // The tapped row shows a dialog, taken as the latest one Robolectric recorded.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static View findText(View view, String text) {
        // Depth-first, returns the first TextView whose text matches exactly, or null when none in
        // the tree does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int ledIcon(MainActivity activity) {
        // Gives the drawable resource id the LED image was created from, to tell the on and off
        // icons apart.
        return shadowOf(((ImageView) activity.findViewById(R.id.led_image)).getDrawable()).getCreatedFromResId();
    }

    private AlarmManager alarmManager() {
        return app.getSystemService(AlarmManager.class);
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs each task due by then;
        // idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The flash as the camera reports it: lit or not, and how long each lighting lasted. */
    private static class FlashWatcher extends CameraManager.TorchCallback {
        /**
         * on is the last reported state, onSince is when the torch last lit, and onTimes holds
         * each finished lighting's length in uptime milliseconds.
         */
        boolean on;
        long onSince;
        final List<Long> onTimes = new ArrayList<>();

        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
            long now = SystemClock.uptimeMillis();
            // Only changes count: a repeated report of the same state leaves onSince and onTimes
            // alone; cameraId is not checked, as setUp adds one camera.
            if (enabled && !on) onSince = now;
            if (!enabled && on) onTimes.add(now - onSince);
            on = enabled;
        }
    }
}
