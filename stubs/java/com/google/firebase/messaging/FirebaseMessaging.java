// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: topic (un)subscriptions do nothing.
package com.google.firebase.messaging;

import android.util.Log;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    /**
     * Only logs; the real method subscribes via the server.
     */
    public void subscribeToTopic(String topic) { Log.d("FirebaseMessaging", "subscribeToTopic " + topic + " (not sent)"); }

    public void unsubscribeFromTopic(String topic) { Log.d("FirebaseMessaging", "unsubscribeFromTopic " + topic + " (not sent)"); }
}
