// Stand-in for the Audience Network AdSettings: test devices are only logged.
package com.facebook.ads;

import android.util.Log;

public final class AdSettings {
    public static void addTestDevice(String deviceHash) { Log.d("AdSettings", "addTestDevice " + deviceHash); }
}
