// Stand-in for Google Mobile Ads' MobileAds entry point.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    public static void initialize(Context context, String appId) { Log.d("MobileAds", "initialize " + appId + " (stand-in, ads never fill)"); }

    /**
     * Returns a new object per call, whereas the SDK hands out a singleton.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) { return new RewardedVideoAd(); }
}
