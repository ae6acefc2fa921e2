// Stand-in for Google Mobile Ads' RewardedVideoAd (obfuscated name c_2): loads end in onRewardedVideoAdFailedToLoad (no fill).
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class c_2 {
    private d_2 listener;

    public void a(d_2 listener) { this.listener = listener; }

    public void a(String adUnitId, com.google.android.gms.ads.d_2 request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.d("RewardedVideoAd", "No fill for " + adUnitId);
            if (listener != null) listener.onRewardedVideoAdFailedToLoad(com.google.android.gms.ads.d_2.ERROR_CODE_NO_FILL);
        });
    }

    public boolean a() { return false; }

    public void b() { Log.d("RewardedVideoAd", "show() ignored: no ad loaded"); }

    public void a(Context context) {}

    public void b(Context context) {}
}
