/*
 * A full-screen entry screen with one image that opens Home_activity and, if an AdMob interstitial
 * has finished loading, shows that ad over it. The interstitial is built once in onCreate and
 * loaded at once. Its listener loads a fresh ad whenever one is closed, so the field keeps holding
 * the next ad to show. Pressing back starts SecondStart_Activity and finishes this screen.
 */
package melmelio.led.flashlight.Actibity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import melmelio.led.flashlight.R;
import melmelio.led.flashlight.Splash.Activity.SecondStart_Activity;

public class First_Activity extends AppCompatActivity {
    ImageView second;

    private InterstitialAd mInterstitialAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.first_activity);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This must run before loadAdmobAd, which calls loadAd on this field.
        mInterstitialAdMob = this.showAdmobFullAd();

        this.loadAdmobAd();

        second = findViewById(R.id.second);

        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(First_Activity.this, Home_activity.class));
                // The ad is shown after Home_activity has been started, so it appears over the new
                // screen.
                First_Activity.this.showAdmobInterstitial();
            }
        });

    }

    /**
     * This only creates and configures the ad object; loading and showing happen in the other two
     * methods.
     */
    private InterstitialAd showAdmobFullAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // An interstitial that has been shown can't be shown again, so a new one is
                // requested for the next tap.
                loadAdmobAd();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
        return interstitialAd;
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    private void showAdmobInterstitial() {
        // If the ad is still loading or failed to load, the tap simply navigates without an ad.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back leads to SecondStart_Activity rather than to whatever was below this screen.
        startActivity(new Intent(this, SecondStart_Activity.class));
        finish();
    }
}
