// Stand-in for Firebase JobDispatcher's GooglePlayDriver.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
    public GooglePlayDriver(Context context) {}
}
