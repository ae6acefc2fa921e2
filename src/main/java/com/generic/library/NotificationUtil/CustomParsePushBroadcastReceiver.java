/*
 * Turns incoming Parse push payloads into system notifications. onPushReceive first rebroadcasts
 * the raw payload as "PUSH_RECEIVED", then runs onPushReceiveDelayed either at once or after a
 * random delay. That method loads user settings from the "SETTINGS" preferences and copies payload
 * keys into instance fields. It drops pushes from blocked users and repeated pushes, appends the
 * push to a JSON list kept in the "Main" preferences, and applies permission and tag filters. It
 * then starts a chain of asynchronous steps: an optional post lookup, a big image load and a
 * creator picture load, each ending in BuildNotification. Because per-push values live in instance
 * fields, BuildNotification reads whatever onPushReceiveDelayed wrote last, including
 * notification_id, the sound and vibration flags and the channel.
 */
package com.generic.library.NotificationUtil;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.generic.library.photowebviewer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.parse.GetCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Date;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Apart from last_notification_signature, every field below is per-push state.
 * onPushReceiveDelayed writes it, and the builder methods read it later from image and query
 * callbacks.
 */
public class CustomParsePushBroadcastReceiver extends ParsePushBroadcastReceiver {

    private static final String TAG = "PUSH_NOTIF";
    /**
     * Handler() binds to the looper of the thread that constructs the receiver, so delayed pushes
     * are handed back from the Timer thread to that thread before onPushReceiveDelayed runs.
     */
    final Handler myHandler = new Handler();
    /**
     * Set by BuildNotification just before the notification builder calls getLargeIcon, which
     * returns it when it is not null.
     */
    Bitmap bitmapIcon = null;

    /**
     * Static, so it is shared by every receiver instance in the process. It holds signatures of
     * recent pushes for duplicate detection and is cleared once it exceeds 50 entries.
     */
    static HashSet<String> last_notification_signature = new HashSet<>();
    /**
     * Filled from the payload with optString, which yields "" for a missing key. A field stays
     * null, or keeps an earlier value, only when the payload fails to parse.
     */
    String push_type = null, alert = null, title = null, tags=null, resource_url =null, resource_type=null, creator_user_id=null, comment_id=null, creator_dp=null,objectId=null, commenter_id=null, following_user_id=null, channel_hint=null, channel=null;
    Long time=null;
    /**
     * Fallback values, overwritten from the "SETTINGS" preferences on each push. The preference
     * defaults for sound and vibration are false, not the true set here.
     */
    boolean isNotificationAllowed = true, isSoundEnabled2= true, isVibrationEnabled2= true, isPushAllowedWhenSomeonePost=true, isPushAllowedWhenSomeoneFollowsMe=true, isPushAllowedWhenSomeoneComments=true;
    /**
     * Set to "NOTSET" when the preference is missing, and that value turns the tag filter off.
     */
    String my_tags_str = "";
    Set<String> blocked_users = new HashSet<>();

    /**
     * Payload switches. The defaults used when a key is missing come from the optBoolean calls,
     * for example compose_from_obj becomes false and unique_msg becomes true.
     */
    boolean compose_from_obj= true, is_comment = false, is_following_notification = false, notify_all = false, set_max_priority = false, set_only_alert_once = false, set_full_screen_intent = false, mute_sound = false, mute_vibration = false, force_sound = false, force_long_sound = false, force_vibration = false, force_long_vibration = false, force_short_vibration = false, unique_msg =false, ad_on_push = false, ad_on_msg_read = false, test = false;
    /**
     * Zero means "pick an id": a random one, or a stable one derived from an id when unique_msg is
     * false.
     */
    int fixed_notification_id = 0;
    /**
     * Space-terminated hashtags naming the switches to force on when the user has turned
     * notifications off.
     */
    String override_blocked_notifications = "";
    /**
     * Handed to NotificationUtils.SetupAlarmToCancelNotification along with the notification id. A
     * payload without the key supplies 21601 instead of this value.
     */
    long expiration_interval = 21600;
    int notification_id = 1;



    /**
     * Handle the opening of a push: opens the app's launch activity with the push extras.
     */

    @Override
    public void onPushOpen(Context context, Intent intent) {
        Log.i(TAG, "onPushOpen triggered!");
        ParseAnalytics.trackAppOpenedInBackground(intent);
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // then the tap opens nothing.
        Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (i != null) {
            // The extras come from the tap intent that BuildNotification filled with the received
            // push's extras, so the launched activity sees the same push data.
            i.putExtras(intent.getExtras());

            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
            // context, not from an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Loads an interstitial whose unit id is read from the config key admobUnitString, falling
     * back to the interstitial_ad_id resource. The ad is shown only when show is true, and only
     * once loading finishes; loadAd itself returns right away. If the config cannot be read,
     * show_ad stays true.
     */
    public void loadAd(Boolean show, String admobUnitString, Context context){
        Boolean show_ad = true;
        try{
            // A config value of false for SHOW_FULLSCREEN_AD stops both loading and showing.
            show_ad = AbstractLevel1Activity.config.getBoolean("SHOW_FULLSCREEN_AD", true);
        }catch(Exception e) {e.printStackTrace();}
        if (!show_ad)
            return;
        try{


            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice(context.getString(R.string.admob_test_device_id));
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            String ad_id = context.getString(R.string.interstitial_ad_id);
            try{
                ad_id = AbstractLevel1Activity.config.getString(admobUnitString, context.getString(R.string.interstitial_ad_id));
            }catch(Exception e) {e.printStackTrace();}
            interstitialAd.setAdUnitId(ad_id );
            final Boolean finalShow_ad = show_ad;
            interstitialAd.setAdListener(new AdListener() {

                // Runs asynchronously after loadAd has returned. Each time an ad is shown, the
                // analytics event "my_Ad_fullscreen" is logged.
                public void onAdLoaded() {
                    if (show){
                        if (finalShow_ad)
                            interstitialAd.show();
                        Bundle params = new Bundle();
                        params.putString("onPushOpen", "show" );
                        AbstractLevel1Activity.mFirebaseAnalytics.logEvent("my_Ad_fullscreen", params);
                    }
                }

                @Override
                public void onAdClosed() {
                }
            });
            interstitialAd.loadAd(builder.build());

        }catch(Exception e) {e.printStackTrace();}
    }

    /**
     * Handle the receipt of a push. Broadcasts the push data locally, then shows the notification
     * either right away or after a random delay of up to "max_push_delay_in_ms".
     */
    @Override
    public void onPushReceive(final Context context, final Intent intent) {
        Log.i(TAG, "\n\n\n\n\n\n\n\n\n\nonPushReceive triggered!");

        // Sent before any filtering, so listeners also receive pushes that are later dropped as
        // blocked, duplicate or test.
        Intent intentMessageReceived= new Intent("PUSH_RECEIVED");
        intentMessageReceived.putExtra("com.parse.Data", intent.getStringExtra("com.parse.Data"));
        context.sendBroadcast(intentMessageReceived);


        int time_delay = 0;

        // If delayed time is not defined
        try{ time_delay = (new JSONObject(intent.getStringExtra("com.parse.Data"))).optInt("max_push_delay_in_ms", 0); }catch(Exception e){}
        // Zero covers both a missing key and a payload that fails to parse, since the exception is
        // swallowed and time_delay stays 0.
        if (time_delay==0){
            onPushReceiveDelayed(context, intent);

        }else {

            // If delay is needed
            final Runnable myRunnable = new Runnable() {
                public void run() {
                    onPushReceiveDelayed(context, intent);
                }
            };


            final int min = 0;
            final int max = time_delay;
            // Picks a delay between 0 and max_push_delay_in_ms inclusive. For example, max 3000
            // gives nextInt(3001) plus 0, somewhere from 0 to 3000 ms.
            final int random = new Random().nextInt((max - min) + 1) + min;
            final Timer timer = new Timer();

            // Retries posting on every period until the post succeeds
            try {
                // The task runs on the Timer thread and hands the work to myHandler, created on
                // the receiving thread. It cancels itself and its Timer after the first post that
                // does not throw, so normally it fires only once, after `random` ms.
                timer.scheduleAtFixedRate(new java.util.TimerTask() {
                                              public void run() {
                                                  Boolean exception = false;
                                                  try {
                                                      // Handler.post reports failure by returning false
                                                      // rather than throwing, so in practice the first run
                                                      // cancels the task.
                                                      myHandler.post(myRunnable);
                                                  }catch(Exception e){
                                                      exception = true;
                                                  }
                                                  if (!exception) {
                                                      cancel();
                                                      timer.cancel();
                                                  }
                                              }
                                          }, random, random
                );
            } catch (Exception e) {
                // Reached when scheduling throws, for example when random is 0:
                // scheduleAtFixedRate rejects a zero period. The push is then handled at once.
                timer.cancel();
                onPushReceiveDelayed(context, intent);
            }
        }
    }

    /**
     * Runs the whole pipeline for one push, in this order: load settings, parse the payload, block
     * check, duplicate check, store, pick the id, test exit, permission checks, then build. A push
     * that is later filtered out, or marked test, is still stored and counted as unread.
     */
    public void onPushReceiveDelayed(Context context, Intent intent) {

        Log.i(TAG, "\n\n\n\n\n\n\n\n\n\nonPushReceiveDelayed triggered!");


        // The same "SETTINGS" file that holds the user's tags, blocked users and per-type push
        // switches. It is re-read for every push, so settings changes take effect on the next
        // push.
        SharedPreferences sharedPreferences = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            my_tags_str = sharedPreferences.getString("MY_TAGS_STR", "NOTSET");
            blocked_users = sharedPreferences.getStringSet("BLOCKED_USERS", new HashSet<String>());
            isNotificationAllowed = sharedPreferences.getBoolean("isNotificationAllowed", true);
            isSoundEnabled2 = sharedPreferences.getBoolean("isSoundEnabled2", false);
            isVibrationEnabled2 = sharedPreferences.getBoolean("isVibrationEnabled2", false);
            isPushAllowedWhenSomeonePost = sharedPreferences.getBoolean("whenSomeonePost", true);
            isPushAllowedWhenSomeoneFollowsMe = sharedPreferences.getBoolean("whenSomeoneFollowsMe", true);
            isPushAllowedWhenSomeoneComments = sharedPreferences.getBoolean("whenSomeoneComments", true);
        }

        Log.i(TAG, "isNotificationAllowed: " + isNotificationAllowed);
        Log.i(TAG, "isSoundEnabled2      : " + isSoundEnabled2);
        Log.i(TAG, "isVibrationEnabled2   : " + isVibrationEnabled2);

        Log.i(TAG, "isPushAllowedWhenSomeonePost       : " + isPushAllowedWhenSomeonePost);
        Log.i(TAG, "isPushAllowedWhenSomeoneFollowsMe  : " + isPushAllowedWhenSomeoneFollowsMe);
        Log.i(TAG, "isPushAllowedWhenSomeoneComments   : " + isPushAllowedWhenSomeoneComments);

        int time_delay = 0;
        JSONObject json_data = null;
        try {
            // If the extra is missing or not JSON, the exception is caught, json_data stays null,
            // and the fields keep their earlier values.
            json_data = new JSONObject(intent.getStringExtra("com.parse.Data"));


            push_type = json_data.optString("push_type", "UNKNOWN");
            alert = json_data.optString("alert");
            title = json_data.optString("title");
            tags = json_data.optString("tags");
            resource_url = json_data.optString("resource_url");
            resource_type = json_data.optString("resource_type");
            creator_user_id = json_data.optString("creator_user_id");
            commenter_id = json_data.optString("commenter_id");
            following_user_id = json_data.optString("following_user_id");
            creator_dp = json_data.optString("creator_dp");
            objectId = json_data.optString("objectId");
            comment_id = json_data.optString("comment_id");
            channel_hint = json_data.optString("channel_hint");
            // channel_time is 0 when absent. It only affects the duplicate signature of MESSAGE
            // pushes and the log.
            time = json_data.optLong("channel_time");
            compose_from_obj = json_data.optBoolean("compose_from_obj", false);
            // When true, each push normally gets its own random id and no group, so notifications
            // pile up instead of replacing each other.
            unique_msg = json_data.optBoolean("unique_msg", true);
            fixed_notification_id = json_data.optInt("fixed_notification_id", 0);
            set_max_priority = json_data.optBoolean("set_max_priority", false);
            set_only_alert_once = json_data.optBoolean("set_only_alert_once", false);
            set_full_screen_intent = json_data.optBoolean("set_full_screen_intent", false);
            mute_sound = json_data.optBoolean("mute_sound", false);
            mute_vibration = json_data.optBoolean("mute_vibration", false);
            force_sound = json_data.optBoolean("force_sound", false);
            force_long_sound = json_data.optBoolean("force_long_sound", false);
            force_vibration = json_data.optBoolean("force_vibration", false);
            force_long_vibration = json_data.optBoolean("force_long_vibration", false);
            expiration_interval = json_data.optInt("expiration_interval", 21601);
            notify_all = json_data.optBoolean("notify_all", false);
            ad_on_push = json_data.optBoolean("ad_on_push", false);
            ad_on_msg_read = json_data.optBoolean("ad_on_msg_read", false);
            test = json_data.optBoolean("test", false);
            force_short_vibration = json_data.optBoolean("force_short_vibration", false);
            // The default lets pushes through even when the user disabled notifications, but
            // silently. For example, with isNotificationAllowed false and no key in the payload,
            // notifications get re-enabled with mute_sound and mute_vibration set to true.
            override_blocked_notifications = json_data.optString("override_blocked_notifications", "#mute_sound #mute_vibration ");
            time_delay = json_data.optInt("max_push_delay_in_ms", 0);

            try {
                // The Parse channel, when present, becomes the notification channel id. If it is
                // null, BuildNotification falls back to channel_hint.
                channel = intent.getExtras().getString("com.parse.Channel");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            Log.i(TAG, "================= " + e.getMessage());
            e.printStackTrace();
        }

        Log.i(TAG, "push_type is " + push_type);
        Log.i(TAG, "alert is " + alert);
        Log.i(TAG, "title is " + title);
        Log.i(TAG, "resource_type is " + resource_type);
        Log.i(TAG, "postId is " + objectId);
        Log.i(TAG, "comment_id is " + comment_id);
        Log.i(TAG, "creator_user_id is " + creator_user_id);
        Log.i(TAG, "commenter_id is " + commenter_id);
        Log.i(TAG, "following_user_id is " + following_user_id);
        Log.i(TAG, "time is " + time);

        Log.i(TAG, "channel_hint is " + channel_hint);
        Log.i(TAG, "compose_from_obj is " + compose_from_obj);
        Log.i(TAG, "unique_msg is " + unique_msg);
        Log.i(TAG, "fixed_notification_id is " + fixed_notification_id);
        Log.i(TAG, "set_max_priority is " + set_max_priority);
        Log.i(TAG, "set_only_alert_once is " + set_only_alert_once);
        Log.i(TAG, "set_full_screen_intent is " + set_full_screen_intent);
        Log.i(TAG, "mute_sound is " + mute_sound);
        Log.i(TAG, "mute_vibration is " + mute_vibration);
        Log.i(TAG, "force_sound is " + force_sound);
        Log.i(TAG, "force_long_sound is " + force_long_sound);
        Log.i(TAG, "force_vibration is " + force_vibration);
        Log.i(TAG, "force_long_vibration is " + force_long_vibration);
        Log.i(TAG, "expiration_interval is " + expiration_interval);
        Log.i(TAG, "notify_all is " + notify_all);

        Log.i(TAG, "ad_on_push is " + ad_on_push);
        Log.i(TAG, "ad_on_msg_read is " + ad_on_msg_read);
        Log.i(TAG, "test is " + test);
        Log.i(TAG, "force_short_vibration is " + force_short_vibration);
        Log.i(TAG, "override_blocked_notifications is " + override_blocked_notifications);

        Log.i(TAG, "time delay " + time_delay);
        Log.i(TAG, "channel is " + channel);


        // If blocked
        try{
            // A channel_hint containing "ALL" bypasses blocking. Any exception here, such as a
            // null channel_hint, is swallowed and the push continues.
            if (blocked_users.contains(creator_user_id) && !channel_hint.contains("ALL")){
                Log.i(TAG, "SKIPPING NOTIFICATION FROM BLOCKED USER");
                return;
            }
        }catch(Exception e){}
        try{
            if (blocked_users.contains(following_user_id) && !channel_hint.contains("ALL")){
                Log.i(TAG, "SKIPPING NOTIFICATION FROM BLOCKED USER");
                return;
            }
        }catch(Exception e){}
        try{
            if (blocked_users.contains(commenter_id) && !channel_hint.contains("ALL")){
                Log.i(TAG, "SKIPPING NOTIFICATION FROM BLOCKED USER");
                return;
            }
        }catch(Exception e){}

        // If duplicate
        String current_notification_signature =
                (objectId==null?"":objectId)+"_"+
                (comment_id==null?"":comment_id)+"_"+
                (creator_user_id==null?"":creator_user_id)+"_"+
                (following_user_id==null?"":following_user_id)+"_"+
                (commenter_id==null?"":commenter_id);
        // For MESSAGE pushes, channel_time is appended, so two messages with the same ids but
        // different times are not treated as duplicates.
        if (push_type.equals("MESSAGE"))
            current_notification_signature += "_"+time;

        if (last_notification_signature.contains(current_notification_signature)){
            // Signatures shorter than 5 characters are never skipped. For example, a non-MESSAGE
            // push with all five ids empty yields four underscores only, so such pushes always
            // pass.
            if (current_notification_signature.length()>=5) {
                Log.i(TAG, "SKIPPING DUPLICATE NOTIFICATION: " + current_notification_signature);
                return;
            }
        }else{
            // Clears only when more than 50 entries are held. The 52nd new signature empties the
            // set and then becomes its only entry, after which older pushes can repeat.
            if (last_notification_signature.size()>50)
                last_notification_signature.clear();
            last_notification_signature.add(current_notification_signature);
        }


        //============================= Adding this Push to datastore ==================

        try {

            // NOTIFICATIONS holds a JSON array of strings, each a serialized payload object, for
            // in-app listing.
            SharedPreferences sharedPreferencesLocal = context.getSharedPreferences("Main", Context.MODE_PRIVATE);
            String json = sharedPreferencesLocal.getString("NOTIFICATIONS", "[]");
            if (json == null || json.isEmpty())
                json = "[]";
            if (json != null) {
                JSONArray stored_notifications = new JSONArray(json);
                // Trims before the new entry is added, so the list can hold 201 entries
                // afterwards. JSONArray.remove exists only from KitKat, so older devices drop the
                // whole list instead.
                while (stored_notifications.length() > 200) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        stored_notifications.remove(0);
                    else
                        stored_notifications = new JSONArray("[]");
                }

                // If the payload failed to parse, json_data is null. The put then throws, the
                // outer catch swallows it, and storage is skipped without any sign.
                json_data.put("ID", current_notification_signature);
                json_data.put("TIME", new Date().getTime());
                stored_notifications.put(json_data.toString());

                SharedPreferences.Editor prefEditor = sharedPreferencesLocal.edit();
                if (prefEditor != null) {

                    // Counts entries with no "Checked" key or with Checked false. Entries that
                    // fail to parse, or whose Checked is not a boolean, are not counted.
                    int unread_count = 0;
                    for (int i = 0; i < stored_notifications.length(); i++) {
                        String json_data_str = stored_notifications.getString(i).toString();
                        if (json_data_str != null) {
                            try {
                                JSONObject sub_json_data = new JSONObject(json_data_str);
                                if (!sub_json_data.has("Checked") || sub_json_data.getBoolean("Checked") ==false)
                                    unread_count ++ ;
                            }catch (Exception e){}
                        }
                    }

                    Log.i(TAG, "writing NOTIFICATIONS_UNREAD_COUNT: " + unread_count);
                    prefEditor.putInt("NOTIFICATIONS_UNREAD_COUNT", unread_count);
                    prefEditor.putString("NOTIFICATIONS", stored_notifications.toString());
                    // apply writes asynchronously, so a reader in the same process sees the new
                    // values at once, but the disk write may finish later.
                    prefEditor.apply();
                }
            }
        }catch (Exception e){}


        // =========================== SHOWING THE NOTIFICATION ================================================
        Random rand = new Random();
        // nextInt(8999) gives 0 to 8998, so the id falls between 1000 and 9998. Branches below may
        // replace it with a stable id when unique_msg is false.
        if (fixed_notification_id==0)
            notification_id = rand.nextInt(9999 - 1000) + 1000;
        else
            notification_id = fixed_notification_id;


        // Test pushes are deduplicated and stored, but never trigger an ad or a notification.
        if (test)
            return;



        // Requested before the permission checks, so the ad can appear even when the notification
        // itself is suppressed below.
        if (ad_on_push)
            loadAd(true, "AD_ID_FORCED_PUSH_NOTIFICATION", context);

        // Classification rests only on which id is non-empty. When both are set, the comment
        // branch below wins over the follow branch.
        is_following_notification = (following_user_id != null && !following_user_id.isEmpty());
        is_comment = (commenter_id != null && !commenter_id.isEmpty());

        // notify_all bypasses the user's switches and the override handling entirely.
        if (!notify_all) {

            // Check if need to override not notification condition
            if (!isNotificationAllowed && !override_blocked_notifications.isEmpty()) {
                isNotificationAllowed = true;

                if (override_blocked_notifications.contains("#set_max_priority "))
                    set_max_priority = true;

                if (override_blocked_notifications.contains("#set_only_alert_once "))
                    set_only_alert_once = true;

                if (override_blocked_notifications.contains("#set_full_screen_intent "))
                    set_full_screen_intent = true;

                if (override_blocked_notifications.contains("#mute_sound "))
                    mute_sound = true;

                if (override_blocked_notifications.contains("#mute_vibration "))
                    mute_vibration = true;

                if (override_blocked_notifications.contains("#force_sound "))
                    force_sound = true;

                if (override_blocked_notifications.contains("#force_long_sound "))
                    force_long_sound = true;

                if (override_blocked_notifications.contains("#force_vibration "))
                    force_vibration = true;

                if (override_blocked_notifications.contains("#force_long_vibration "))
                    force_long_vibration = true;

                if (override_blocked_notifications.contains("#ad_on_push "))
                    ad_on_push = true;

                if (override_blocked_notifications.contains("#ad_on_msg_read "))
                    ad_on_msg_read = true;

                if (override_blocked_notifications.contains("#force_short_vibration "))
                    force_short_vibration = true;
            }

            if (!isNotificationAllowed) return;
            if (is_comment && !isPushAllowedWhenSomeoneComments) return;
            if (is_following_notification && !isPushAllowedWhenSomeoneFollowsMe) return;
            // Only post pushes (neither comment nor follow) need the "when someone posts" setting.
            if (!is_comment && !is_following_notification && !isPushAllowedWhenSomeonePost) return;

        }

        if (is_comment) {
            Log.i(TAG, "is_comment: BuildNotification");
            // A stable id from the commenter's hash makes each new comment notification from that
            // person replace the previous one.
            if (fixed_notification_id==0 && !unique_msg)
                notification_id = commenter_id.hashCode();

            BuildNotificationWithCreatorIconAndResourceUrl(
                    context,
                    intent,
                    title,
                    alert ,
                    null,
                    null,
                    commenter_id,
                    creator_dp);
        }
        else if (is_following_notification) {
            Log.i(TAG, "is_following_notification: BuildNotification");
            // Same scheme as comments: one replaceable notification per following user.
            if (fixed_notification_id==0 && !unique_msg)
                notification_id = following_user_id.hashCode();

            BuildNotificationWithCreatorIconAndResourceUrl(
                    context,
                    intent,
                    title,
                    alert,
                    null,
                    null,
                    following_user_id,
                    creator_dp);
        }
        else if (compose_from_obj==false){
            Log.i(TAG, "!compose_from_obj: BuildNotification");
            Log.i(TAG, "================== ! CREATING NOTIFICATION WITHOUT OBJECT ! =================");
            if (fixed_notification_id==0 && !unique_msg)
                notification_id  = 1;

            // No post lookup here. The "*" prefix on the alert distinguishes this path, as the "!"
            // prefixes do for the lookup paths.
            BuildNotification(
                    context,
                    intent,
                    title,
                    "*" + alert ,
                    null,
                    null,
                    null);
        }
        else {

            // Non-unique pushes with channel_hint exactly "ALL" share id 1, so each replaces the
            // previous. Other non-unique pushes share one id per creator.
            if (!unique_msg && channel_hint!=null && channel_hint.equals("ALL")){
                if (fixed_notification_id==0 && !unique_msg)
                    notification_id  = 1;
            }else if (fixed_notification_id==0 && !unique_msg)
                notification_id = creator_user_id.hashCode();

            if (creator_user_id != null && !creator_user_id.isEmpty()) {
                Log.i(TAG, "=> Has creator info: BuildNotificationWithCreatorIconAndResourceUrl");

                boolean should_block = false;

                // Tag filtering applies only when the user has saved tags that include neither
                // "UNTAGGED" nor "NOTSET". Matching uses String.contains on the saved string, so a
                // post tag "art" matches saved tags that contain "party".
                if (!notify_all && !my_tags_str.contains("UNTAGGED") && !my_tags_str.contains("NOTSET")) {
                    // split keeps a leading empty element, so tags of "" or " sports" make
                    // post_tags[0] empty and the post is blocked as untagged.
                    String[] post_tags = tags.split("\\s+");

                    if (post_tags == null || post_tags.length == 0 || post_tags[0].isEmpty())
                        {should_block = true; title = "1 Untagged posts not allowed: " + title;}
                    else if (!my_tags_str.contains("Like") ) {
                        boolean foundOne = false;
                        for (String tag: post_tags) {
                            if (my_tags_str.contains(tag))
                                foundOne = true;
                        }
                        // A blocked post only gets its title field rewritten. No notification is
                        // built for it.
                        if (!foundOne){should_block = true; title = "3 non of the post tag match user liking: " + tags + "  " + title;}
                    }else if(post_tags.length<=0)
                        {should_block = true; title = "2 Untagged posts not allowed: " + title;}


                }

                if (!should_block) {
                    BuildNotificationWithCreatorIconAndResourceUrl(
                            context,
                            intent,
                            title,
                            alert,
                            resource_url,
                            resource_type,
                            creator_user_id,
                            creator_dp);
                }
            } else {
                Log.i(TAG, "do not have creator info: GetCreatorAndBuildNotificationWithCreatorIconAndResourceUrl");
                // With no creator id in the payload, the post is fetched first, and the
                // notification is built in the query callback.
                GetCreatorAndBuildNotificationWithCreatorIconAndResourceUrl(context, intent);
            }
        }
    }



    // =========================== PUSH NOTIFICATION MANIPULATION ================================================
    private void GetCreatorAndBuildNotificationWithCreatorIconAndResourceUrl(final Context context, final Intent intent) {

        // Looks up the post by objectId in Posts_v1, pulling in the Creator pointer, and builds
        // the notification from the post's own Message, ResourceURL and ResourceType. Each failure
        // still shows a notification from the payload alert, with a marker prefix naming the
        // failure. The callback reads the title field when it runs, not when the query started.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Posts_v1");
        query.whereEqualTo("objectId", objectId);
        query.include("Creator");
        Log.i(TAG, "================== wait... searching post with objectId in Posts_v1 (includes Creator) =================");

        // The cache policy comes from a shared static helper, so this query behaves like the app's
        // other post queries.
        AbstractLevel1Activity.SetQueryCachePolocyStatic(query);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject current_post, ParseException e) {

                Log.i(TAG, "========== PARSE get current post by id ==========");
                try {
                    if (e != null) {
                        Log.e(TAG, "ParseException: " + e.getMessage());
                        BuildNotification(
                                context,
                                intent,
                                title,
                                "!" + alert,
                                null,
                                null,
                                null);
                    } else if (current_post == null) {
                        BuildNotification(
                                context,
                                intent,
                                title,
                                "!!" + alert,
                                null,
                                null,
                                null);
                        Log.e(TAG, "post_list == null");
                    } else {
                        Log.i(TAG, "================== CREATING NOTIFICATION FROM OBJECT ============");

                        // A Creator that is not a ParseUser throws ClassCastException, which lands
                        // in the catch below and produces the "!!!!" notification.
                        ParseUser creator = (ParseUser)current_post.getParseObject("Creator");
                        String text_rsp = current_post.getString("Message");
                        String resource_url = current_post.getString("ResourceURL");
                        String resource_type = current_post.getString("ResourceType");
                        String creator_dp = null;
                        String creator_user_id = null;
                        if (creator != null) {
                            creator_dp = creator.getString("DP_URL");
                            creator_user_id = creator.getObjectId();
                        }

                        BuildNotificationWithCreatorIconAndResourceUrl(
                                context,
                                intent,
                                title,
                                text_rsp,
                                resource_url,
                                resource_type,
                                creator_user_id,
                                creator_dp);
                    }
                } catch (Exception ex) {
                    BuildNotification(
                            context,
                            intent,
                            title,
                            "!!!!" + alert,
                            null,
                            null,
                            null);
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * First stage of the image chain. It fetches the big picture only when resource_type contains
     * "image", and either result moves on to BuildNotificationWithCreatorIcon. The load completes
     * asynchronously, so this method returns before the notification exists.
     */
    private void BuildNotificationWithCreatorIconAndResourceUrl(final Context context, final Intent intent, final String title, final String message_from_obj, final String resource_url, final String resource_type, final String creator_user_id, final String creator_dp) {

        // ================== MIDDLE BIG IMAGE ================================================================
        final ImageLoader imageLoader = ImageLoader.getInstance();

        if (resource_type != null && resource_type.contains("image")) {
            imageLoader.loadImage(resource_url, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    Log.i(TAG, "onPrepareLoad Prepare Load - resource_url_bitmap");
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Log.i(TAG, "onBitmapFailed FAILED - resource_url_bitmap");
                    // A failed big image load is not fatal: the notification is built as text
                    // only.
                    BuildNotificationWithCreatorIcon(context, intent, imageLoader, title, message_from_obj, null, creator_user_id, creator_dp);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Log.i(TAG, "onBitmapLoaded PASS - resource_url_bitmap");
                    BuildNotificationWithCreatorIcon(context, intent, imageLoader, title, message_from_obj, loadedImage, creator_user_id, creator_dp);
                }
            });
        } else
            BuildNotificationWithCreatorIcon(context, intent, imageLoader, title, message_from_obj, null, creator_user_id, creator_dp);
    }

    /**
     * Second stage. It loads the creator picture as the large icon, then calls BuildNotification.
     * If that load fails, the big picture already loaded is dropped too, since null is passed for
     * both bitmaps.
     */
    private void BuildNotificationWithCreatorIcon(final Context context, final Intent intent, final ImageLoader imageLoader, final String title, final String message_from_obj, final Bitmap resource_url_bitmap, final String creator_user_id, final String creator_dp) {


        // ================== SMALL ICON ================================================================
        if (creator_dp != null && !creator_dp.isEmpty()) {

            DisplayImageOptions options = new DisplayImageOptions.Builder().
                    showImageForEmptyUri(R.drawable.ic_launcher_icon).
                    showImageOnFail(R.drawable.ic_launcher_icon).
                    cacheInMemory(true).
                    cacheOnDisk(true).
                    imageScaleType(ImageScaleType.NONE).
                    bitmapConfig(Bitmap.Config.RGB_565).
                    considerExifParams(true)
                    .postProcessor(new BitmapProcessor() {
                        @Override
                        public Bitmap process(Bitmap bitmap) {
                            // Forces 100 by 100 regardless of aspect ratio, which keeps the large
                            // icon small.
                            return Bitmap.createScaledBitmap(bitmap, 100, 100, false);
                        }
                    })
                    .build();

            imageLoader.loadImage(creator_dp, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    Log.i(TAG, "onPrepareLoad Prepare Load - creator_dp_bitmap");
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Log.i(TAG, "onBitmapFailed FAILED - creator_dp_bitmap");
                    BuildNotification(context, intent, title, message_from_obj, null, creator_user_id, null);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Log.i(TAG, "onBitmapLoaded PASS - creator_dp_bitmap");
                    BuildNotification(context, intent, title, message_from_obj, resource_url_bitmap, creator_user_id, loadedImage);
                }
            });
        } else
            BuildNotification(context, intent, title, message_from_obj, resource_url_bitmap, creator_user_id, null);

    }




    /**
     * Final stage, always reached for a shown notification. It builds the tap intent, styles,
     * channel, sound, vibration and group from the instance fields, posts under notification_id,
     * and schedules the expiry alarm. It runs in whichever thread delivered the last callback.
     */
    private void BuildNotification(final Context context, final Intent intent, final String title, final String message_from_obj, final Bitmap resource_url_bitmap, final String creator_user_id, final Bitmap creator_dp_bitmap) {

        // Stored in a field because the builder obtains its large icon by calling the overridden
        // getLargeIcon.
        bitmapIcon = creator_dp_bitmap;

        try {
            Log.e("BuildNotification", "compose_from_obj: " + compose_from_obj);
            Log.e("BuildNotification", "creator_user_id: " + creator_user_id);


        } catch (Exception e) {
            e.printStackTrace();
        }



        // The title replaces the app name when given
        String appName = context.getString(R.string.app_name);
        if (title != null && !title.isEmpty())
            appName = title;




        // ================== PENDING INTENT ================================================================
        Intent pushIntent = new Intent("com.parse.push.intent.OPEN");
        pushIntent.putExtras(intent.getExtras());
        pushIntent.setPackage(context.getPackageName());
        pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent piIntent = null;
        try {
            // notification_id is the request code, so pushes with different ids keep separate tap
            // intents, while a reused id has its extras replaced by FLAG_UPDATE_CURRENT. If
            // creation throws, it is retried once with the intent flags cleared.
            piIntent = PendingIntent.getBroadcast(context, notification_id, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            pushIntent.setFlags(0);
            piIntent = PendingIntent.getBroadcast(context, notification_id, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }



        // ================== BIG PICTURES ================================================================
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                .bigPicture(resource_url_bitmap)
                .setSummaryText(message_from_obj);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(message_from_obj);


        // The app's bell sound, used only when force_long_sound is set. The other sound branches
        // use the system default notification sound.
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.bell);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // Writes back into the field, so the fallback to channel_hint lasts for later pushes
        // handled by this instance.
        if (this.channel == null)
            channel = channel_hint;


        // Defaults to the default_notification_channel_id resource when neither the Parse channel
        // nor channel_hint is set.
        String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
        if (channel != null && !channel.isEmpty())
            CHANNEL_ID = channel;


        // ================== NOTIFICATION ================================================================
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setLargeIcon(getLargeIcon(context, intent)) // Creator picture is given here
                .setContentTitle(appName)
                .setContentText(message_from_obj)
                .setColor(Color.RED)
                .setLights(Color.GREEN, 3000, 3000)
                .setContentIntent(piIntent)
                .setAutoCancel(true);


        // Each later setSound or setVibrate replaces the earlier value, so the order of these
        // blocks sets precedence. For vibration, force_short_vibration beats force_long_vibration,
        // which beats force_vibration, which beats the mute default.
        if (!isSoundEnabled2 ) {
            Uri uri = null;
            notificationBuilder.setSound(uri);
        }

        if (!isVibrationEnabled2 ) {
            long [] vb = null;
            notificationBuilder.setVibrate(vb);
        }


        if (set_full_screen_intent){
            notificationBuilder.setFullScreenIntent(piIntent, true);
        }

        if (!mute_sound) {
            notificationBuilder.setSound(alarmSound);
        }
        if (!mute_vibration) {
            notificationBuilder.setVibrate(new long[]{1000, 1000});
        }


        if (force_sound) {
            notificationBuilder.setSound(alarmSound);
        }
        if (force_long_sound) {
            notificationBuilder.setSound(sound);
        }
        if (force_vibration) {
            notificationBuilder.setVibrate(new long[]{1000, 1000});
        }
        if (force_long_vibration) {
            notificationBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000});
        }
        if (force_short_vibration) {
            notificationBuilder.setVibrate(new long[] { 100, 100});
        }



        if (set_max_priority){
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        }

        if (set_only_alert_once) {
            notificationBuilder.setOnlyAlertOnce(true);
        }

        // Grouping applies only to non-unique pushes: by creator for object-based posts, one group
        // for all follow notifications, otherwise by the post id's hash.
        if (!unique_msg) {
            try {
                if (compose_from_obj && creator_user_id != null)
                    notificationBuilder.setGroup(creator_user_id);
                else if ( is_following_notification)
                    notificationBuilder.setGroup("is_following_notification");
                else if (objectId != null)
                    notificationBuilder.setGroup("" + objectId.hashCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The big picture style is used only when an image was loaded. Otherwise the big text
        // style shows the full message.
        try {
            if (resource_url_bitmap != null)
                notificationBuilder.setStyle(bigPictureStyle);
            else
                notificationBuilder.setStyle(bigTextStyle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            // On Android O and later the channel is (re)created on every post, named after its id,
            // with high importance. Recreating an existing channel does not change its importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String CHANNEL_NAME = CHANNEL_ID;
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);


                mChannel.enableLights(true);
                mChannel.setLightColor(Color.YELLOW);


                notificationBuilder.setChannelId(CHANNEL_ID);
                mNotifyMgr.createNotificationChannel(mChannel);
            }
            Log.i(TAG, "======= Posing Notification on channelId: " + CHANNEL_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // notification_id is also the tap intent's request code and what the expiry alarm
            // cancels.
            mNotifyMgr.notify(notification_id, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Schedules removal of this notification_id after expiration_interval. Note that the same
        // id may since have been reused by a newer push.
        NotificationUtils.SetupAlarmToCancelNotification(context, expiration_interval, notification_id);
    }


    /**
     * The Parse hook that the builder above calls for the large icon. It returns the creator
     * bitmap from the latest BuildNotification call, or the launcher icon when there is none.
     */
    @Override
    protected Bitmap getLargeIcon(Context context, Intent intent) {
        if (bitmapIcon != null)
            return bitmapIcon;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return BitmapFactory.decodeResource(context.getResources(), com.generic.library.photowebviewer.R.drawable.ic_launcher_icon);
        else
            return BitmapFactory.decodeResource(context.getResources(), com.generic.library.photowebviewer.R.drawable.ic_launcher_icon);
    }

}
