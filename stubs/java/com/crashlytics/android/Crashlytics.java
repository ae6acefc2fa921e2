// Stand-in for Crashlytics: the kit handed to Fabric reports nothing, and its static user details are only logged.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void setUserIdentifier(String id) { Log.d("Crashlytics", "user id " + id); }

    public static void setUserName(String name) { Log.d("Crashlytics", "user name " + name); }

    public static void setUserEmail(String email) { Log.d("Crashlytics", "user email " + email); }
}
