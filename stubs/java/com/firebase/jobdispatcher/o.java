// Stand-in for Firebase JobDispatcher's JobService (obfuscated name o): a plain Service; no job is ever dispatched to it.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class o extends Service {
    public abstract boolean onStartJob(n job);

    public abstract boolean onStopJob(n job);

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
