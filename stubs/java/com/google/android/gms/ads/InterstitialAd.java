// Stand-in for Google Mobile Ads' InterstitialAd: loads end in onAdFailedToLoad (no fill).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private AdListener listener;
    private String adUnitId;
    private boolean loading;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    /**
     * No ad unit check here; the SDK throws IllegalStateException when loadAd runs before
     * setAdUnitId.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            Log.d("InterstitialAd", "No fill for " + adUnitId);
            if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() { return false; }

    public boolean isLoading() { return loading; }

    public void show() { Log.d("InterstitialAd", "show() ignored: no ad loaded"); }
}
