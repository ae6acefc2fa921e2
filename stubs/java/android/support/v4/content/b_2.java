// Stand-in for the support library's ContextCompat (obfuscated name b_2): permission check through the framework.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class b_2 {
    /** checkSelfPermission */
    public static int b(Context context, String permission) {
        if (permission == null) throw new IllegalArgumentException("permission is null");
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
