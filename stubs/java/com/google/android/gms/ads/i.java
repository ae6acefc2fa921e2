// Stand-in for Google Mobile Ads' MobileAds entry point (obfuscated name i).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import com.google.android.gms.ads.reward.c_2;

public final class i {
    public static void a(Context context, String appId) { Log.d("MobileAds", "initialize " + appId + " (stand-in, ads never fill)"); }

    public static c_2 a(Context context) { return new c_2(); }
}
