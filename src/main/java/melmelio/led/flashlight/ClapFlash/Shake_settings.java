/*
 * Lets the user set the shake threshold between 5 and 40 m/s². The saved value, or
 * AccelerometerManager's default, sets the label and the seek bar's start. Every later progress
 * change writes the new value to the default shared preferences and updates the label. The back
 * image closes the screen.
 */
package melmelio.led.flashlight.ClapFlash;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import melmelio.led.flashlight.R;

/**
 * Shake screen's settings: the seek bar sets the shake threshold that AccelerometerManager uses.
 */
public class Shake_settings extends AppCompatActivity {

    // Threshold range in m/s²; the seek bar starts at 0, so its progress is threshold - MIN.
    private static final int MIN_THRESHOLD = 5;
    /**
     * setMax gets 40 - 5 = 35, so progress 0..35 maps to thresholds 5..40.
     */
    private static final int MAX_THRESHOLD = 40;

    ImageView back;
    SeekBar thresholdSeekBar;
    TextView thresholdTv;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shake_settings);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the same key and default as AccelerometerManager, so both agree before anything is
        // saved.
        int threshold = prefs.getInt(AccelerometerManager.PREF_SHAKE_THRESHOLD,
                AccelerometerManager.DEFAULT_SHAKE_THRESHOLD);

        thresholdTv = findViewById(R.id.shake_threshold_tv);
        thresholdTv.setText(getString(R.string.shake_threshold_value, threshold));

        thresholdSeekBar = findViewById(R.id.shake_seekbar);
        thresholdSeekBar.setMax(MAX_THRESHOLD - MIN_THRESHOLD);
        // Set before the listener, so opening the page saves nothing.
        thresholdSeekBar.setProgress(threshold - MIN_THRESHOLD);
        thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 0 gives 5, and progress 35 gives 40.
                int threshold = progress + MIN_THRESHOLD;
                // Saved on every step of a drag, not only when the user lets go.
                // AccelerometerManager reads the key on each reading, so the new threshold counts
                // at once.
                prefs.edit().putInt(AccelerometerManager.PREF_SHAKE_THRESHOLD, threshold).apply();
                thresholdTv.setText(getString(R.string.shake_threshold_value, threshold));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the one that opened it.
                finish();
            }
        });
    }
}
