// Stand-in for the ad SDK (com.google.android.gms.ads), which no registry here serves. It serves
// no ad: initialize only notes the call in the log.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * The context is ignored here; the SDK starts its ad services with it.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        Log.i("Ads", "initialize " + applicationCode);
    }
}
