// Stand-in for Fabric's kit starter: starting a kit only writes a log line.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;
import com.crashlytics.android.Crashlytics;

public final class Fabric {
    /**
     * Starts no kit.
     */
    public static void with(Context context, Crashlytics kit) { Log.d("Fabric", "with " + kit.getClass().getSimpleName() + " (stand-in, nothing reported)"); }
}
