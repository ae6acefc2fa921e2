// Stand-in for Crashlytics' static user API (obfuscated name a_2): user details are only logged.
package com.crashlytics.android;

import android.util.Log;

public final class a_2 {
    public static void a(String id) { Log.d("Crashlytics", "user id " + id); }

    public static void b(String name) { Log.d("Crashlytics", "user name " + name); }

    public static void c(String email) { Log.d("Crashlytics", "user email " + email); }
}
