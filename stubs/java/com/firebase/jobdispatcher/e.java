// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher (obfuscated name e; JB is its Job.Builder): jobs are built but never run.
package com.firebase.jobdispatcher;

import android.util.Log;

public class e {
    public e(g driver) {}

    public JB a() { return new JB(); }

    public void a(Object job) { Log.d("FirebaseJobDispatcher", "job not dispatched: " + job); }

    public static final class JB {
        private Class<?> service;
        private String tag;

        public JB a(Class<?> service) {
            this.service = service;
            return this;
        }

        public JB a(String tag) {
            this.tag = tag;
            return this;
        }

        public Object j() { return "Job{tag=" + tag + ", service=" + (service == null ? null : service.getName()) + "}"; }
    }
}
