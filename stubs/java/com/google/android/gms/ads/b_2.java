// Stand-in for Google Mobile Ads' AdListener (obfuscated name b_2): callbacks default to doing nothing.
package com.google.android.gms.ads;

public abstract class b_2 {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdOpened() {}

    public void onAdClosed() {}

    public void onAdLeftApplication() {}
}
