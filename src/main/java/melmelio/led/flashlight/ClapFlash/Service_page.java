package melmelio.led.flashlight.ClapFlash;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import melmelio.led.flashlight.R;

/**
 * Clap screen: the switch turns FlashLightService (a loud sound toggles the torch) on and off.
 */
public class Service_page extends AppCompatActivity {

    // 1 while the clap service is on: FlashLightService then posts its notification and goes
    // foreground, and MainAccelerometer's back starts the service again.
    public static int clap_service_running = 0;
    // Set to 1 by MainAccelerometer while a shake has the torch, 0 once it hands back.
    public static int flash_id = 0;

    /**
     * Matched in onRequestPermissionsResult to tell this request from others.
     */
    private static final int RECORD_AUDIO_REQUEST = 1;

    SwitchCompat clapSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_page);

        clapSwitch = findViewById(R.id.clap_switch);
        // Set before the listener, so showing the current state starts or stops nothing.
        clapSwitch.setChecked(clap_service_running == 1);
        clapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking always stops the service. stopService on a service that is not
                // running does nothing.
                if (!isChecked) {
                    stopClapService();
                } else if (ContextCompat.checkSelfPermission(Service_page.this, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    startClapService();
                } else {
                    // The service starts in onRequestPermissionsResult once the user allows it.
                    ActivityCompat.requestPermissions(Service_page.this,
                            new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_REQUEST);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RECORD_AUDIO_REQUEST) {
            // An empty result array means the request was interrupted, so it is handled as a
            // denial.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startClapService();
            } else {
                // Without the microphone there is no clap service; this also stops it.
                clapSwitch.setChecked(false);
            }
        }
    }

    private void startClapService() {
        // The flag must be 1 before the service starts: only then does it call startForeground,
        // which startForegroundService requires on Android O and later.
        clap_service_running = 1;
        Intent serviceIntent = new Intent(getApplicationContext(), FlashLightService.class);
        // startForegroundService exists only from Android O. Below that, a plain start is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
    }

    private void stopClapService() {
        // The flag goes to 0 first, so a later back on MainAccelerometer does not start the
        // service again.
        clap_service_running = 0;
        stopService(new Intent(getApplicationContext(), FlashLightService.class));
    }
}
