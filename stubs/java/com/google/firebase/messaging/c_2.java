// Stand-in for Firebase Cloud Messaging's RemoteMessage (obfuscated name c_2, Notification is c_2.a_2): holds the data and notification it was built with.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class c_2 {
    private final String from;
    private final Map<String, String> data;
    private final a_2 notification;

    public c_2(Map<String, String> data) { this(null, data, null, null); }

    public c_2(Map<String, String> data, String title, String body) { this(null, data, title, body); }

    public c_2(String from, Map<String, String> data, String title, String body) {
        this.from = from;
        this.data = Collections.unmodifiableMap(data == null ? new HashMap<>() : new HashMap<>(data));
        this.notification = title == null && body == null ? null : new a_2(title, body);
    }

    public String a() { return from; }

    public Map<String, String> b() { return data; }

    public a_2 f() { return notification; }

    @Override
    public String toString() { return "RemoteMessage{from=" + from + ", data=" + data + ", notification=" + notification + "}"; }

    public static class a_2 {
        private final String title;
        private final String body;

        a_2(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String a() { return title; }

        public String b() { return body; }

        @Override
        public String toString() { return "{title=" + title + ", body=" + body + "}"; }
    }
}
