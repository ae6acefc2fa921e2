// Stand-in for the Audience Network SDK entry point: initialising only writes a log line.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public final class AudienceNetworkAds {
    public static void initialize(Context context) { Log.d("AudienceNetworkAds", "initialize (stand-in, ads never fill)"); }
}
