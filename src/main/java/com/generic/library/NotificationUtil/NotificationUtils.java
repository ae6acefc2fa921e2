/*
 * Static helpers for the app's local notifications. SetupAlarmToCancelNotification and
 * EnsureAllRequiredServicesAreRunning arm alarms that fire AlarmTriggeredBroadcastReceiver. That
 * receiver in turn cancels a notification or calls ShowNotificationFromSavedPreferences, and
 * ShowNotificationMsg does the posting for that path and for the other receivers. Settings are
 * shared through the Main preferences file: NotifyInterval sets the heartbeat period in seconds,
 * NotifyMsg is the text shown and LAST_NOTIFY_MSG records the last text posted. GetNewMsg picks a
 * message from a properties file, avoiding a repeat of the last one.
 */
package com.generic.library.NotificationUtil;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;

import com.generic.library.photowebviewer.R;

import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Properties;
import java.util.Random;

public class NotificationUtils {

    static public void SetupAlarmToCancelNotification(Context context, long time_interval_ms, int notification_id)
    {

        try {
            // The alarm is set only when WAKE_LOCK is granted; otherwise the call does nothing and
            // the notification stays.
            int access_wakelock_perm = ContextCompat.checkSelfPermission(context, Manifest.permission.WAKE_LOCK);
            if (access_wakelock_perm == PackageManager.PERMISSION_GRANTED) {
                {
                    Log.d("NotificationUtils", "------>>> Setting one time Alarm @ " + time_interval_ms + " sec from now <<<------");
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent myIntent = new Intent(context, AlarmTriggeredBroadcastReceiver.class);
                    myIntent.setAction("CANCEL_NOTIFICATION");
                    myIntent.putExtra("notification_id", notification_id);

                    // Use a random number for the request code to ensure uniqeness if this function is called multiple times.
                    int requestCode = new Random().nextInt(89999) + 10000;
                    // Codes fall in 10000..99998, so several pending cancels normally get distinct
                    // PendingIntents that FLAG_UPDATE_CURRENT does not merge. Two equal draws
                    // would share one PendingIntent, and the later id and time would win.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    Calendar calendar = Calendar.getInstance();
                    // time_interval_ms is cast to int and added to the calendar as seconds: 30
                    // schedules the cancel 30 seconds from now.
                    calendar.add(Calendar.SECOND, (int) time_interval_ms);

                    // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
                    alarmManager.set(AlarmManager.RTC_WAKEUP,
                            calendar.getTimeInMillis(),
                            pendingIntent);
                }
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }

    /**
     * Arms the repeating heartbeat alarm (every NotifyInterval seconds, none when 0) and logs this
     * app's running services; both loops print the same list.
     */
    static public void EnsureAllRequiredServicesAreRunning(Context context, String called_from, Intent intent)
    {
        Log.d("NotificationUtils", "EnsureAllRequiredServicesAreRunning: "+called_from);
        int times = 1;

        // Seconds are multiplied by 1000L so the product is a long: 3600 gives 3,600,000 ms
        // without int overflow.
        long interval_ms = context.getSharedPreferences("Main", Context.MODE_MULTI_PROCESS).getInt("NotifyInterval", 0) * 1000L;
        if (interval_ms > 0) {
            // Fixed request code 3333 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each
            // call replaces the repeating alarm instead of adding another. A non-positive interval
            // arms nothing and leaves any earlier alarm in place.
            Intent heartbeat = new Intent(context, AlarmTriggeredBroadcastReceiver.class).setAction("SHOW_DEFAULT_NOTIFICATION_HEARTBEAT");
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval_ms,
                    interval_ms, PendingIntent.getBroadcast(context, 3333, heartbeat, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                // Only services of this package are logged; the counter printed in front stays 1.
                if (service.service.getPackageName().equals(context.getPackageName())) {
                    Log.d("NotificationUtils", times+"App BG Services (Active): " + service.service.getPackageName() + " - " + service.service.getClassName());
                }
            }
        }
        {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (service.service.getPackageName().equals(context.getPackageName())) {
                    Log.d("NotificationUtils", times+"App BG Services (Active): " + service.service.getPackageName() + " - " + service.service.getClassName());
                }
            }
        }
    }

    /**
     * Records the saved NotifyMsg text as LAST_NOTIFY_MSG, then shows it under the app name; a
     * fixed message is used when none is saved.
     */
    static public void ShowNotificationFromSavedPreferences(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Main", Context.MODE_MULTI_PROCESS);

        String msg = sharedPreferences.getString("NotifyMsg", "New Posts Available!!!");
        Log.d("NotificationUtils", "ShowMsg: " + msg + "  and reschedule");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor != null) {
            editor.putString("LAST_NOTIFY_MSG", msg);
            editor.apply();
        }

        ShowNotificationMsg(context, context.getString(R.string.app_name), msg);
    }

    /**
     * Returns the launch intent the notification opens, or null when any step fails, since every
     * exception is swallowed.
     */
    public static Intent ShowNotificationMsg(Context context, String title, String message_to_show) {
        try {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Uri spotifyUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.bell);

            String channelId = "Perodic";

            NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setSound(alarmSound)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(title)
                    .setContentText(Html.fromHtml(message_to_show).toString());

            // A null launch intent (no launcher activity) throws on putExtra, and the method
            // returns null without posting.
            Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            notificationIntent.putExtra("START_UP_MSG", message_to_show);
            // minimal Parse push payload for the launched activity
            notificationIntent.putExtra("com.parse.Data", "{\"objectId\":\"proxy\"}");
            // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent whose extras
            // are replaced by each new message.
            notification.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            Notification notif = notification.build();
            notif.defaults |= Notification.DEFAULT_VIBRATE;

            notif.flags |= Notification.FLAG_AUTO_CANCEL;  // Notification is removed afer a user clicked on it
            // The id depends only on the package name, so each posted message replaces the
            // previous one instead of stacking.
            int code = context.getPackageName().hashCode() + 3333;
            NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            try {
                // Since android Oreo notification channel is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A failure to create the channel is only logged; the post below still runs.
                    NotificationChannel channel = new NotificationChannel(channelId,
                            channelId,
                            NotificationManager.IMPORTANCE_HIGH);
                    mgr.createNotificationChannel(channel);
                }
                Log.i("NotificationUtils", "======= Posing Notification on channelId: " + channelId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            mgr.notify(code, notif);

            return notificationIntent;
        } catch (Exception ex2) {
        }
        return null;
    }

    /**
     * Falls back to Unknown when the package lookup fails.
     */
    static public String GetAppName(Context context) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        final String title = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
        return title;
    }

    /**
     * Draws up to NO_OF_NOTIFY_MSG random keys and stops at the first message that differs from
     * last_msg. With three messages and last_msg A, drawing NOTIFY_MSG_2 equal to A retries, and
     * NOTIFY_MSG_3 equal to B ends the loop with B. A count of 0, an unreadable file or any other
     * exception returns the message reached so far, which is the default at first.
     */
    public static String GetNewMsg(String default_msg, String last_msg, String properties_file, SharedPreferences sharedPreferences) {
        String msg = default_msg;
        try {
            Properties properties = new Properties();

            try (FileInputStream in = new FileInputStream(properties_file)) {
                properties.load(in);
            }
            int NO_OF_NOTIFY_MSG = Integer.parseInt(properties.getProperty("NO_OF_NOTIFY_MSG", "0"));
            for (int i = 0; i < NO_OF_NOTIFY_MSG; i++) {
                // r ranges over 1..NO_OF_NOTIFY_MSG, matching the 1-based key names; a missing key
                // keeps the previous message.
                final int r = new Random().nextInt(NO_OF_NOTIFY_MSG) + 1;
                if (NO_OF_NOTIFY_MSG > 0) {
                    msg = properties.getProperty("NOTIFY_MSG_" + r, msg);
                    Log.d("NotificationUtils", "Rendom Msg: " + i + " - " + msg);
                }
                if (!last_msg.equals(msg)) {
                    break;
                }
            }
            return msg;
        } catch (Exception ex) {
        }
        return msg;
    }

}
