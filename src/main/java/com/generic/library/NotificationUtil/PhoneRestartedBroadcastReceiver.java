/*
 * Posts notifications in response to system broadcasts. On power connected or disconnected it
 * reads the last battery status and adds the level and a rough time estimate to the title and
 * text. Any other action except user present posts a random line from a string array resource.
 * Afterwards, even after a caught failure, it calls EnsureAllRequiredServicesAreRunning, which
 * re-arms the heartbeat alarm when an interval is saved.
 */
package com.generic.library.NotificationUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.generic.library.photowebviewer.R;

import java.util.Random;

public class PhoneRestartedBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String PowerConnectedMsg = "";
            String PowerDisConnectedMsg = "";
            String batteryLevel = "";

            if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED) || intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                {
                    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                    // Passing a null receiver returns the current sticky battery intent without
                    // registering anything.
                    Intent batteryStatus = context.registerReceiver(null, ifilter);

                    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    // Missing extras give -1, which skips the estimates and leaves the level text
                    // empty.
                    if (level >= 0 && scale > 0) {
                        // With level 45 and scale 100 this gives 45, shown as (45%) .
                        int percent = level * 100 / scale;
                        batteryLevel = "(" + percent + "%) ";
                        int batteryLeft = 100 - percent;
                        {
                            // Assumes 1.5 minutes per missing percent: at 60% the 40% left gives
                            // 60 minutes, shown as "1:00".
                            int m = (int) (1.5 * batteryLeft);
                            // The minutes part is zero-padded: 65 minutes becomes 1:05.
                            PowerConnectedMsg = "" + m / 60 + ":" + (m % 60 < 10 ? "0" : "") + m % 60 + "min to full charge - ";
                        }
                        {
                            // Assumes 14 minutes per remaining percent: at 50% this gives 700
                            // minutes, shown as 11:40.
                            int m = (percent * 14);
                            PowerDisConnectedMsg = "" + m / 60 + ":" + (m % 60 < 10 ? "0" : "") + m % 60 + "min to full discharge - ";
                        }
                    }
                }
            } else {
                try {
                    if (!intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                        String[] notif_lines = context.getResources().getStringArray(R.array.notification_lines);
                        // Picks an index from 0 to length-1; an empty array throws, and the
                        // exception is only logged.
                        String rendomLine = notif_lines[new Random().nextInt(notif_lines.length)];
                        NotificationUtils.ShowNotificationMsg(context, context.getString(R.string.app_short_name), rendomLine);
                    }
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            }

            Log.d("VBroadcastReceiver", "PhoneRestartedBroadcastReceiver.onReceive action -> " + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                NotificationUtils.ShowNotificationMsg(context, batteryLevel + "POWER CONNECTED", PowerConnectedMsg + "Click to check new posts");
            } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                NotificationUtils.ShowNotificationMsg(context, batteryLevel + "POWER DISCONNECTED", PowerDisConnectedMsg + "Click to check new posts");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Placed outside the try so it runs even after an exception above.
        NotificationUtils.EnsureAllRequiredServicesAreRunning(context, "PhoneRestartedBroadcastReceiver.onReceive", intent);
    }
}
