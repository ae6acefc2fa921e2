// Stand-in for Google Mobile Ads' InterstitialAd (obfuscated name h): loads end in onAdFailedToLoad (no fill).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class h {
    private b_2 listener;
    private String adUnitId;
    private boolean loading;

    public h(Context context) {}

    public void a(String adUnitId) { this.adUnitId = adUnitId; }

    public void a(b_2 listener) { this.listener = listener; }

    public void a(d_2 request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            Log.d("InterstitialAd", "No fill for " + adUnitId);
            if (listener != null) listener.onAdFailedToLoad(d_2.ERROR_CODE_NO_FILL);
        });
    }

    public boolean a() { return false; }

    public boolean b() { return loading; }

    public void c() { Log.d("InterstitialAd", "show() ignored: no ad loaded"); }
}
