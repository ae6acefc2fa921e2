// Stand-in for the Audience Network InterstitialAd: loads always end in onError "no fill".
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;

    /**
     * The context is unused here; the SDK needs it to load and show the ad.
     */
    public InterstitialAd(Context context, String placementId) { this.placementId = placementId; }

    public String getPlacementId() { return placementId; }

    public void setAdListener(InterstitialAdListener listener) { this.listener = listener; }

    public void loadAd() { AdError.postNoFill(this, () -> listener); }

    public boolean isAdLoaded() { return false; }

    public boolean show() { return false; }

    public void destroy() { listener = null; }
}
