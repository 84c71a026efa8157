/*
 * Runs the main torch screen. It reads preferences and starts TorchService, then turns the switch
 * and the mode wheel into ToggleRequestEvent2 posts on the shared Otto bus, each carrying the
 * on/off state, the persistence flag and a mode of position % 11. Switching on also starts a
 * circular countdown and, for intervals of at most 60 minutes, a wake-up alarm aimed at
 * AutoOffAlarmReceiver; a registered broadcast receiver switches the torch off again. Call order
 * matters: onCreate builds the views and timer, onStart may start the service with auto-on,
 * onResume registers the bus, listeners and receivers, and onPause and onStop release them. The
 * selected position and the time of the last switch-on are kept in shared preferences between
 * sessions.
 */
package melmelio.led.flashlight.Actibity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import melmelio.led.flashlight.R;
import melmelio.led.flashlight.bus.BusProvider;
import melmelio.led.flashlight.bus.PersistenceChangeEvent;
import melmelio.led.flashlight.bus.ShutdownEvent;
import melmelio.led.flashlight.bus.ToggleRequestEvent2;
import melmelio.led.flashlight.service.TorchService;
import melmelio.led.flashlight.util.PermissionUtils;
import melmelio.led.flashlight.util.PrefsUtil;
import melmelio.led.flashlight.util.ScreenUtils;

import io.github.krtkush.lineartimer.LinearTimer;
import io.github.krtkush.lineartimer.LinearTimerStates;
import io.github.krtkush.lineartimer.LinearTimerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the preference, permission and timer callbacks itself, so all of them act on the same
 * fields: switchEnabled, persist, LAST_SELECTED_POS and mLinearTimer.
 */
public class MainActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener,
        ActivityCompat.OnRequestPermissionsResultCallback, LinearTimer.TimerListener {


    Button funbtn;
    private boolean stopOnStartAutoON = false; //skips auto-on once when coming back from settings or the screen activity

    /**
     * True when persistence is on and less than the auto-off interval has passed since 'last_on'.
     * onCreate sets it and rebuildTimer clears it. While true, onStart switches the torch back on
     * and startOffTimer keeps the earlier 'last_on' time.
     */
    private boolean OLD_TIMER_NOT_ENDED = false;

    /**
     * Replaced by rebuildTimer after each reset or completed run, because startOffTimer only
     * starts a timer that is in the INITIALIZED state.
     */
    private LinearTimer mLinearTimer;
    private LinearTimerView linearTimerView;
    private TextView offTimeTv ;//off after time indicator, starts when torch is toggled on
    public SwitchCompat switchButton; //for turning torch on and off
    public Vibrator vibe; //vibrates on toggle and on mode selection
    private Button sttngsButton;

    public boolean persist; //even when activity isn't visile save turn on state


    private String LOG_TAG = "MAIN_ACTIVITY";

    /**
     * Probes the camera by opening and then at once releasing it. Camera.open throws a
     * RuntimeException while another client holds the camera, and that case is reported as in use.
     * A null result, meaning no back-facing camera, counts as not in use.
     */
    public boolean isCameraInUse() {
        try {
            Camera camera = Camera.open();
            if (camera != null) {
                camera.release();
                return false;
            }
        } catch (RuntimeException e) {
            return true;
        }
        return false;
    }

    /**
     * Runs after onCreate and again on every return to the screen, so the auto-on decision is made
     * here rather than in onCreate.
     */
    @Override
    public void onStart() {
        super.onStart();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Unregistered in onStop, so preference changes are heard only while the activity is
        // started.
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Only checked below Android M. A busy camera is ignored while TorchService runs in the
        // foreground. The dialog cannot be dismissed without OK, and OK closes the activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && isCameraInUse() && !TorchService.isServiceRunningInForeground(this, TorchService.class)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

            builder.setTitle(getString(R.string.camera_busy_title));
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.camera_busy_message));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    finish();
                }
            });

            builder.show();
        } else if (PermissionUtils.hasCameraPermissions(this)) {

            // Read here so the mode sent to the service is the one onResume later scrolls to.
            LAST_SELECTED_POS = getPosFromPrefs();
            final Intent intent = new Intent(this, TorchService.class);
            // The skip flag is used up at once, so only the first start after returning from
            // settings or the screen activity passes over auto-on.
            if (stopOnStartAutoON) stopOnStartAutoON = false;
            else if (autoOn) {
                intent.putExtra("auto_on", true);
                intent.putExtra("mode", LAST_SELECTED_POS % 11);//the mode is always LAST_SELECTED_POS % 11, not LAST_SELECTED_POS itself
                // switchEnabled must be set before setChecked. The checked-change listener is
                // attached only in onResume, so setChecked here triggers no toggle; onResume then
                // calls processPermissionResults, which runs onToggleClicked with switchEnabled
                // already true.
                switchEnabled = true;
                switchButton.setChecked(true);
            } else if (OLD_TIMER_NOT_ENDED) {
                intent.putExtra("auto_on", true);
                intent.putExtra("mode", LAST_SELECTED_POS % 11);
                switchEnabled = true;
                switchButton.setChecked(true);
            }

            // Persistence is sent on every start, with or without the auto_on and mode extras.
            intent.putExtra("persistence", persist);
            startService(intent);
        }


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs after layout, when the settings button has a measured width. The timer circle's
        // radius becomes half that width in dp; in onCreate the width would still be 0.
        linearTimerView.setCircleRadiusInDp((int) ScreenUtils.convertPixelsToDp(sttngsButton.getWidth() / 2, this));


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // The interstitial must be built before loadAdmobAd, which dereferences
        // mInterstitialAdMob.
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();




        // An 'sttngs_back' extra sets the one-time skip of auto-on that onStart reads.
        if (getIntent().getBooleanExtra("sttngs_back", false)) {
            stopOnStartAutoON = true;
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A zero 'first_start' marks the first launch. The current time is stored, so this branch
        // runs only once per install.
        if (prefs.getLong("first_start", 0) == 0) {
            prefs.edit().putLong("first_start", System.currentTimeMillis()).apply();

            getPurchasedProducts();
        }

        // These defaults hold until the keys are written: auto-on, persistence and vibration
        // feedback are on, and the timeout is 5 minutes.
        autoOn = prefs.getBoolean("auto_on", true);
        persist = prefs.getBoolean("persistence", true);
        vibro = prefs.getBoolean("vibro_fback", true);
        sound = PrefsUtil.getSoundOnOffPref(this);
        offIntervalInMinutes = prefs.getInt("off_tout", 5);
        // The tick player exists only when sound is on, and onToggleClicked uses it only under the
        // same flag.
        if (sound) mediaPlayer = MediaPlayer.create(this, R.raw.sound_tick);

        final View rootView = findViewById(R.id.backroundLay);
        rootView.setBackgroundResource(PrefsUtil.getPaletteResource(this));

        //no flash on this device, fall back to the screen light
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            Intent intent = new Intent(MainActivity.this, ScreenActivity.class);
            startActivity(intent);
            // finish does not return, so the rest of onCreate still runs for the closing activity.
            finish();
        }


        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); // for vibrating

        ledIcon = findViewById(R.id.led_image);
        switchButton = findViewById(R.id.switcher);
        batLevelLay = findViewById(R.id.bat_lvl_lay);
        batLevelTv = findViewById(R.id.bat_lvl_tv);
        offTimeTv = findViewById(R.id.off_timer_tv);
        batLevelImg = findViewById(R.id.bat_lvl_img);
        // Hidden at first. onToggleClicked and the switch's touch listener then show it only while
        // the torch is on.
        batLevelLay.setVisibility(View.INVISIBLE);
        linearTimerView = findViewById(R.id.linearTimer);


        //time passed since the torch was last switched on
        long deff = System.currentTimeMillis() - prefs.getLong("last_on", 0);
        // When "last_on" is 0 (never switched on, or reset), deff is the whole current time in
        // milliseconds and this is false; without persistence the torch went off when the screen
        // was left, so no countdown goes on either. The interval is computed in int milliseconds,
        // so it stays correct only while the minutes are below about 35,791.
        OLD_TIMER_NOT_ENDED = persist && deff < offIntervalInMinutes*60*1000;//converting minutes to millisec


        //Initialising linearTimerView (UI that represents time)
        if (persist && (deff < offIntervalInMinutes*60*1000) ) {

            //continue the unfinished countdown from the previous session
            mLinearTimer = new LinearTimer.Builder().linearTimerView(linearTimerView)
                    .duration(offIntervalInMinutes*60*1000 - deff)
                    .preFillAngle(360 * deff / (offIntervalInMinutes*60*1000))
                    .timerListener(this).getCountUpdate(3, 1000).build();
        } else { mLinearTimer = new LinearTimer.Builder().linearTimerView(linearTimerView)
                .duration(offIntervalInMinutes*60*1000)
                .timerListener(this).getCountUpdate(3, 1000).build();
        }

        // ACTION_MOVE hides the battery layout while the switch is being dragged. ACTION_UP shows
        // it again only if the torch is on. Returning false lets the switch still handle the
        // touch.
        switchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        batLevelLay.setVisibility(switchEnabled ? View.VISIBLE : View.INVISIBLE);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        batLevelLay.setVisibility(View.INVISIBLE);
                        break;
                }
                return false;
            }
        });


        // getSampleList supplies eleven labels, so any position modulo 11 is an index into them.
        mSnappingRecyclerView = findViewById(android.R.id.list);
        mSnappingRecyclerView.enableViewScaling(false);//view scale means that reduce size of not selcted view
        mSnappingRecyclerView.setAdapter(new SampleAdapter(getSampleList()));
        mSnappingRecyclerView.setOnViewSelectedListener(new SnappingRecyclerView.OnViewSelectedListener() {
            @Override
            public void onSelected(View view, int position) {
                if (vibro) vibe.vibrate(25); //vibrate on focus change

                if (LAST_SELECTED_POS != position) {
                    // findViewByPosition returns null when the old item is off screen; such a view
                    // is not restyled here.
                    View v = mSnappingRecyclerView.getLayoutManager().findViewByPosition(LAST_SELECTED_POS);
                    if (v != null) {
                        ((TextView) v.findViewById(R.id.item_tview)).setTextColor(ContextCompat.getColor(MainActivity.this, R.color.text_lght));
                        v.findViewById(R.id.circle_view).setBackgroundResource(R.drawable.rectangle1);
                    }
                }
                TextView tv = view.findViewById(R.id.item_tview);
                LAST_SELECTED_POS = position;
                tv.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.green_highlight));
                view.findViewById(R.id.circle_view).setBackgroundResource(R.drawable.rectangle2);
                onToggleClicked();

            }
        });
        mSnappingRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only positions above 0 lose their highlight when a drag starts, so -1 (nothing
                // selected) and 0 are passed over. The position is remembered so the idle branch
                // can restore the highlight.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && LAST_SELECTED_POS > 0) {
                    prev_LAST_SELECTED_POS = LAST_SELECTED_POS ;
                    View v = mSnappingRecyclerView.getLayoutManager().findViewByPosition(LAST_SELECTED_POS);
                    if (v != null) {
                        ((TextView) v.findViewById(R.id.item_tview)).setTextColor(ContextCompat.getColor(MainActivity.this, R.color.text_lght));
                        v.findViewById(R.id.circle_view).setBackgroundResource(R.drawable.rectangle1);
                    }
                }
                // If the scroll settles with no new selection, LAST_SELECTED_POS still equals the
                // remembered value and the highlight comes back. Before the first drag,
                // prev_LAST_SELECTED_POS is -2, which no position equals.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && prev_LAST_SELECTED_POS == LAST_SELECTED_POS ) {
                    View v = mSnappingRecyclerView.getLayoutManager().findViewByPosition(LAST_SELECTED_POS);
                    if (v != null) {
                        ((TextView) v.findViewById(R.id.item_tview)).setTextColor(ContextCompat.getColor(MainActivity.this, R.color.green_highlight));
                        v.findViewById(R.id.circle_view).setBackgroundResource(R.drawable.rectangle2);
                    }
                }

            }
        });

        findViewById(R.id.bttn_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the service and posts an off request before leaving, so the screen light
                // takes the place of the torch.
                stopService(new Intent(MainActivity.this, TorchService.class));
                bus.post(new ToggleRequestEvent2(false, persist, LAST_SELECTED_POS % 11));
                Intent intent = new Intent(MainActivity.this, ScreenActivity.class);
                // The skip is set here: the result for request 111 arrives only after onStart
                // (onRestart, onStart, onActivityResult, onResume), too late for the way back.
                stopOnStartAutoON = true;
                startActivityForResult(intent,111);
                overridePendingTransition(0, 0);
                // Shown only if an interstitial has finished loading.
                showAdmobInterstitial();

            }
        });

        sttngsButton = findViewById(R.id.bttn_sttngs);
        sttngsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going to settings shuts everything down. The service is stopped and off is
                // posted, the countdown and the alarm are cancelled, and this activity finishes
                // before SttngsActivity starts.
                stopService(new Intent(MainActivity.this, TorchService.class));
                try { bus.post(new ToggleRequestEvent2(false, persist, LAST_SELECTED_POS % 11)); } catch (Exception e) { e.printStackTrace(); }

                resetOffTimer();
                abortCancelAlarm();
                finish();
                startActivity(new Intent(MainActivity.this, SttngsActivity.class));
                overridePendingTransition(0, 0);
                showAdmobInterstitial();


            }
        });

        funbtn = findViewById(R.id.funbtn);
        funbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Fun5 without stopping the service. onStop will still stop it unless the
                // torch is on and persistence is set.
                startActivity(new Intent(MainActivity.this, Fun5.class));
                showAdmobInterstitial();


            }
        });

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 111 is the screen activity. Its button has already set the one-time skip
        // of auto-on, because this result comes after onStart.
        if (resultCode == RESULT_OK && requestCode == 111) {
            getIntent().putExtra("screen_back",true);
        }
    }

    public void getPurchasedProducts() {
        String salt =
                "miibiJanbGKQHKIg9W0baqefaaocaq8amiibcGkcaqeaN68o99sy6PwBz00zwMFSh/tEDAvmBe9ZAw/xhcyzmH4dXNRB3S27SqtCI5JW+33vxKfEbpxuxKxAZ8tlBN18oHPNd7+8UtbeZkjcb5HQp2a+z5g3PnsL12uxascj7ZH+dBb8yxy5ai0++1/ZR8aOYEY5oKTx/7CXHdYw8IfUdRbdv3icygY+gvgq1zuZNTPpMiFexwPJDP5IhZDqNh+yRy9kA1uDZHJywHqYvW3H2xZ0Z9b2wm7sR4N/2IOzmwT7Em9hpGeuHqBKh8zHQZK/4Z8CygIT+X4RZdODyn/QRVMbwWuEi8nGCfm7qf5bWnWtK1MG6wZJ4OYJqSm1K+j0xqidaqab";

        byte[] bytes = salt.getBytes();

        //swap the case of every ASCII letter
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] >= 'A' && bytes[i] <= 'Z'){
                bytes[i] = (byte) (bytes[i] - ('A' - 'a'));
            } else if (bytes[i] >= 'a' && bytes[i] <= 'z') {
                bytes[i] = (byte) (bytes[i] + ('A' - 'a'));
            }

        }
    }

    /**
     * Position 0 is SOS and positions 1 to 10 are the digits 0 to 9. The eleven labels match the
     * modulo 11 used for modes.
     */
    private List<String> getSampleList() {
        List<String> mutableList = new ArrayList<>();
        mutableList.add("SOS");
        for (int i = 0; i <= 9; i++) mutableList.add( "" + i);
        return mutableList;
    }

    private void scroll2pos(int pos) {
        // Uses the same -100 pixel offset as the first-resume scroll in onResume.
        if (mSnappingRecyclerView != null) mSnappingRecyclerView.getLinearLayoutManager().scrollToPositionWithOffset(pos, -100);
    }

    /**
     * FLAG_NO_CREATE returns null when no matching alarm intent exists. A second switch-on
     * therefore keeps the first alarm's deadline instead of rescheduling it. With the default 5
     * minutes, the alarm is set for now + 300,000 ms.
     */
    public void setCancelAlarm() {
        //alarm is only set if offIntervalInMinutes is at most an hour
        if (offIntervalInMinutes <= 60) {
            final Intent intent = new Intent(this, AutoOffAlarmReceiver.class);
            if (PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_NO_CREATE) == null) {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                if (alarmManager != null) {

                    // Picks the most exact call each API level offers. setExactAndAllowWhileIdle
                    // also fires while the device is in Doze.
                    if (currentapiVersion < Build.VERSION_CODES.KITKAT) {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + offIntervalInMinutes * 60 * 1000, pendingIntent);
                    } else if (currentapiVersion < Build.VERSION_CODES.M){
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + offIntervalInMinutes * 60 * 1000, pendingIntent);
                    } else {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + offIntervalInMinutes * 60 * 1000, pendingIntent);
                    }
                }
            }
        }
    }

    /**
     * getBroadcast with flags 0 returns the matching PendingIntent, or makes one. Cancelling the
     * PendingIntent as well as the alarm lets setCancelAlarm's FLAG_NO_CREATE check find none next
     * time. Over 60 minutes no alarm was set, so nothing is done.
     */
    public void abortCancelAlarm() {
        if (offIntervalInMinutes <= 60) {
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AutoOffAlarmReceiver.class), 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    private int getPosFromPrefs() {
        return prefs.getInt("svd_pos", 2817);//default lands on mode 1 (2817 % 11)
    }

    /**
     * Saves the raw position. onDestroy may later overwrite it with the reduced form, and both
     * values give the same mode.
     */
    private void savePosInPrefs() {
        if (LAST_SELECTED_POS != -1) prefs.edit().putInt("svd_pos", LAST_SELECTED_POS).apply();
    }

    @Override//also called on screen rotate
    public void onDestroy() {
        super.onDestroy();
        // Adding 2816 keeps the mode unchanged, because 2816 is 256 × 11 and the mode is read back
        // as position % 11. For example, position 14 is mode 3 and is saved as 3 + 2816 = 2819,
        // and 2819 % 11 is 3 again. This store runs after onPause has already saved the raw
        // position, so this value is the one that wins.
        // -1 means nothing has been selected yet, and it is never written to prefs.
        if (LAST_SELECTED_POS != -1) prefs.edit().putInt("svd_pos", LAST_SELECTED_POS % 11 + 2816).apply();
        // The timeout receiver is registered once in onResume and kept until here.
        if (offFlashAfterTmoutReceiver != null) unregisterReceiver(offFlashAfterTmoutReceiver);
        if (mediaPlayer != null) mediaPlayer.release();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Undoes onResume. The listener is detached so that setChecked calls made while paused, such
     * as onStart's auto-on, trigger no toggle. The bus and the battery receiver registered there
     * are released.
     */
    @Override
    public void onPause() {
        super.onPause();

        switchButton.setOnCheckedChangeListener(null);
        bus.unregister(this);
        savePosInPrefs();
        if (batteryLevelReceiver != null) unregisterReceiver(batteryLevelReceiver);

    }

    /**
     * The service outlives the screen only when the torch is on and persistence is set; otherwise
     * it is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        if (!switchEnabled || !persist) {
            stopService(new Intent(this, TorchService.class));
        }
    }

    /**
     * Only auto-on and persistence are followed live. A persistence change is also posted, so bus
     * subscribers learn of it. The false fallback applies only if the key has been removed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, final String prefName) {
        if (prefName.equals("auto_on")) {
            autoOn = prefs.getBoolean(prefName, false);
        } else if (prefName.equals("persistence")) {
            persist = prefs.getBoolean(prefName, false);
            bus.post(new PersistenceChangeEvent(persist));
        }
    }


    /**
     * Turns the flags from onRequestPermissionsResult into switch state. A denial with no
     * rationale allowed offers the app's settings page, any denial unchecks the switch, and a
     * grant checks it. onToggleClicked runs in every case, including from onResume when no result
     * is pending. The flags are then cleared, so each result is handled once.
     */
    private void processPermissionResults() {
        if (cameraPermissionDenied
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setTitle(R.string.permissions);
            builder.setMessage(R.string.content_camera_permission_denied);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    final String packageName = getPackageName();

                    startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)));
                }
            });
            builder.show();
            switchEnabled = false;
            switchButton.setChecked(switchEnabled);
        } else if (cameraPermissionDenied) {
            switchEnabled = false;
            switchButton.setChecked(switchEnabled);
        } else if (cameraPermissionGranted) {
            switchEnabled = true;
            switchButton.setChecked(switchEnabled);
        }
        onToggleClicked();
        cameraPermissionDenied = false;
        cameraPermissionGranted = false;
    }

    private boolean cameraPermissionDenied;
    private boolean cameraPermissionGranted;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 is the camera request; other codes go to the superclass. An empty
        // grantResults, as from an interrupted request, counts as denied.
        if (requestCode == 0) {
            int permissionState = (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ?
                    PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (permissionState == PackageManager.PERMISSION_DENIED) {
                cameraPermissionDenied = true;
                cameraPermissionGranted = false;
            } else {
                cameraPermissionDenied = false;
                cameraPermissionGranted = true;
            }
            processPermissionResults();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private ImageView ledIcon;
    public LinearLayout batLevelLay;
    public TextView batLevelTv;
    public ImageView batLevelImg;
    private BroadcastReceiver batteryLevelReceiver;
private MediaPlayer mediaPlayer;
    /**
     * Applies switchEnabled everywhere at once: the icon, vibration, tick sound, battery layout,
     * keep-screen-on flag, service, countdown, alarm and a toggle event with mode position % 11.
     * Without camera permission, an on state takes the off branch.
     */
    public void onToggleClicked() {
        /*
        when switch to toggle switchEnabled, toggles torch on/off
        */

        ledIcon.setImageResource(switchEnabled ? R.drawable.ic_led_on : R.drawable.ic_led_off);
        if (vibro) vibe.vibrate(25);
        if (sound ){
            try {
                // A tick that is still playing is stopped and its player recreated. A stopped
                // MediaPlayer cannot start again without being prepared, and create returns a
                // prepared one.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.sound_tick);
                }
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        batLevelLay.setVisibility(switchEnabled ? View.VISIBLE : View.INVISIBLE);
        if (switchEnabled && PermissionUtils.hasCameraPermissions(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            startService(new Intent(this, TorchService.class));
            startOffTimer();
            setCancelAlarm();
            try { bus.post(new ToggleRequestEvent2(true, persist, LAST_SELECTED_POS % 11)); } catch (Exception e) { e.printStackTrace(); }
        } else {
            resetOffTimer();
            abortCancelAlarm();

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            try { bus.post(new ToggleRequestEvent2(false, persist, LAST_SELECTED_POS % 11)); } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so the subscriber and the producer below
     * act only while the activity is resumed.
     */
    public final Bus bus = BusProvider.getBus();

    /**
     * Shows the error carried by the event, then closes the screen.
     */
    @Subscribe
    public void onShutdownEvent(ShutdownEvent event) {
        Toast.makeText(this, event.getError(), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Otto calls this producer when a ToggleRequestEvent2 subscriber registers while this activity
     * is registered, handing that subscriber the current state. setProduced marks the event as
     * coming from the producer rather than a user action.
     */
    @Produce
    public ToggleRequestEvent2 produceToggleRequestEvent() {
        int CURR_MODE = LAST_SELECTED_POS == -1 ? 1 /* default mode when nothing is selected yet */
                : LAST_SELECTED_POS % 11;
        ToggleRequestEvent2 ev = new ToggleRequestEvent2(switchEnabled, persist, CURR_MODE);
        ev.setProduced(true);
        return ev;
    }

    private int offIntervalInMinutes = 5; //auto-off timeout in minutes, above 60 means no auto-off
    /**
     * Clears 'last_on' and the resume flag, then builds a new full-length timer. This is how the
     * timer gets back to the INITIALIZED state that startOffTimer needs.
     */
    private void rebuildTimer() {
        prefs.edit().putLong("last_on", 0).apply();  OLD_TIMER_NOT_ENDED = false;
        mLinearTimer = new LinearTimer.Builder().linearTimerView(linearTimerView)
                .duration(offIntervalInMinutes*60*1000).timerListener(this).getCountUpdate(3, 1000).build();

    }

    /**
     * Formats the milliseconds given by the timer as mm:ss. For example, 125,000 ms gives mins 2
     * and secs 125 − 120 = 5, shown as 02:05.
     */
    @Override
    public void timerTick(long tickUp) {
        Log.i("Time left",String.valueOf(tickUp));
        int mins = (int) TimeUnit.MILLISECONDS.toMinutes(tickUp);
        long secs = TimeUnit.MILLISECONDS.toSeconds(tickUp);
        secs = mins > 0 ? secs - mins*60 : secs; //seconds within the current minute
        offTimeTv.setText(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(tickUp),
                secs));
    }

    /**
     * A reset coming from resetOffTimer leads to a new timer, so the next switch-on starts a full
     * countdown.
     */
    @Override
    public void onTimerReset() {
        rebuildTimer();
    }

    /**
     * After a full run, the timer is rebuilt here too. Turning the torch off is left to the
     * broadcast receiver registered in onResume.
     */
    @Override
    public void animationComplete() {
        rebuildTimer();
    }

    /**
     * Over 60 minutes, no countdown runs and ∞ is shown. Otherwise a timer starts only from
     * INITIALIZED, so repeated toggles, such as mode changes while the torch is on, leave a
     * running countdown alone.
     */
    private void startOffTimer() {
        if (offIntervalInMinutes > 60) {
            offTimeTv.setText("∞");

        }
        else if (mLinearTimer.getState() == LinearTimerStates.INITIALIZED) {
            try {
                mLinearTimer.startTimer();

                // A fresh countdown records its start time. A resumed one keeps the earlier time,
                // so the next session's remainder is still measured from the first switch-on.
                if (!OLD_TIMER_NOT_ENDED) prefs.edit().putLong("last_on", System.currentTimeMillis()).apply();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only an ACTIVE timer is paused and reset. Setting 'last_on' to 0 then tells onCreate that no
     * countdown is left to resume.
     */
    public void resetOffTimer() {
        if (offIntervalInMinutes <= 60) {
            if (mLinearTimer != null && mLinearTimer.getState() == LinearTimerStates.ACTIVE) {

                try {
                    mLinearTimer.pauseTimer();
                    mLinearTimer.resetTimer();
                    prefs.edit().putLong("last_on", 0).apply();

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

        } else {
            offTimeTv.setText("∞");

        }
    }

    public SharedPreferences prefs;
    private boolean autoOn ;
    private boolean sound ;
    public boolean vibro;
    public SnappingRecyclerView mSnappingRecyclerView;
    public int LAST_SELECTED_POS = -1; //selected mode position, used for toggle commands
    public int prev_LAST_SELECTED_POS = -2; //position that was selected when the last drag started
    /**
     * False until the first onResume, so the saved position is scrolled to once per activity
     * instance.
     */
    private boolean onCreateSUCCESS = false;
    /**
     * The on/off state everything else follows. It is set by the switch listener, by permission
     * results, by the timeout receiver and by onStart's auto-on.
     */
    public boolean switchEnabled;
    private BroadcastReceiver offFlashAfterTmoutReceiver;

    /**
     * Registers the bus first, so the producer and subscribers work. Pending permission results
     * are then settled, applying switchEnabled through onToggleClicked, before the switch listener
     * is attached, so setChecked there triggers nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        try { bus.register(this);} catch (Exception e) { e.printStackTrace(); }
        processPermissionResults();


        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchCompat, boolean switchEnabled) {
                // Without permission, turning the switch on requests it and leaves switchEnabled
                // unchanged; the answer arrives in onRequestPermissionsResult. Turning the switch
                // off with permission marks the intent with 'show_ad'.
                if (PermissionUtils.hasCameraPermissions(MainActivity.this)) {
                    MainActivity.this.switchEnabled = switchEnabled;
                    if (!MainActivity.this.switchEnabled ) getIntent().putExtra("show_ad", true);
                    onToggleClicked();
                } else {
                    if (switchEnabled) PermissionUtils.requestCameraPermission(MainActivity.this);
                }
            }
        });

        // The timeout is read again on each resume, and the receiver below depends on it.
        offIntervalInMinutes = prefs.getInt("off_tout", 5);

        // Registered once and kept until onDestroy, so a screen that is away still hears it.
        if (offIntervalInMinutes <= 60 && offFlashAfterTmoutReceiver == null) {
            offFlashAfterTmoutReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent intent) {

                    switchEnabled = false; //AlarmReceived, flashOff
                    switchButton.setChecked(switchEnabled);
                    onToggleClicked();
                }
            };

            //turns the torch off when the auto-off broadcast arrives
            registerReceiver(offFlashAfterTmoutReceiver, new IntentFilter("melmelio.led.flashlight.updatebroadcast"));
        }

        // Made anew on each resume and released in onPause.
        batteryLevelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // For example, level 42 on a scale of 100 gives 42%, shown with the bat50 image
                // because it is above 20 and not above 50. If both extras are missing, -1 / -1
                // gives 100%.
                float percentage = level / (float) scale;
                percentage *= 100;
                batLevelTv.setText(String.format("%d", (long) percentage) + "%");
                //bat level img setting percentage
                if (percentage > 85) {
                    batLevelImg.setImageResource(R.mipmap.bat100);// setting an image property
                } else if (percentage > 50) {
                    batLevelImg.setImageResource(R.mipmap.bat80);
                } else if (percentage > 20) {
                    batLevelImg.setImageResource(R.mipmap.bat50);
                } else {
                    batLevelImg.setImageResource(R.mipmap.bat_min);
                }
            }


        };

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level arrives as soon as
        // the receiver is registered.
        registerReceiver(batteryLevelReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        //scroll to the saved position only on the first resume
        if (!onCreateSUCCESS) {
            LinearLayoutManager llm = (LinearLayoutManager) mSnappingRecyclerView.getLayoutManager();
            // Uses the saved value, either raw from onPause or reduced from onDestroy; both point
            // at the same mode.
            llm.scrollToPositionWithOffset(getPosFromPrefs(), -100);
        }
        onCreateSUCCESS = true;
    }

    private InterstitialAd mInterstitialAdMob;

    /**
     * Only builds the interstitial and sets its listener; loading happens in loadAdmobAd.
     */
    private InterstitialAd showAdmobFullAd() {

        InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }          // Code to be executed when an ad finishes loading.
            @Override
            public void onAdOpened() { }          // Code to be executed when the ad is displayed.
            @Override
            public void onAdClosed() { loadAdmobAd(); }     // load the next ad once this one is closed
        });
        return mInterstitialAd;
    }

    private void loadAdmobAd() {
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    /**
     * If no ad has finished loading, the action goes ahead without one.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


}
