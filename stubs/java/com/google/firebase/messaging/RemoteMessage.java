// Stand-in for Firebase Cloud Messaging's RemoteMessage and its Notification: holds the data and notification it was built with.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data) { this(null, data, null, null); }

    /**
     * Real messages come from Firebase, not this constructor.
     */
    public RemoteMessage(String from, Map<String, String> data, String title, String body) {
        this.from = from;
        this.data = Collections.unmodifiableMap(data == null ? new HashMap<>() : new HashMap<>(data));
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    public String getFrom() { return from; }

    public Map<String, String> getData() { return data; }

    public Notification getNotification() { return notification; }

    @Override
    public String toString() { return "RemoteMessage{from=" + from + ", data=" + data + ", notification=" + notification + "}"; }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() { return title; }

        public String getBody() { return body; }

        @Override
        public String toString() { return "{title=" + title + ", body=" + body + "}"; }
    }
}
