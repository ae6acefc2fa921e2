package com.parse;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Hands Firebase messages to the Parse SDK's push router (package-private, hence this package),
 * which records the push id and broadcasts com.parse.push.intent.RECEIVE with com.parse.Data and
 * com.parse.Channel to the app's push receiver.
 */
public class MyPushRouterGetter {
    private static final String TAG = "MyPushRouterGetter";

    /**
     * A Parse push carries "push_id", "time", "channel" and "data" (a JSON string). Other messages
     * get their data entries and notification title/alert as the payload, and an id made from that
     * payload and the current minute, so a message handed over for both of its parts is delivered
     * once.
     */
    public static void handleGcmPush(RemoteMessage message) {
        try {
            Map<String, String> data = message.getData();
            String push_id = data.get("push_id");
            String time = data.get("time");
            String channel = data.get("channel");
            String data_str = data.get("data");

            JSONObject payload;
            if (data_str != null) {
                // A malformed "data" string throws here; the catch below logs it and the message
                // is dropped.
                payload = new JSONObject(data_str);
            } else {
                payload = new JSONObject();
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    if (!entry.getKey().equals("push_id") && !entry.getKey().equals("time") && !entry.getKey().equals("channel")) {
                        payload.put(entry.getKey(), entry.getValue());
                    }
                }
                RemoteMessage.Notification notification = message.getNotification();
                if (notification != null) {
                    // Entries from the data map win over the notification's title and body, and
                    // putOpt leaves out null values.
                    if (!payload.has("title")) payload.putOpt("title", notification.getTitle());
                    if (!payload.has("alert")) payload.putOpt("alert", notification.getBody());
                }
            }
            if (push_id == null || push_id.isEmpty()) {
                // The same payload within one clock minute gets the same id. Any time from 120000
                // to 179999 ms gives minute 2; across a minute boundary the ids differ.
                push_id = "fcm-" + Integer.toHexString(payload.toString().hashCode()) + "-" + (System.currentTimeMillis() / 60000);
            }
            if (time == null || time.isEmpty()) {
                // Created per call because SimpleDateFormat is not thread-safe. It gives ISO 8601
                // UTC with milliseconds.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                time = format.format(new Date());
            }
            PushRouter.getInstance().handlePush(push_id, time, channel, payload);
        } catch (Exception e) {
            Log.e(TAG, "Unable to route push: " + e.getMessage());
        }
    }
}
