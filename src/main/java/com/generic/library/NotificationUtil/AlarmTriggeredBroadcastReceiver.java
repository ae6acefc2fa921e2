/*
 * Reacts to alarm broadcasts by their action string. The service heartbeat does nothing, the
 * notification heartbeat posts the message saved in preferences, and the cancel action removes the
 * notification whose id came with the intent. NotificationUtils arms the alarms that carry the
 * last two actions.
 */
package com.generic.library.NotificationUtil;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmTriggeredBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("VBroadcastReceiver", "----Ring Ring via (an scheduled Alarm - NotificationUtils) BroadcastReceiver----");
        String action = intent.getAction();
        Log.d("VBroadcastReceiver", "action: " + action);
        // Actions not listed fall through and do nothing; a null action makes the String switch
        // throw.
        switch (action) {
            case "SERVICE_CHECK_HEARTBEAT":
                // nothing to do for this heartbeat
                break;

            case "SHOW_DEFAULT_NOTIFICATION_HEARTBEAT":
                NotificationUtils.ShowNotificationFromSavedPreferences(context);
                break;
            case "CANCEL_NOTIFICATION":
                int notificationId = intent.getIntExtra("notification_id", -1);
                // Ensure the ID is valid before trying to cancel
                if (notificationId != -1) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(notificationId);
                }
                break;
        }
    }
}
