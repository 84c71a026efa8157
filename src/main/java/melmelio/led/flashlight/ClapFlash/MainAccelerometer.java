/*
 * Full-screen activity that turns the camera torch on and off each time the device is shaken, with
 * AccelerometerManager delivering shakes to onShake. It holds its own Camera, opened in onCreate
 * and onResume and released in onPause, and tracks the torch state in isTorchOn. Turning the torch
 * on stops FlashLightService, cancels notification 1001 and sets the shared Service_page flags.
 * Pressing back restarts that service and reposts the notification whenever clap_service_running
 * is 1. The activity also loads an interstitial ad, which reloads after each close, and shows a
 * message in place of the shake prompt when the device has no flash.
 */
package melmelio.led.flashlight.ClapFlash;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import melmelio.led.flashlight.Actibity.Home_activity;
import melmelio.led.flashlight.R;

public class MainAccelerometer extends AppCompatActivity implements AccelerometerListener {
    ImageView backIcon, settingsIcon;
    TextView statusText,settingText;
    TextView noFlashText;
    Button shakeButton;
    /**
     * Opened by getCamera() in onCreate, onResume and the M-and-later torch paths; released and
     * set to null in onPause.
     */
    private Camera mCamera;
    private Camera.Parameters cameraParameters;
    CameraManager cameraManager;
    AnimationDrawable shakeAnimation;
    /**
     * Reset to false when onPause releases the camera, so the first shake after resuming turns the
     * torch on.
     */
    private boolean isTorchOn = false;
    String cameraId;
    private boolean hasFlash;
    private InterstitialAd mInterstitialAdMob;

    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Only for ICS and newer versions
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
        //showing admob ads
        mInterstitialAdMob = showAdmobFullAd();
        // loadAdmobAd() dereferences mInterstitialAdMob, so it must come after the assignment
        // above.
        loadAdmobAd();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // getCameraIdList()[0] throws on an empty list; the catch logs it and leaves
                    // cameraId null.
                    cameraId = cameraManager.getCameraIdList()[0];
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // If the open fails here, mCamera stays null and only the M-and-later torch paths try to
        // open it again.
        getCamera();

        backIcon = findViewById(R.id.back);
        shakeButton = findViewById(R.id.shake_gif);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        settingsIcon = findViewById(R.id.setting);
        settingText = findViewById(R.id.setting_text);
        statusText = findViewById(R.id.status);
        noFlashText = findViewById(R.id.no_flash);
        // hasFlash changes only which views are visible; onShake does not check it.
        if (!hasFlash) {
            noFlashText.setVisibility(View.VISIBLE);
            noFlashText.setText(R.string.error_flash_unavailable1);
            statusText.setVisibility(View.INVISIBLE);
            shakeButton.setVisibility(View.INVISIBLE);
        } else {
            noFlashText.setVisibility(View.GONE);
            shakeButton.setBackgroundResource(R.drawable.shakegif);
            // The cast assumes the drawable just set from R.drawable.shakegif is an animation
            // list.
            shakeAnimation = (AnimationDrawable) shakeButton.getBackground();
            shakeAnimation.start();
        }

        settingsIcon.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        settingsIcon.setImageResource(R.drawable.ic_settings_applications_black_24dp1);
                        settingText.setTextColor(getResources().getColor(R.color.bluess));
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        try {
                            // Blocks the UI thread for 200 ms, with the pressed icon and blue text
                            // still showing, before Shake_settings starts and both are reset.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(getApplicationContext(), Shake_settings.class);
                        startActivity(intent);
                        settingsIcon.setImageResource(R.drawable.ic_settings_applications_black_24dp);
                        settingText.setTextColor(getResources().getColor(R.color.white));
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        settingsIcon.setImageResource(R.drawable.ic_settings_applications_black_24dp);
                        settingText.setTextColor(getResources().getColor(R.color.white));
                        break;
                    }
                }
                // Returning true claims the whole gesture, so the later ACTION_UP and
                // ACTION_CANCEL events reach this listener.
                return true;
            }
        });
    }

    /**
     * Removes notification 1001, the id that FlashLightService and sendNotification both post.
     */
    public void sendNotificationoff() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1001);
    }

    /**
     * When the torch is off, it sets clap_service_running to 1 so that onBackPressed restarts the
     * service, sets flash_id to 1 and clears the clap notification before lighting the torch.
     */
    public void onShake(float force) {

        if (isTorchOn) {
            // Turning the torch off leaves the service flags alone, so a flag set by an earlier
            // shake stays at 1.
            turnTorchOff();
        } else {
            Service_page.clap_service_running = 1;
            // The clap service is stopped first, so that it lets go of the camera.
            stopService(new Intent(getApplicationContext(), FlashLightService.class));
            Service_page.flash_id = 1;
            sendNotificationoff();

            turnTorchOn();
        }
    }

    /**
     * Camera.open() throws a RuntimeException when it cannot connect, for example while another
     * Camera object holds the camera; the swallowed exception leaves mCamera null.
     */
    private void getCamera() {
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
                cameraParameters = mCamera.getParameters();
            } catch (RuntimeException e) {

            }
        }
    }

    // starting the flash light
    private void turnTorchOn() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Uses the camera this activity holds, opening it only when it holds none; if
                // that fails, the catch leaves isTorchOn unchanged.
                getCamera();
                cameraParameters = mCamera.getParameters();
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(cameraParameters);
                mCamera.setPreviewTexture(new SurfaceTexture(0));
                mCamera.startPreview();

                isTorchOn = true;
            } else {
                // Depends on getCamera() in onCreate or onResume having succeeded; otherwise these
                // calls fail silently.
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(cameraParameters);
                mCamera.startPreview();

                isTorchOn = true;
            }

        } catch (Exception e) {
        }
    }

    // stoping the light
    private void turnTorchOff() {

        // Mirrors turnTorchOn with FLASH_MODE_OFF; an exception leaves isTorchOn true, so the next
        // shake tries to turn the torch off again.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getCamera();
                cameraParameters = mCamera.getParameters();
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(cameraParameters);
                mCamera.setPreviewTexture(new SurfaceTexture(0));
                mCamera.stopPreview();

                isTorchOn = false;
            } else {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(cameraParameters);
                mCamera.stopPreview();

                isTorchOn = false;
            }
        } catch (Exception e) {
        }
    }

    public void onPause() {
        super.onPause();
        // The released camera no longer lights, so the torch counts as off; onResume opens the
        // camera again.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
            isTorchOn = false;
        }

    }

    /**
     * Stops shake callbacks while the activity is hidden; onResume starts them again, and the
     * isListening check makes the repeat call in onDestroy do nothing.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (AccelerometerManager.isListening()) {
            AccelerometerManager.stopListening();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Check whether Accelerometer Listening is active
        if (AccelerometerManager.isListening()) {
            //Stop Accelerometer Listening
            AccelerometerManager.stopListening();
        }
    }

    /**
     * Posts notification 1001 on channel exampleServiceChannel without going foreground;
     * onBackPressed calls it right after starting FlashLightService, which posts the same id.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void sendNotification(String CONTENT) {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        //  Creating notification
        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(MainAccelerometer.this, "exampleServiceChannel");
        } else {
            mBuilder = new NotificationCompat.Builder(MainAccelerometer.this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "exampleServiceChannel";
            NotificationChannel channel = new NotificationChannel(channelId, "Example Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        Intent mIntent = new Intent(MainAccelerometer.this,Home_activity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Pending intent that opens the home screen
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        getResources();
        // Set notification data
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(MainAccelerometer.this, "exampleServiceChannel");
        } else {
            mBuilder = new NotificationCompat.Builder(MainAccelerometer.this);
        }
        mBuilder.setContentIntent(pIntent)
                .setSmallIcon(R.drawable.ic_power_off1)
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentTitle("Flash Light On Clap")
                .setContentText(CONTENT);

        mNotificationManager.notify(1001, mBuilder.build());
    }

    /**
     * Reopens the camera that onPause released before shake callbacks resume.
     */
    public void onResume() {
        super.onResume();
        getCamera();
        //Check device supported Accelerometer senssor or not
        if (AccelerometerManager.isSupported(this)) {
            //Start Accelerometer Listening
            AccelerometerManager.startListening(this);
        }
    }

    /**
     * Raw readings are ignored; only onShake acts.
     */
    @Override
    public void onAccelerationChanged(float x, float y, float z) {
    }

    // admob ad creation
    private InterstitialAd showAdmobFullAd() {
        // Wires onAdClosed to loadAdmobAd(), so a fresh ad starts loading after each close; the
        // caller must assign the result before loadAdmobAd runs.
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdListener adListener = new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
                loadAdmobAd();
            }

            public void onAdOpened() {
            }
        };
        interstitialAd.setAdListener(adListener);
        return interstitialAd;
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    // admob ad showing
    private void showAdmobInterstitial() {
        // Shows the ad only once it has finished loading; otherwise the call does nothing.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    //back btn action
    public void onBackPressed() {
        // On O and later the service starts through startForegroundService and relies on its
        // onStartCommand calling startForeground for this same flag; then the notification is
        // reposted and flash_id goes back to 0.
        if (Service_page.clap_service_running == 1) {
            Intent serviceIntent = new Intent(getApplicationContext(), FlashLightService.class);
            serviceIntent.putExtra("name", "SurvivingwithAndroid");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {

                startService(serviceIntent);
            }

            sendNotification("Flash On Clap Service is Turned On");
            Service_page.flash_id = 0;
        }
        // Runs in both cases; the camera held here is released only later, when onPause runs.
        finish();
    }
}
