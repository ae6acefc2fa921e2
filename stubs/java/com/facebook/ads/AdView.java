// Stand-in for the Audience Network banner AdView: an empty FrameLayout that never fills.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final String placementId;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
    }

    /**
     * Only logs, where the SDK would load and report to a listener.
     */
    public void loadAd() { Log.d("FBAdView", "No fill for banner " + placementId); }
}
