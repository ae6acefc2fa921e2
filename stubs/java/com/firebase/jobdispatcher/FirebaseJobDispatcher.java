// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: jobs are built but never run.
package com.firebase.jobdispatcher;

import android.util.Log;

public class FirebaseJobDispatcher {
    public FirebaseJobDispatcher(GooglePlayDriver driver) {}

    public Job.Builder newJobBuilder() { return new Job.Builder(); }

    public void schedule(Job job) { Log.d("FirebaseJobDispatcher", "job not dispatched: " + job); }
}
