// Stand-in for Firebase JobDispatcher's GooglePlayDriver (obfuscated name g).
package com.firebase.jobdispatcher;

import android.content.Context;

public class g {
    public g(Context context) {}
}
