/*
 * Receives Firebase Cloud Messaging callbacks. A message with data schedules a job for
 * MyJobService and is then routed to MyPushRouterGetter. A message with only a notification
 * payload is routed there too, and a message with neither is only logged. The three
 * sendNotification overloads form a chain: the text and payload variants build a notification that
 * opens the app's launch activity, then pass it to the variant that ensures the channel and posts
 * it. A new registration token is only logged.
 */
package com.generic.library.NotificationUtil;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.generic.library.photowebviewer.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.parse.MyPushRouterGetter;

/**
 * Receives messages and hands each one, with a data or a notification payload, once to
 * MyPushRouterGetter.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "OREO_MyFirebaseMsg_New";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("VBroadcastReceiver", "MyFirebaseMessagingService::onMessageReceived");

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.toString());
            // The job is scheduled before routing, so it is queued even when handleGcmPush throws.
            scheduleJob();

            Log.d(TAG, "====1==== Message data payload: " + remoteMessage.getData());

            Log.d(TAG, "====2==== Message data payload: " + remoteMessage.getData());
            MyPushRouterGetter.handleGcmPush(remoteMessage);
        } else if (remoteMessage.getNotification() != null) {
            // Only a notification payload; a message with data was routed above, once.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            MyPushRouterGetter.handleGcmPush(remoteMessage);
        }
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        Log.d(TAG, "scheduleJob : [START dispatch_job]");
        // GooglePlayDriver schedules through Google Play services; each call builds a new
        // dispatcher.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        // No triggers or constraints are set, so the builder's defaults decide when MyJobService
        // runs.
        dispatcher.schedule(dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build());
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        try {
            Intent intent = getPackageManager()
                    .getLaunchIntentForPackage(getPackageName());
            // getLaunchIntentForPackage returns null when the app has no launcher activity; the
            // resulting exception is caught below and only logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent once; every
            // notification built here shares that request code.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            // The channel id is read from a string resource, so it is the same for every message.
            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_notification_icon)
                            .setContentTitle("FCM Message")
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            // build() returns a Notification, so this resolves to the posting overload, not back
            // to itself.
            sendNotification(channelId, notificationBuilder.build());
        } catch (Exception ex2) {
            Log.d(TAG, "sendNotification exception: " + ex2.getMessage());
        }
    }

    private void sendNotification(String channelId, RemoteMessage.Notification notificationPayload) {
        Intent intent = getPackageManager()
                .getLaunchIntentForPackage(getPackageName());
        // No try block here, so a null launch intent or other failure propagates to the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification_icon)
                        .setContentTitle(notificationPayload.getTitle())
                        .setContentText(notificationPayload.getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        sendNotification(channelId, notificationBuilder.build());
    }

    private void sendNotification(String channelId, Notification notification) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id doubles as its visible name; creating a channel that already exists
            // does not change its importance.
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelId,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // The fixed id 0 makes each notification posted here replace the previous one.
        notificationManager.notify(0, notification);
        Log.d(TAG, "sendNotification Done");
    }

    /**
     * Called if the FCM registration token is updated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
    }
}
