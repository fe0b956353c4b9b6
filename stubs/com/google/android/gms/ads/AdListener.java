// Stand-in for the ad SDK (com.google.android.gms.ads), which no registry here serves. Since the
// stand-in serves no ad, onAdLoaded is never called.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded exists here, unlike the SDK's AdListener, which also has failure, open and close
 * callbacks.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
