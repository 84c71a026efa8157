/*
 * Shows the app's settings screen and saves each choice to the default shared preferences as soon
 * as it changes. onCreate reads the stored values, fills the checkboxes and the auto-off summary,
 * and only after that attaches listeners that write each toggle back, some with a vibration or
 * tick sound as a preview. Click handlers open dialogs for the auto-off timeout and the palette,
 * and open outside pages. Leaving by the back arrow, the home item or the back key starts the main
 * activity with an extra and finishes this one.
 */
package melmelio.led.flashlight.Actibity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;

import melmelio.led.flashlight.R;
import melmelio.led.flashlight.util.PrefsUtil;

public class SttngsActivity extends AppCompatActivity {

    /**
     * Set in onCreate and used by every listener and dialog, so none of them may run before
     * onCreate.
     */
    public SharedPreferences prefs;
    public Vibrator vibe;
    boolean autoOn;
    boolean persist;
    boolean sound;
    boolean vibro;
    /**
     * Created in onCreate only when sound was on at start, or later when the sound box is checked;
     * released in onDestroy.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Auto-off timeout in minutes, from 1 to 61, where 61 means no timeout. The 1 here is replaced
     * in onCreate by the stored value, which defaults to 5.
     */
    public int currOffToutInMin = 1;
    public boolean readyToPurchase = false;
    /**
     * Summary line under the auto-off setting, kept so the timeout dialog can update it after
     * onCreate.
     */
    public TextView offTimerSub;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item in the action bar goes back the same way as the back key; it returns
        // true to mark the event as handled.
        switch (item.getItemId()) {
            case android.R.id.home: {
                backToMain();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Swaps the case of every ASCII letter to restore the stored key
    private String decodeK() {

        byte[] codeBase64 = "miibiJanbGKQHKIg9W0baqefaaocaq8amiibcGkcaqeaN68o99sy6PwBz00zwMFSh/tEDAvmBe9ZAw/xhcyzmH4dXNRB3S27SqtCI5JW+33vxKfEbpxuxKxAZ8tlBN18oHPNd7+8UtbeZkjcb5HQp2a+z5g3PnsL12uxascj7ZH+dBb8yxy5ai0++1/ZR8aOYEY5oKTx/7CXHdYw8IfUdRbdv3icygY+gvgq1zuZNTPpMiFexwPJDP5IhZDqNh+yRy9kA1uDZHJywHqYvW3H2xZ0Z9b2wm7sR4N/2IOzmwT7Em9hpGeuHqBKh8zHQZK/4Z8CygIT+X4RZdODyn/QRVMbwWuEi8nGCfm7qf5bWnWtK1MG6wZJ4OYJqSm1K+j0xqidaqab".getBytes();

        for (int i = 0; i < codeBase64.length; i++)
            if (codeBase64[i] >= 65 && codeBase64[i] <= 90) {
                codeBase64[i] = (byte) (codeBase64[i] - 65 + 97);
            } else if (codeBase64[i] >= 97 && codeBase64[i] <= 122) {
                codeBase64[i] = (byte) (codeBase64[i] - 97 + 65);
            }

        return new String(codeBase64);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Hides the status bar while this screen is shown.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ImageView backToMain = findViewById(R.id.back);
        backToMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        final AppCompatCheckBox cbAutoON = findViewById(R.id.cb_auto_on);
        final AppCompatCheckBox cbForeGround = findViewById(R.id.cb_foreground);
        final AppCompatCheckBox cbVibro = findViewById(R.id.cb_vibro);
        final AppCompatCheckBox cbSound = findViewById(R.id.cb_sound);
        offTimerSub = findViewById(R.id.offtimer_dscrptn);

        RelativeLayout vibroLayout = findViewById(R.id.sttng_vibro);
        RelativeLayout autoOnLayout = findViewById(R.id.sttng_auto_on);
        RelativeLayout ghostLayout = findViewById(R.id.sttng_ghost);

        // Without a camera flash, the auto-on and ghost rows are hidden and get no click handlers.
        // Their checkboxes are still filled and listened to below.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            autoOnLayout.setVisibility(View.GONE);
            ghostLayout.setVisibility(View.GONE);
        } else {
            autoOnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cbAutoON.toggle();
                }
            });
            ghostLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cbForeGround.toggle();
                }
            });
        }
        // Tapping anywhere on the row toggles its checkbox, which then fires that checkbox's
        // listener below.
        vibroLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbVibro.toggle();
            }
        });

        // Defaults used when a key is absent: auto-on true, persistence true, sound false,
        // vibration true, timeout 5 minutes.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        autoOn = prefs.getBoolean("auto_on", true);
        persist = prefs.getBoolean("persistence", true);
        sound = prefs.getBoolean("sound_pref", false);
        vibro = prefs.getBoolean("vibro_fback", true);
        currOffToutInMin = prefs.getInt("off_tout", 5);

        // These calls run before any change listener is attached, so loading the saved state
        // writes nothing back and plays no sound or vibration.
        cbAutoON.setChecked(autoOn);
        cbForeGround.setChecked(persist);
        cbVibro.setChecked(vibro);
        cbSound.setChecked(sound);

        if (sound) {
            mediaPlayer = MediaPlayer.create(this, R.raw.sound_tick);
        }

        // Writes the stored purchase flag back to itself. On a first run the key is absent, so
        // false is written.
        updatePurchasedUI(prefs.getBoolean("noads_prchsd", false));

        String offDescription = getString(R.string.auto_off_dscrptn);
        String minText = getString(R.string.minutes);
        // For example, a stored 5 gives the description, then "5", then the minutes word; 61 shows
        // "∞" in place of the number.
        offTimerSub.setText(offDescription + " " + (currOffToutInMin == 61 ? "∞" : "" + currOffToutInMin) + " " + minText);


        cbAutoON.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefs.edit().putBoolean("auto_on", isChecked).apply();
            }
        });

        cbForeGround.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefs.edit().putBoolean("persistence", isChecked).apply();
            }
        });
        cbVibro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefs.edit().putBoolean("vibro_fback", isChecked).apply();
                // A 25 ms vibration is given only when vibration is turned on, as a sample of the
                // feedback.
                if (isChecked)
                    vibe.vibrate(25);
            }
        });
        cbSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefs.edit().putBoolean("sound_pref", isChecked).apply();
                // Turning sound on plays the tick once as a preview. A player made before is
                // stopped and released before it is replaced, so two players are never alive at
                // once. Turning sound off leaves the player untouched.
                if (isChecked) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = MediaPlayer.create(SttngsActivity.this, R.raw.sound_tick);
                    } else
                        mediaPlayer = MediaPlayer.create(SttngsActivity.this, R.raw.sound_tick);
                    mediaPlayer.start();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player if one was ever created; it is not set back to null afterwards.
        if (mediaPlayer != null) mediaPlayer.release();
    }

    /**
     * Has the View parameter of a click handler; builds a fresh dialog on each call.
     */
    public void setOffInterval(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_off_tout, null);
        builder.setView(dialogView);
        final AppCompatSeekBar offInterSeek = dialogView.findViewById(R.id.tmout_seekbar);
        final TextView curTout = dialogView.findViewById(R.id.tv_custom_tmout);
        // The seek bar runs from 0 to 60 and each position is one less than its minute value, so
        // position 60 stands for 61, no timeout.
        int maxOffToutInMin = 60;

        offInterSeek.setMax(maxOffToutInMin);

        // One step past the maximum stands for "never switch off"
        if (currOffToutInMin != offInterSeek.getMax() + 1) {
            String minText = getString(R.string.minutes);
            curTout.setText(currOffToutInMin + " " + minText);
        } else {
            curTout.setText("∞");
        }

        // For example, a timeout of 5 minutes puts the thumb at 4, and 61 puts it at 60.
        offInterSeek.setProgress(currOffToutInMin - 1);


        offInterSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only the label changes while dragging; the value is saved only when the positive
                // button is pressed.
                int currVal = i + 1;
                if (currVal != seekBar.getMax() + 1) {
                    String minText = getString(R.string.minutes);
                    curTout.setText(currVal + " " + minText);
                } else curTout.setText("∞");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        builder.setTitle(getString(R.string.auto_off_title));
        builder.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Reads the thumb position again, so "back" or dismissing the dialog leaves the
                // stored timeout unchanged. Position 0 saves 1 minute and position 60 saves 61.
                currOffToutInMin = offInterSeek.getProgress() + 1;
                prefs.edit().putInt("off_tout", currOffToutInMin).apply();
                String offDescription = getString(R.string.auto_off_dscrptn);
                offDescription += " " + (currOffToutInMin == 61 ? "∞" : "" + currOffToutInMin) + " ";
                String minText = getString(R.string.minutes);
                offDescription += minText;
                offTimerSub.setText(offDescription);
            }
        });
        builder.setNegativeButton(R.string.back, null);
        builder.create().show();
    }

    /**
     * Opens a fixed web page in whatever app handles the view intent.
     */
    public void onFbClick(View v) {
        Intent openFB = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page/"));
        startActivity(openFB);
    }


    public void onKcClick(View v) {
        Intent openKcLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.otherapp"));
        startActivity(openKcLink);

    }

    /**
     * Only builds the intent; the caller decides whether to start it.
     */
    public Intent rateIntentForUrl(String url) {
        // The package name is added as the id query. For example, a url "X" becomes
        // "X?id=melmelio.led.flashlight".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        // No-history keeps the opened page off the back stack once the user leaves it, and
        // multiple-task lets it open in its own task.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        else
            //noinspection deprecation
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        intent.addFlags(flags);
        return intent;
    }

    public void setPalette(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(R.string.palette_title);
        // The saved palette index, default 0, marks the selected row when the dialog opens.
        builder.setSingleChoiceItems(PrefsUtil.getPaletteNamesArray(), prefs.getInt("palette", 0),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Choosing a row saves it at once and closes the dialog, so the OK button
                        // adds nothing.
                        prefs.edit().putInt("palette", i).apply();
                        dialogInterface.dismiss();
                    }
                });
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();

    }

    public void backToMain() {
        Intent i = new Intent();
        i.putExtra("sttngs_back", true);
        // The extra marks the main activity's start as a return from settings.
        i.setClass(this, MainActivity.class);
        startActivity(i);
        // Zero resources turn off the transition animation for this switch.
        overridePendingTransition(0, 0);
        // Finishing removes settings from the back stack, so going back from the main screen does
        // not return here.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this activity and backToMain then starts the main activity,
        // so both happen on each back press.
        super.onBackPressed();
        backToMain();
    }

    public void updatePurchasedUI(boolean noads_prchsd) {
        // Only saves the flag; no view is changed here.
        prefs.edit().putBoolean("noads_prchsd", noads_prchsd).apply();

    }
}
