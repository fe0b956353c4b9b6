// Stand-in for the ad SDK (com.google.android.gms.ads), which no registry here serves. A banner
// view that layouts can hold; it shows nothing, and loadAd only notes the request in the log.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Only the layout constructor exists, unlike the SDK's AdView, which can also be built in code and
 * has ad size and unit id setters.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "banner requested, test devices " + request.testDevices);
    }
}
