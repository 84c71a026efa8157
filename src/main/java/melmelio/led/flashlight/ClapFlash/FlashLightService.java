/*
 * Runs as a sticky service that listens through a SoundMeter and flips the camera torch whenever
 * the sound is loud enough. onStartCommand creates the sensor and a screen-dim wake lock, opens
 * the camera, and through start() posts PollTask on a Handler bound to the main thread. PollTask
 * reads the amplitude every 300 ms, calls toggleTorch() when it exceeds mThreshold, and reposts
 * itself. The poll loop and the torch methods share the open Camera in camera and the torch state
 * in isFlashOn. When the shared clap flag equals 1 the service posts notification 1001 and goes
 * foreground; onDestroy releases the camera and stop() ends the loop and releases the wake lock.
 */
package melmelio.led.flashlight.ClapFlash;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import melmelio.led.flashlight.Actibity.Home_activity;
import melmelio.led.flashlight.R;

public class FlashLightService extends Service {
    /**
     * Opened lazily by getCamera() and kept until onDestroy; it stays null while the open keeps
     * failing.
     */
    private Camera camera;
    private Camera.Parameters parameters;
    private boolean hasFlash;
    /**
     * Set only after every camera call succeeds, so a failed switch leaves it as it was and the
     * next loud poll tries the same direction again.
     */
    private boolean isFlashOn = false;
    public SoundMeter mSensor;
    /**
     * Reset to 8 on each start command; PollTask acts only on readings strictly above it.
     */
    public int mThreshold;
    public Handler mHandler = new Handler();
    public Runnable mPollTask = new PollTask();
    private boolean mRunning = false;
    /**
     * Created once in onStartCommand and held from start() until stop(), which keeps the screen
     * dimly on while listening.
     */
    private PowerManager.WakeLock mWakeLock;
    private Runnable mSleepTask = new SleepTask();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void onDestroy() {
        super.onDestroy();
        mSensor.stop();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        // stop() removes the pending PollTask; without it the loop would keep polling after
        // destroy and, on M and later, reopen the camera just released above.
        stop();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void sendNotification(String CONTENT) {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        //  Creating notification
        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(FlashLightService.this, "exampleServiceChannel");
        } else {
            mBuilder = new NotificationCompat.Builder(FlashLightService.this);
        }

        // Creating a channel whose id already exists does not add a second one, so repeating this
        // on every call is harmless; both builders use this id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "exampleServiceChannel";
            NotificationChannel channel = new NotificationChannel(channelId, "Example Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        Intent mIntent = new Intent(FlashLightService.this,Home_activity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Pending intent that opens the home screen
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        getResources();
        // Set notification data
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(FlashLightService.this, "exampleServiceChannel");
        } else {
            mBuilder = new NotificationCompat.Builder(FlashLightService.this);
        }
        mBuilder.setContentIntent(pIntent)
                .setSmallIcon(R.drawable.ic_power_off1)
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentTitle("Flash Light On Clap")
                .setContentText(CONTENT);

        // Id 1001 is the one MainAccelerometer cancels and reposts, so both sides address one
        // notification; startForeground reuses it.
        mNotificationManager.notify(1001, mBuilder.build());

        // run as a foreground service
        FlashLightService.this.startForeground(1001, mBuilder.build());
    }

    /**
     * The first start command creates the SoundMeter and wake lock; later ones reuse them, and
     * start() replaces the posted poll task, so one 300 ms polling loop runs however often the
     * service is started.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        hasFlash = getApplicationContext().getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (mSensor == null) mSensor = new SoundMeter();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (mWakeLock == null) mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "NoiseAlert");
        getCamera();
        start();
        // This runs after start(), but PollTask first reads mThreshold 300 ms later on this same
        // thread, so the value 8 is already set by then.
        initializeApplicationConstants();
        // MainAccelerometer uses startForegroundService only when this flag is 1, and in that case
        // sendNotification calls startForeground, as Android O and later require.
        if (Service_page.clap_service_running == 1) {
            sendNotification("Flash On Clap Service is Turned On");
        }
        // mRunning starts false, so this second start() always runs on the first command; it
        // replaces the poll task that the first one posted.
        if (!mRunning) {
            mRunning = true;
            start();
        }


        // The system recreates the service after killing it, possibly with a null intent; the
        // intent is never read here, so that restart works.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Needs mSensor and mWakeLock from onStartCommand; SleepTask calls it as well.
     */
    public void start() {
        mSensor.start(FlashLightService.this);
        // Wake locks are reference counted by default, so this check keeps repeated start() calls
        // from stacking acquisitions that one release() would not undo.
        if(!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        // Start the polling loop, in place of one already posted
        mHandler.removeCallbacks(mPollTask);
        mHandler.postDelayed(mPollTask, 300);
    }

    /**
     * Only onDestroy calls this; it undoes start() and marks the service as not running.
     */
    private void stop() {
        if(mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // Remove all pending callbacks
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);

        // Let go of the microphone
        mSensor.stop();

        // Notify the UI we've stopped
        updateDisplay("stopped...", 0.0);

        // Stop data acquisition
        mRunning = false;
    }

    private void initializeApplicationConstants() {
        mThreshold = 8;
    }

    public void updateDisplay(String status, double signalEMA) {

    }

    class SleepTask implements Runnable {
        public void run() {
            start();
        }
    };

    class PollTask implements Runnable {

        /**
         * Each reading above mThreshold flips the torch: with threshold 8, a reading of 9 toggles
         * and 8 does not, and two loud readings 300 ms apart turn it on and then back off.
         */
        public void run() {
            double amp = mSensor.getAmplitude();
            updateDisplay("Monitoring Voice...", amp);

            if ((amp > mThreshold)  ){
                toggleTorch();
            }
            // Runnable(mPollTask) will again execute after 0.3 sec
            mHandler.postDelayed(mPollTask, 300);
        }

    }

    /**
     * Chooses by isFlashOn rather than by the camera's real flash mode, so that flag must match
     * the hardware for a toggle to have any effect.
     */
    public void toggleTorch() {
       if (isFlashOn) {
            // turn off flash
            turnTorchOff();
        } else {
            // turn on flash
            turnTorchOn();
        }
    }

    // starting the light
    private void turnTorchOn() {
        // On Android M and later the camera that getCamera() holds (opened if it is not) is given
        // a dummy SurfaceTexture, since preview needs a surface for the torch to light.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                getCamera();
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.startPreview();

                isFlashOn = true;
            } else
            {
                // Before M the camera must already be open from onStartCommand; if it is null the
                // exception is swallowed and isFlashOn stays false.
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();

                isFlashOn = true;
            }

        } catch (Exception e) {
        }
    }

    // stoping the light
    private void turnTorchOff() {

        // Mirrors turnTorchOn with FLASH_MODE_OFF and stopPreview; any exception leaves isFlashOn
        // true.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getCamera();
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.stopPreview();

                isFlashOn = false;
            } else {
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview();

                isFlashOn = false;
            }
        } catch (Exception e) {
        }
    }

    //getting camera
    private void getCamera() {
        // Camera.open() throws a RuntimeException when it cannot connect; swallowing it leaves
        // camera null, so the M-and-later torch paths try again on their next call.
        if (camera == null) {
            try {
                camera = Camera.open();
                parameters = camera.getParameters();
            } catch (RuntimeException e) {
            }
        }
    }
}
