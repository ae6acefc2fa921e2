// Stand-in for Google Mobile Ads' RewardedVideoAd: loads end in onRewardedVideoAdFailedToLoad (no fill).
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { this.listener = listener; }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.d("RewardedVideoAd", "No fill for " + adUnitId);
            if (listener != null) listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() { return false; }

    public void show() { Log.d("RewardedVideoAd", "show() ignored: no ad loaded"); }

    /**
     * Pause and resume do nothing here; the SDK pauses and resumes the ad.
     */
    public void pause(Context context) {}

    public void resume(Context context) {}
}
