// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (obfuscated name a_2): topic (un)subscriptions do nothing.
package com.google.firebase.messaging;

import android.util.Log;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private a_2() {}

    public static a_2 a() { return INSTANCE; }

    public void a(String topic) { Log.d("FirebaseMessaging", "subscribeToTopic " + topic + " (not sent)"); }

    public void b(String topic) { Log.d("FirebaseMessaging", "unsubscribeFromTopic " + topic + " (not sent)"); }
}
