// Stand-in for the ad SDK (com.google.android.gms.ads), which no registry here serves. It serves
// no ad: loadAd notes the request in the log, nothing ever loads, and so nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * The constructor ignores its context, and the unit id is kept only for the log line.
 */
public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "interstitial requested for " + adUnitId);
    }

    /**
     * The listener is dropped, so none of its callbacks run, unlike the SDK, which calls them.
     */
    public void setAdListener(AdListener adListener) {
    }

    public boolean isLoaded() {
        // Always false, unlike the SDK after a load.
        return false;
    }

    public void show() {
    }
}
