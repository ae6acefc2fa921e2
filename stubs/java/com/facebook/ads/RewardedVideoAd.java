// Stand-in for the Audience Network RewardedVideoAd: loads always end in onError "no fill", so no reward is ever given.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) { this.placementId = placementId; }

    public String getPlacementId() { return placementId; }

    public void setAdListener(RewardedVideoAdListener listener) { this.listener = listener; }

    public void loadAd() { AdError.postNoFill(this, () -> listener); }

    public boolean isAdLoaded() { return false; }

    public boolean show() { return false; }
}
