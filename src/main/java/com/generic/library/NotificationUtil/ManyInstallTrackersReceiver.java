/*
 * Logs every broadcast it gets: the data string, the intent and each extra with its class. It also
 * copies a referrer extra into the static AbstractLevel1Activity.REFERRER for other code to read.
 * Every exception is swallowed, so a malformed intent only skips the remaining steps.
 */
package com.generic.library.NotificationUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.generic.library.photowebviewer.AbstractLevel1Activity;


public class ManyInstallTrackersReceiver extends BroadcastReceiver {

    private String TAG = "ManyInstallTrackers";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored entirely.
        if (intent != null) {
            try {
                if (intent.getDataString() != null) {
                    Log.i(TAG, "ShowNotificationMsg: " + intent.getDataString());
                }

                Log.i(TAG, "ShowNotificationMsg:" + intent.toString());
                Bundle appLinkDataBundle = intent.getExtras();
                if (appLinkDataBundle != null) {
                    try {
                        if (appLinkDataBundle.get("referrer") != null && appLinkDataBundle.get("referrer").toString() != null) {
                            // Each broadcast with a referrer overwrites the value left by the one
                            // before.
                            AbstractLevel1Activity.REFERRER = appLinkDataBundle.get("referrer").toString();
                        }
                    } catch (Exception ex2) {
                        // DO-NOTHING
                    }
                }
                if (appLinkDataBundle != null) {
                    // Keys mapped to null produce no log line.
                    for (String key : appLinkDataBundle.keySet()) {
                        Object value = appLinkDataBundle.get(key);
                        if (value != null) {
                            Log.d(TAG, "ShowPostDialog: FOR_EACH_KEY_IN_BUNDLE " + String.format("%s %s (%s)", key, value.toString(),
                                    (value.getClass() != null ? value.getClass().getName() : "Unknown class")));
                        }
                    }
                }
            } catch (Exception ex1) {
                // DO-NOTHING
            }
        }
    }
}
