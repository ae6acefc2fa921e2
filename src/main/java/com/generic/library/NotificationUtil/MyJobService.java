package com.generic.library.NotificationUtil;

import android.util.Log;

import com.firebase.jobdispatcher.n;
import com.firebase.jobdispatcher.o;

/**
 * Job target for the dispatcher; it does no work.
 */
public class MyJobService extends o {
    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(n jobParameters) {
        Log.d("VBroadcastReceiver", "MyJobService: ");
        Log.d(TAG, "MyJobService::onStartJob : runMyServiceIfNotRunning, runMyJobService");
        // Returning false marks the job as already finished.
        return false;
    }

    @Override
    public boolean onStopJob(n jobParameters) {
        Log.d(TAG, "STOP onStopJob : Job is finished");
        return false;
    }
}
