// Stand-in for Google Mobile Ads' RewardedVideoAdListener (obfuscated name d_2).
package com.google.android.gms.ads.reward;

public interface d_2 {
    void onRewarded(b_2 reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();
}
