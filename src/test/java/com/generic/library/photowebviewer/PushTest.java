/*
 * Tests incoming push handling, the inbox and device-event notifications, feeding FCM-style
 * messages straight into MyFirebaseMessagingService. Pushes are built by push. Results are read in
 * two places: notifications posted to the NotificationManager, found by title through shown, and
 * the JSON inbox kept in the "Main" shared preferences under NOTIFICATIONS, counted by stored. The
 * scenarios cover a post push that loads its post and opens it when tapped; suppression by
 * duplicate, blocked sender, test flag and user settings; the bell inbox with read, reply and
 * delete; and battery, boot and alarm broadcasts. Titles carry a nanoTime suffix so entries left
 * by earlier tests cannot match.
 */
package com.generic.library.photowebviewer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ListView;

import com.generic.library.NotificationUtil.MyFirebaseMessagingService;
import com.generic.library.photowebviewer.Posts.MHWMsgSwapViewActivity;
import com.generic.library.photowebviewer.Posts.NotificationsActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20 inbox, J21 a push handed over by the device, J22 alarm and device-event notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends TestSupport {
    /**
     * The image URL the test post points to; a push for that post is expected to show a picture.
     */
    static final String PICTURE = "http://localhost:1337/storage/Gallery/Cats/1.png";

    /**
     * Shorthand for the Robolectric application, the context that all preferences, services and
     * broadcasts here use.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Hands a Parse push to the app as FCM delivers it: push_id, time and the payload as JSON text under "data". */
    static void push(JSONObject data) throws Exception {
        // Formats the push time as UTC ISO-8601 with milliseconds.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, String> msg = new HashMap<>();
        // A fresh push_id each call, so a repeated payload still arrives as a separate message.
        msg.put("push_id", "p" + System.nanoTime());
        msg.put("time", iso.format(new Date()));
        // The whole payload is sent as one JSON string under "data".
        msg.put("data", data.toString());
        // Builds the messaging service and delivers the message straight to onMessageReceived.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(msg));
        // The condition is never true, so this only waits out 300 to let background work after
        // delivery run.
        waitFor(() -> false, 300);
    }

    /**
     * Notification manager from the application, whose shadow lists what has been posted.
     */
    static NotificationManager nm() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns the first posted notification whose title equals the given one, or null if none
     * matches.
     */
    static Notification shown(String title) {
        for (Notification n : shadowOf(nm()).getAllNotifications())
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        return null;
    }

    /** Entries stored in the inbox preferences with this title. */
    static int stored(String title) throws Exception {
        // A missing key counts as an empty inbox; each element is itself a JSON string holding one
        // entry.
        JSONArray inbox = new JSONArray(app().getSharedPreferences("Main", 0).getString("NOTIFICATIONS", "[]"));
        int count = 0;
        // Entries without a title give "" from optString and never match.
        for (int i = 0; i < inbox.length(); i++) if (title.equals(new JSONObject(inbox.getString(i)).optString("title"))) count++;
        return count;
    }

    /**
     * A post push loads the post from the server, shows its message with a picture, adds one inbox
     * entry and raises the badge; tapping opens the post, and the expiry alarm removes the
     * notification.
     */
    @Test
    public void pushLoadsPostShowsPictureAndTapOpensThePost() throws Exception {
        long n = System.nanoTime();
        // The post's creator, created on the server.
        String uid = rest("POST", "/users", new JSONObject().put("username", "shop" + n).put("password", "x")).getString("objectId");
        // An image post whose Message differs from the push alert text.
        String postId = create("Posts_v1", new JSONObject().put("Message", "New design " + n).put("Creator", pointer("_User", uid))
                .put("ResourceType", "image").put("ResourceURL", PICTURE)).getString("objectId");
        // WAKE_LOCK is granted so the service has the permission it may ask for while handling the
        // push.
        shadowOf(app()).grantPermissions(android.Manifest.permission.WAKE_LOCK);
        Activity home = launchHome();
        // compose_from_obj asks the app to build the notification from the post with this
        // objectId.
        push(new JSONObject().put("title", "Shop" + n).put("alert", "New design").put("push_type", "POST").put("objectId", postId)
                .put("compose_from_obj", true).put("notify_all", true));
        assertTrue(waitFor(() -> shown("Shop" + n) != null, 20000));
        Notification notification = shown("Shop" + n);
        // The text is the post's Message rather than the alert "New design", showing the post was
        // fetched.
        assertEquals("New design " + n, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(1, stored("Shop" + n));
        // The home badge counts the one unread entry.
        assertEquals("1", text(home.findViewById(R.id.hotlist_hot)));

        // Sends the tap intent and then pauses before reading what it started.
        notification.contentIntent.send();
        waitFor(() -> false, 300);
        Intent open = shadowOf(app()).getNextStartedActivity();
        // The tap is expected to start HomeActivity, built here with that intent.
        Activity opened = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
        // HomeActivity then opens the swipe feed; peeking leaves the intent in the queue for the
        // next assertion.
        assertTrue(waitFor(() -> {
            Intent next = shadowOf(opened).peekNextStartedActivity();
            return next != null && MHWMsgSwapViewActivity.class.getName().equals(next.getComponent().getClassName());
        }, 30000));
        // The feed is told to put this post on top via the TOPOBJID extra.
        assertEquals(postId, shadowOf(opened).getNextStartedActivity().getStringExtra("TOPOBJID"));

        // The expiry alarm removes this very notification.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if ("CANCEL_NOTIFICATION".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) alarm.operation.send();
        waitFor(() -> false, 300);
        // After the cancel alarm has fired, the notification is gone.
        assertNull(shown("Shop" + n));
    }

    /**
     * Checks four cases where a push is not shown: a duplicate, a blocked sender, a test push and
     * notifications switched off.
     */
    @Test
    public void duplicateBlockedTestAndSwitchedOffPushesAreNotShown() throws Exception {
        long n = System.nanoTime();
        // Blocks one sender id through the BLOCKED_USERS set in SETTINGS.
        app().getSharedPreferences("SETTINGS", 0).edit().putStringSet("BLOCKED_USERS", Collections.singleton("blocked" + n)).apply();
        JSONObject first = new JSONObject().put("title", "Sale" + n).put("alert", "Half price").put("creator_user_id", "seller" + n)
                .put("objectId", "post" + n).put("compose_from_obj", false);
        push(first);
        assertNotNull(shown("Sale" + n));
        // The same payload again, with a new push_id and the same objectId.
        push(first);
        // The duplicate added neither a second inbox entry nor a second notification.
        assertEquals(1, stored("Sale" + n));
        assertEquals(1, shadowOf(nm()).getAllNotifications().stream().filter(x -> ("Sale" + n).equals(x.extras.getString(Notification.EXTRA_TITLE))).count());

        // A copy of the first payload from the blocked creator is neither stored nor shown.
        push(new JSONObject(first.toString()).put("title", "Blocked" + n).put("objectId", "b" + n).put("creator_user_id", "blocked" + n));
        assertEquals(0, stored("Blocked" + n));
        assertNull(shown("Blocked" + n));

        // A push flagged as test is stored but not shown.
        push(new JSONObject(first.toString()).put("title", "Test" + n).put("objectId", "t" + n).put("test", true));
        assertEquals(1, stored("Test" + n));
        assertNull(shown("Test" + n));

        // Switches all notifications off; the remaining case is checked under this setting.
        app().getSharedPreferences("SETTINGS", 0).edit().putBoolean("isNotificationAllowed", false).apply();
        // An empty override_blocked_notifications value does not bring the notification back: it
        // is still stored but hidden.
        push(new JSONObject(first.toString()).put("title", "Off" + n).put("objectId", "o" + n).put("override_blocked_notifications", ""));
        assertEquals(1, stored("Off" + n));
        assertNull(shown("Off" + n));
    }

    /**
     * Switching off post notifications still lets comment and follow pushes show, while post
     * pushes are only stored.
     */
    @Test
    public void postSwitchOffLeavesCommentAndFollowPushes() throws Exception {
        long n = System.nanoTime();
        // Switches off notifications for new posts only, through the whenSomeonePost setting.
        app().getSharedPreferences("SETTINGS", 0).edit().putBoolean("whenSomeonePost", false).apply();
        // Carries comment fields, so it counts as a comment push and is still shown.
        push(new JSONObject().put("title", "Comment" + n).put("alert", "Nice").put("commenter_id", "c" + n)
                .put("objectId", "p" + n).put("comment_id", "m" + n));
        assertTrue(waitFor(() -> shown("Comment" + n) != null, 5000));
        // Carries following_user_id, so it counts as a follow push and is still shown.
        push(new JSONObject().put("title", "Follow" + n).put("alert", "Follows you").put("following_user_id", "f" + n));
        assertTrue(waitFor(() -> shown("Follow" + n) != null, 5000));
        // A plain post push is stored but not shown.
        push(new JSONObject().put("title", "Post" + n).put("alert", "New post").put("objectId", "q" + n).put("compose_from_obj", false));
        assertEquals(1, stored("Post" + n));
        assertNull(shown("Post" + n));
    }

    /**
     * A private message push raises the badge; the bell opens the inbox, where the entry can be
     * marked read, answered and deleted.
     */
    @Test
    public void bellListsPushMarksItReadRepliesAndDeletes() throws Exception {
        long n = System.nanoTime();
        // The sender, with an FBName display name that the push title repeats.
        String sender = rest("POST", "/users", new JSONObject().put("username", "ann" + n).put("password", "x").put("FBName", "Ann" + n)).getString("objectId");
        // The recipient, who is logged in next.
        rest("POST", "/users", new JSONObject().put("username", "bob" + n).put("password", "notset").put("email", "bob" + n + "@gmail.com"));
        ParseUser.logIn("bob" + n, "notset");
        Activity home = launchHome();
        // A MESSAGE push naming the sender in following_user_id.
        push(new JSONObject().put("push_type", "MESSAGE").put("title", "Ann" + n).put("alert", "Hello Bob").put("following_user_id", sender)
                .put("channel_time", n));
        // The badge reaches 1 once the push is handled.
        assertTrue(waitFor(() -> "1".equals(text(home.findViewById(R.id.hotlist_hot))), 10000));

        ((View) home.findViewById(R.id.hotlist_hot).getParent()).performClick();
        Intent inboxIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), inboxIntent.getComponent().getClassName());
        Activity inbox = Robolectric.buildActivity(NotificationsActivity.class, inboxIntent).setup().get();
        ListView list = inbox.findViewById(R.id.list);
        // The inbox list loads asynchronously; one row is expected.
        assertTrue(waitFor(() -> list.getChildCount() == 1, 30000));
        assertTrue(AppStart.screenTexts(inbox).containsAll(java.util.Arrays.asList("Ann" + n, "Hello Bob", "Reply")));
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.hotlist_hot).getVisibility());

        // Tapping the entry's comment view stores Checked true and hides the badge.
        list.getChildAt(0).findViewById(R.id.comment).performClick();
        assertTrue(new JSONObject(new JSONArray(inbox.getSharedPreferences("Main", 0).getString("NOTIFICATIONS", "[]")).getString(0)).getBoolean("Checked"));
        assertEquals(View.INVISIBLE, inbox.findViewById(R.id.hotlist_hot).getVisibility());
        // After the tap the screen also shows the "Say 'Hi'" text.
        assertTrue(waitFor(() -> AppStart.screenTexts(inbox).contains("Say 'Hi'"), 5000));

        // Reply opens the private-message dialog addressed to the sender's display name.
        list.getChildAt(0).findViewById(R.id.reply_button).performClick();
        assertTrue(dialogTexts().toString(), waitFor(() -> dialogTexts().contains("Send Private Message to - Ann" + n), 15000));

        // Delete removes the entry from the stored inbox and from the list.
        list.getChildAt(0).findViewById(R.id.delete_button).performClick();
        assertTrue(LoginTest.shows(inbox, "Removed"));
        assertEquals(0, stored("Ann" + n));
        assertTrue(waitFor(() -> list.getChildCount() == 0, 5000));
    }

    /**
     * Plugging in a charger posts a battery notification; a boot arms a repeating heartbeat alarm;
     * a cancel broadcast without an id removes nothing.
     */
    @Test
    public void chargerAndHeartbeatPostNotifications() throws Exception {
        long n = System.nanoTime();
        // A sticky battery state of 57 of 100, read when the power-connected broadcast arrives.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Limited to the app's package so only its own receiver gets the broadcast.
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED).setPackage(app().getPackageName()));
        // The title shows the battery level as a percentage.
        assertTrue(waitFor(() -> shown("(57%) POWER CONNECTED") != null, 5000));
        Notification power = shown("(57%) POWER CONNECTED");
        assertEquals("1:04min to full charge - Click to check new posts", power.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap intent opens HomeActivity with a com.parse.Data extra whose objectId is "proxy".
        Intent tap = shadowOf(power.contentIntent).getSavedIntent();
        assertEquals("{\"objectId\":\"proxy\"}", tap.getStringExtra("com.parse.Data"));
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());

        // A restart arms the heartbeat at the interval the remote config stored; each ring shows the stored message.
        app().getSharedPreferences("Main", 0).edit().putInt("NotifyInterval", 3600).putString("NotifyMsg", "Fresh posts " + n).apply();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
        waitFor(() -> false, 300);
        // Reads the next scheduled alarm after the boot broadcast.
        ShadowAlarmManager.ScheduledAlarm heartbeat = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The stored 3600 comes back as a 3600000 interval, a factor of 1000.
        assertEquals(3600000, heartbeat.interval);
        // Fires the heartbeat once; the notification text must then be the stored message.
        heartbeat.operation.send();
        assertTrue(waitFor(() -> shadowOf(nm()).getAllNotifications().stream()
                .anyMatch(x -> ("Fresh posts " + n).equals(String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TEXT)))), 5000));

        // A cancel alarm without an id is ignored.
        app().sendBroadcast(new Intent("CANCEL_NOTIFICATION").setClassName(app(), "com.generic.library.NotificationUtil.AlarmTriggeredBroadcastReceiver"));
        waitFor(() -> false, 300);
        // The notifications posted above are still there afterwards.
        assertFalse(shadowOf(nm()).getAllNotifications().isEmpty());
    }
}
