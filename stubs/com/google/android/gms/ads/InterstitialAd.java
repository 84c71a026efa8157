/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves.
 * A plain ad that never loads: loadAd does nothing, isLoaded() is always false and show() shows
 * nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    /**
     * Ignores the context, which the library's ad uses.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // no ad network here: nothing is requested and nothing loads
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // never loaded, so there is nothing to show
    }
}
