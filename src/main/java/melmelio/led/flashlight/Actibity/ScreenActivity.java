package melmelio.led.flashlight.Actibity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import melmelio.led.flashlight.R;

/**
 * Screen light: a white full-screen window at full brightness. Closes on the close-screen
 * broadcast (sent by the auto-off alarm).
 */
public class ScreenActivity extends Activity {

    private BroadcastReceiver closeScreenReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The brightness override applies only to this window and ends when it closes. The system
        // brightness setting stays as it was.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(params);
        setContentView(R.layout.activity_screen);

        // Every way out (back or the broadcast) returns OK, so MainActivity skips auto-on once
        setResult(RESULT_OK);

        closeScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // Registered in onCreate and removed in onDestroy, so the receiver lives exactly as long
        // as the activity.
        registerReceiver(closeScreenReceiver, new IntentFilter("melmelio.led.flashlight.closescreen"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it the receiver would outlive the
        // activity.
        unregisterReceiver(closeScreenReceiver);
    }
}
