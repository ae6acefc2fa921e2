// Stand-in for Fabric's kit starter (io.fabric.sdk.android.Fabric, obfuscated package b.a.a.a): starting a kit only writes a log line.
package b.a.a.a;

import android.content.Context;
import android.util.Log;
import com.crashlytics.android.CrashReportingKit;

public final class KitManager {
    public static void with(Context context, CrashReportingKit kit) { Log.d("Fabric", "with " + kit.getClass().getSimpleName() + " (stand-in, nothing reported)"); }
}
