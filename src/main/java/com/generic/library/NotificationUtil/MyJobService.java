/*
 * Job that MyFirebaseMessagingService schedules; starting it only logs and reports no work still
 * running.
 */
package com.generic.library.NotificationUtil;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {
    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d("VBroadcastReceiver", "MyJobService: ");
        Log.d(TAG, "MyJobService::onStartJob : runMyServiceIfNotRunning, runMyJobService");
        // Returning false marks the job as already finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d(TAG, "STOP onStopJob : Job is finished");
        // Returning false asks the dispatcher not to reschedule the job when it is stopped.
        return false;
    }
}
