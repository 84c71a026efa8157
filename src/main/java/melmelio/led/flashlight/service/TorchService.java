package melmelio.led.flashlight.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import melmelio.led.flashlight.Actibity.MainActivity;
import melmelio.led.flashlight.R;
import melmelio.led.flashlight.bus.BusProvider;
import melmelio.led.flashlight.bus.PersistenceChangeEvent;
import melmelio.led.flashlight.bus.ShutdownEvent;
import melmelio.led.flashlight.bus.ToggleRequestEvent2;
import melmelio.led.flashlight.core.CameraTorch;
import melmelio.led.flashlight.core.Torch;

/**
 * Drives the torch on requests from the bus: mode 0 SOS, 1 steady, 2..10 strobe. With persistence
 * on and the light lit it runs in the foreground (ghost mode), so it outlives MainActivity.
 * MainActivity produces ToggleRequestEvent2, so registering here delivers the current state.
 */
public class TorchService extends Service {

    /**
     * The id under which startForeground posts the notification.
     */
    private static final int NOTIFICATION_ID = 2001;
    private static final String CHANNEL_ID = "torchServiceChannel";

    // ... --- ... in morse units; on and off lengths alternate, starting with on
    private static final int[] SOS_PATTERN = {1, 1, 1, 1, 1, 3, 3, 1, 3, 1, 3, 3, 1, 1, 1, 1, 1, 7};
    private static final int SOS_UNIT_MS = 200;

    private final Bus mBus = BusProvider.getBus();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Torch mTorch; // null once the light can't be used
    private boolean mLit; // switched on, steady or blinking
    private boolean mPersistence;
    private int mMode = 1;
    private int mStep;

    // One step of the blink pattern: lights or darkens, then posts itself for the step's length
    private final Runnable mBlinker = new Runnable() {
        @Override
        public void run() {
            // Even steps light and odd steps darken.
            boolean on = mStep % 2 == 0;
            // strobe: mode n blinks n - 1 times a second, so the labels 1..9 are the blinks per second
            long duration = mMode == 0 ? SOS_PATTERN[mStep] * SOS_UNIT_MS : 500 / (mMode - 1);
            // Strobe steps wrap at 18 too. Because 18 is even, the on/off alternation is
            // unchanged.
            mStep = (mStep + 1) % SOS_PATTERN.length;
            // A failed switch ends the loop, since shutDown has already run.
            if (switchTorch(on)) mHandler.postDelayed(this, duration);
        }
    };

    /**
     * On Android O and later, getRunningServices lists only the caller's own services, which
     * covers this app's classes. Returns false when the service is not running.
     */
    public static boolean isServiceRunningInForeground(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return service.foreground;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mTorch = new CameraTorch(this);
        try {
            mTorch.init();
        } catch (IllegalStateException e) {
            mTorch = null;
            shutDown(R.string.error_flash_unavailable1);
        }
        // Registered after init, so the state produced by MainActivity arrives with mTorch already
        // set or null.
        mBus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starts without extras keep the persistence already known
        mPersistence = intent.getBooleanExtra("persistence", mPersistence);
        // auto_on lights the torch at start without waiting for a bus request. Mode defaults to
        // steady.
        if (intent.getBooleanExtra("auto_on", false)) {
            setLight(true, intent.getIntExtra("mode", 1));
        }
        updateForeground();
        // If the process is killed, the system does not recreate the service until it is started
        // again.
        return START_NOT_STICKY;
    }

    @Subscribe
    public void onToggleRequest(ToggleRequestEvent2 event) {
        mPersistence = event.getPersistence();
        setLight(event.getRequestedState(), event.getModeCode());
    }

    @Subscribe
    public void onPersistenceChange(PersistenceChangeEvent event) {
        mPersistence = event.getState();
        updateForeground();
    }

    private void setLight(boolean on, int mode) {
        if (mTorch == null) return;
        // An earlier blink loop always stops first, so two loops never run at once.
        mHandler.removeCallbacks(mBlinker);
        mLit = on;
        mMode = mode;
        // Any other mode, including 11 and up, gives a steady light.
        if (on && (mode == 0 || (mode >= 2 && mode <= 10))) {
            // Every blink start begins at step 0, an on step.
            mStep = 0;
            mBlinker.run();
        } else {
            // steady light (mode 1, or -1 before anything was selected), or off
            switchTorch(on);
        }
        updateForeground();
    }

    private boolean switchTorch(boolean on) {
        try {
            mTorch.toggle(on);
            return true;
        } catch (IllegalStateException e) {
            // Cleared before shutDown, so later requests stop at setLight's null check.
            mTorch = null;
            shutDown(R.string.camera_busy_message);
            return false;
        }
    }

    // Tells MainActivity the light can't be used (it shows the message and closes) and stops
    private void shutDown(int messageRes) {
        // Stops the blink loop, so no queued step uses the torch after this.
        mHandler.removeCallbacks(mBlinker);
        mLit = false;
        mBus.post(new ShutdownEvent(getString(messageRes)));
        stopSelf();
    }

    private void updateForeground() {
        // Foreground only while both are true. Turning the light or persistence off removes the
        // notification.
        if (mPersistence && mLit) {
            startForeground(NOTIFICATION_ID, buildNotification());
        } else {
            stopForeground(true);
        }
    }

    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name, so this can run on
            // every build.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.torch_channel_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Request code 0 and the same intent each time, so the same PendingIntent is reused with
        // its extras updated.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_led_on)
                .setContentTitle(getString(R.string.torch_notification_title))
                .setContentText(getString(R.string.torch_notification_text))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Blinking stops before teardown, so no queued step relights the torch.
        mHandler.removeCallbacks(mBlinker);
        if (mTorch != null) mTorch.tearDown(); // turns the light off
        mBus.unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
