/*
 * End-to-end Robolectric tests for the people list, following and unfollowing, blocking, profiles
 * and private messages, run against the Parse server reached through the REST helpers inherited
 * from TestSupport. Every test seeds its own users with a System.nanoTime suffix so that names
 * from earlier runs never collide. It then signs in, drives the screens by clicking views, and
 * reads back the message bars and dialog text the app shows. Finally it checks the stored rows,
 * counters and relation queries on the server. Server writes happen asynchronously, so most checks
 * poll with waitFor instead of reading once.
 */
package com.generic.library.photowebviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.generic.library.photowebviewer.Posts.NotificationsActivity;
import com.generic.library.photowebviewer.Users.UserListRecyclerViewAdapter;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16-J19: people list, follow / block, profiles, private messages. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest extends TestSupport {

    /** A signed-up user (password "notset", e-mail name@gmail.com) with the given fields and, if asked, a UserPublicInfo. */
    static String user(String name, boolean publicInfo, JSONObject fields) throws Exception {
        // JSONObject.put mutates and returns the caller's object, so the passed fields object
        // itself becomes the signup row. The password is the same one signedIn logs in with.
        JSONObject row = fields.put("username", name).put("password", "notset").put("email", name + "@gmail.com");
        // POST /users signs the user up and answers with the new objectId, which callers use for
        // pointers and direct lookups.
        String id = rest("POST", "/users", row).getString("objectId");
        if (publicInfo) {
            // The public-info row points back to the user and repeats the e-mail. info() later
            // finds the row by that e-mail.
            String info = create("UserPublicInfo", new JSONObject().put("User", pointer("_User", id)).put("email", name + "@gmail.com")).getString("objectId");
            // Links the user to its public-info row. Without this the app sees the user as having
            // no public info, as the nob user in the first test shows.
            rest("PUT", "/users/" + id, new JSONObject().put("UserPublicInfo", pointer("UserPublicInfo", info)));
        }
        return id;
    }

    /** Signs the user in and starts the app; returns the home screen once the drawer shows the user. */
    static Activity signedIn(String name) throws Exception {
        // Logs in synchronously before launch, so the app starts with a session already cached.
        ParseUser.logIn(name, "notset");
        Activity home = AppStart.launch();
        // The drawer header's logout label only reads "Logout" once the app has loaded the
        // signed-in user, so this gates every test on the session being live (up to 30 s).
        waitFor(() -> "Logout".equals(text(LoginTest.header(home).findViewById(R.id.logout))), 30000);
        return home;
    }

    /** Builds the activity the given one started last, as the system would. */
    static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the recorded intent, so each started activity can be
        // built only once. If nothing was started, the null intent fails on the next line.
        Intent i = shadowOf(from).getNextStartedActivity();
        // Resolves the class named by the intent's component and builds it with that same intent,
        // so its extras reach it. setup() then runs it through create, start and resume.
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    /** The people list's row showing the given name (first line), scrolled into view; null if none shows up in time. */
    static View row(Activity people, String name, long millis) throws InterruptedException {
        RecyclerView list = people.findViewById(R.id.user_list_recycler);
        // The one-element array lets the polling lambda hand back the found view, since a lambda
        // can only capture effectively final locals.
        View[] found = new View[1];
        waitFor(() -> {
            // Selects each position in turn and idles the main looper, so the row at that position
            // gets laid out before the visible children are scanned. The scan stops at the first
            // match.
            for (int p = 0; p < list.getCount() && found[0] == null; p++) {
                list.setSelection(p);
                shadowOf(Looper.getMainLooper()).idle();
                for (int i = 0; i < list.getChildCount(); i++) {
                    List<String> t = new ArrayList<>();
                    AppStart.texts(list.getChildAt(i), t);
                    // A match is the whole text or its first line. For example,
                    // "Shop123\n(Business Account)" matches the name "Shop123".
                    for (String s : t) if (s.equals(name) || s.startsWith(name + "\n")) found[0] = list.getChildAt(i);
                }
            }
            // The whole scan repeats until a match or the timeout. On timeout found[0] stays null,
            // which the block test relies on to prove a row is absent.
            return found[0] != null;
        }, millis);
        return found[0];
    }

    static List<String> texts(View v) {
        List<String> t = new ArrayList<>();
        AppStart.texts(v, t);
        return t;
    }

    /**
     * Confirms whatever prompt was shown last by clicking its positive button. Follow, unfollow,
     * block and unblock all ask first.
     */
    static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static JSONObject info(String name) throws Exception {
        // Looks the row up by the e-mail that user() wrote. If no row exists, getJSONObject(0)
        // throws a JSONException.
        return find("UserPublicInfo", "{\"email\":\"" + name + "@gmail.com\"}").getJSONObject(0);
    }

    static boolean infoHas(String name, String key, int value) throws InterruptedException {
        return waitFor(() -> {
            // optInt turns a missing field into 0, so waiting for 0 also succeeds when the counter
            // was never written. Lookup errors count as not-yet, and the poll goes on for up to 15
            // s.
            try { return info(name).optInt(key) == value; } catch (Exception e) { return false; }
        }, 15000);
    }

    static String related(JSONObject info, String key) throws Exception {
        // Builds a $relatedTo query. Run on _User, it lists the users held in the named relation
        // of the given public-info row.
        return "{\"$relatedTo\":{\"object\":" + pointer("UserPublicInfo", info.getString("objectId")) + ",\"key\":\"" + key + "\"}}";
    }

    @Test
    public void homePeopleButtonListsNewUsers() throws Exception {
        long n = System.nanoTime();
        // This user has a business name and phone number, so its row should show the
        // business-account line and the WhatsApp number.
        user("sel" + n, true, new JSONObject().put("FBName", "Sel" + n).put("phone_number", "9876543210").put("business_name", "Shop" + n).put("COINS", 7));
        // Writes followersCount straight to the public-info row through REST, bypassing the app.
        rest("PUT", "/classes/UserPublicInfo/" + info("sel" + n).getString("objectId"), new JSONObject().put("followersCount", 2));
        // Created without public info, so its row should hide both the follow and the chat
        // buttons.
        user("nob" + n, false, new JSONObject().put("FBName", "Nob" + n));
        user("me" + n, true, new JSONObject().put("COINS", 60));
        Activity home = signedIn("me" + n);
        home.findViewById(R.id.home_screen_extra_button_people).performClick();
        Activity people = next(home);
        assertEquals("New People", people.getTitle().toString());
        View seller = row(people, "Shop" + n, 30000);
        assertTrue(texts(seller).toString(), texts(seller).contains("Shop" + n + "\n(Business Account)"));
        assertTrue(texts(seller).toString(), texts(seller).contains("WhatsApp No: 9876543210"));
        assertEquals(View.VISIBLE, seller.findViewById(R.id.chat_button).getVisibility());
        assertEquals("7", text(seller.findViewById(R.id.followers)));
        // Keeps the seller's adapter position from the ViewHolder tag, so that position can be
        // rebound into the other row's view below.
        int sellerAt = ((UserListRecyclerViewAdapter.ViewHolder) seller.getTag()).position;
        View nobody = row(people, "Nob" + n, 30000);
        assertEquals(View.GONE, nobody.findViewById(R.id.follow_button).getVisibility());
        assertEquals(View.GONE, nobody.findViewById(R.id.chat_button).getVisibility());

        // the row view reused for the seller shows the chat button again
        RecyclerView list = people.findViewById(R.id.user_list_recycler);
        // The identity check shows the adapter reused the passed convert view instead of inflating
        // a new one. The visibility check then proves that rebinding resets the chat button.
        assertTrue(nobody == list.getAdapter().getView(sellerAt, nobody, list));
        assertEquals(View.VISIBLE, nobody.findViewById(R.id.chat_button).getVisibility());
    }

    @Test
    public void followAndUnfollowFromPeopleList() throws Exception {
        long n = System.nanoTime();
        user("cre" + n, true, new JSONObject().put("FBName", "Cre" + n));
        user("me" + n, true, new JSONObject());
        Activity home = signedIn("me" + n);
        LoginTest.drawerItem(home, R.id.di_item_users);
        Activity people = next(home);
        View follow = row(people, "Cre" + n, 30000).findViewById(R.id.follow_button);
        assertTrue(waitFor(() -> "Follow".equals(text(follow)) && follow.getVisibility() == View.VISIBLE, 15000));
        follow.performClick();
        // Accepts the follow confirmation. The label and counters only change after this.
        yes();
        assertTrue(waitFor(() -> "Following".equals(text(follow)), 15000));
        assertTrue(LoginTest.shows(people, "We will notify you when 'Cre" + n + "' publish next post"));
        JSONObject creator = info("cre" + n);
        assertEquals(1, creator.getInt("followersCount"));
        String me = ParseUser.getCurrentUser().getObjectId();
        // The creator's Followers relation should hold exactly the signed-in user.
        // getJSONObject(0) fails if the relation is empty.
        assertEquals(me, find("_User", related(creator, "Followers")).getJSONObject(0).getString("objectId"));
        assertTrue(infoHas("me" + n, "followingCount", 1));
        assertTrue(ParseInstallation.getCurrentInstallation().getList("channels").contains("Ccre" + n + "gmailcom"));

        // The same button toggles, so a second click on the still-bound view starts the unfollow.
        follow.performClick();
        yes();
        assertTrue(waitFor(() -> "Follow".equals(text(follow)), 15000));
        assertTrue(LoginTest.shows(people, "Unsubscribed from 'Cre" + n + "' posts"));
        assertEquals(0, info("cre" + n).getInt("followersCount"));
        assertEquals(0, find("_User", related(creator, "Followers")).length());
        assertTrue(infoHas("me" + n, "followingCount", 0));
    }

    @Test
    public void creatorProfileFromPostRefusesFollowWithoutPublicInfo() throws Exception {
        long n = System.nanoTime();
        user("me" + n, true, new JSONObject());
        Activity home = signedIn("me" + n);
        // The post comes from AdminTest, whose creator has no public-info row. The last assertion
        // confirms this, which is what makes the follow attempt fail.
        Activity feed = AdminTest.postInFeed(home, AdminTest.post(n));
        feed.findViewById(R.id.user_info_layout).performClick();
        Activity profile = next(feed);
        assertTrue(LoginTest.shows(profile, "Cre" + n));
        View follow = profile.findViewById(R.id.user_profile_follow_button);
        assertTrue(waitFor(() -> follow.getVisibility() == View.VISIBLE, 15000));
        follow.performClick();
        assertTrue(LoginTest.shows(profile, "Unable to get this user's details!"));
        // After the failed follow the button stays visible, and no public-info row is created as a
        // side effect.
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals(0, find("UserPublicInfo", "{\"email\":\"cre" + n + "@gmail.com\"}").length());
    }

    @Test
    public void blockFromProfileHidesUserFromPeople() throws Exception {
        long n = System.nanoTime();
        String blk = user("blk" + n, true, new JSONObject().put("FBName", "Blk" + n));
        user("me" + n, true, new JSONObject());
        Activity home = signedIn("me" + n);
        LoginTest.drawerItem(home, R.id.di_item_users);
        Activity people = next(home);
        row(people, "Blk" + n, 30000).performClick();
        // Advances the main looper by 300 ms of virtual time, so the profile start that follows
        // the row click is recorded before next() reads it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Activity profile = next(people);
        assertTrue(LoginTest.shows(profile, "Blk" + n));
        View block = profile.findViewById(R.id.user_profile_block_button);
        assertTrue(waitFor(() -> "Block".equals(text(block)) && block.getVisibility() == View.VISIBLE, 15000));
        block.performClick();
        yes();
        assertTrue(waitFor(() -> "Blocked".equals(text(block)), 15000));
        assertTrue(LoginTest.shows(profile, "Blk" + n + " has been blocked"));
        JSONObject blocked = info("blk" + n);
        // Blocking updates both sides. The blocked user's blockedByCount and BlockedBy relation
        // gain the current user, and the blocker's blockCount and Blocked relation gain the
        // blocked user.
        assertEquals(1, blocked.getInt("blockedByCount"));
        assertEquals(ParseUser.getCurrentUser().getObjectId(), find("_User", related(blocked, "BlockedBy")).getJSONObject(0).getString("objectId"));
        assertTrue(infoHas("me" + n, "blockCount", 1));
        assertEquals(blk, find("_User", related(info("me" + n), "Blocked")).getJSONObject(0).getString("objectId"));
        // the creator was not followed, so blocking leaves both follow counters alone
        waitFor(() -> false, 2000);
        // optInt reads a missing counter as 0, so this holds whether the field was never written
        // or was written as 0.
        assertEquals(0, info("blk" + n).optInt("followersCount"));
        assertEquals(0, info("me" + n).optInt("followingCount"));

        LoginTest.drawerItem(home, R.id.di_item_users);
        Activity again = next(home);
        // Waits for a non-empty list first, so the null from row below means the blocked user was
        // filtered out, not that the list had not loaded yet.
        assertTrue(waitFor(() -> ((RecyclerView) again.findViewById(R.id.user_list_recycler)).getCount() > 0, 30000));
        assertNull(row(again, "Blk" + n, 2000));

        // The profile activity is still alive, so its block button now acts as unblock. The poll
        // that follows waits for blockedByCount to return to 0.
        block.performClick();
        yes();
        assertTrue(waitFor(() -> "Block".equals(text(block)), 15000));
        assertTrue(infoHas("blk" + n, "blockedByCount", 0));
    }

    @Test
    public void myProfileAndEditProfileSaveFields() throws Exception {
        long n = System.nanoTime();
        String me = user("me" + n, true, new JSONObject().put("FBName", "Me" + n));
        Activity home = signedIn("me" + n);
        LoginTest.drawerItem(home, R.id.di_item_my_profile);
        Activity profile = next(home);
        assertTrue(LoginTest.shows(profile, "Me" + n));
        // A fresh user's own profile shows zero followers, and the follow button is hidden for
        // oneself.
        assertTrue(AppStart.screenTexts(profile).contains("0 Followers"));
        assertEquals(View.GONE, profile.findViewById(R.id.user_profile_follow_button).getVisibility());
        profile.findViewById(R.id.user_profile_edit_button).performClick();
        Activity edit = next(profile);
        EditText name = edit.findViewById(R.id.edit_fb_name);
        // The edit form fills its fields asynchronously. Typing before FBName arrives could be
        // overwritten, so the test waits for the loaded name first.
        assertTrue(waitFor(() -> ("Me" + n).equals(name.getText().toString()), 30000));
        name.setText("Neo" + n);
        ((EditText) edit.findViewById(R.id.edit_phone_number)).setText("9123456789");
        ((EditText) edit.findViewById(R.id.edit_business_name)).setText("Neo Shop");
        edit.findViewById(R.id.save_profile_button).performClick();
        // Saving finishes the edit activity. Only after that are the stored fields read back from
        // _User.
        assertTrue(waitFor(edit::isFinishing, 15000));
        JSONObject saved = find("_User", "{\"objectId\":\"" + me + "\"}").getJSONObject(0);
        assertEquals("Neo" + n, saved.getString("FBName"));
        assertEquals("9123456789", saved.getString("phone_number"));
        assertEquals("Neo Shop", saved.getString("business_name"));
    }

    /** Opens the private-message dialog from the people list's chat button of the given user. */
    static Dialog chat(Activity people, String name) throws Exception {
        row(people, name, 30000).findViewById(R.id.chat_button).performClick();
        // The chat button opens a plain Dialog, so it is read from ShadowDialog, not
        // ShadowAlertDialog.
        return ShadowDialog.getLatestDialog();
    }

    static EditText input(View v) {
        // Depth-first search that returns the first EditText under v, or null when there is none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = input(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    @Test
    public void privateMessageCostsCoinsAndPushesToRecipient() throws Exception {
        long n = System.nanoTime();
        String rcp = user("rcp" + n, true, new JSONObject().put("FBName", "Rcp" + n));
        // An installation linked to the recipient through user_link, so the push for the message
        // has a device to target. Its id is used later to find the SentPush row.
        String inst = create("_Installation", new JSONObject().put("installationId", UUID.randomUUID().toString()).put("deviceType", "android")
                .put("deviceToken", "tok" + n).put("user_link", pointer("_User", rcp))).getString("objectId");
        String me = user("me" + n, true, new JSONObject().put("COINS", 60));
        Activity home = signedIn("me" + n);
        LoginTest.drawerItem(home, R.id.di_item_users);
        Activity people = next(home);
        Dialog d = chat(people, "Rcp" + n);
        EditText text = input(d.getWindow().getDecorView());
        // The dialog starts with a default greeting, which the test replaces with a text unique to
        // this run.
        assertEquals("Hi, What's up?", text.getText().toString());
        text.setText("Is this available? " + n);
        d.findViewById(R.id.confirm_button).performClick();
        assertTrue(LoginTest.shows(people, "Message sent to Rcp" + n));
        assertTrue(waitFor(() -> {
            // The sender starts with 60 coins, and a message sent from the people list costs 50,
            // leaving 10.
            try { return find("_User", "{\"objectId\":\"" + me + "\"}").getJSONObject(0).getInt("COINS") == 10; } catch (Exception e) { return false; }
        }, 15000));
        // Matches SentPush rows whose installations list contains the recipient's installation.
        String sent = "{\"installations\":{\"$all\":[\"" + inst + "\"]}}";
        assertTrue(waitFor(() -> {
            try { return find("SentPush", sent).length() == 1; } catch (Exception e) { return false; }
        }, 15000));
        JSONObject push = find("SentPush", sent).getJSONObject(0).getJSONObject("data");
        assertEquals("Is this available? " + n, push.getString("alert"));
        assertEquals("MESSAGE", push.getString("push_type"));
        // The push carries the sender's user id under following_user_id, and push_type MESSAGE
        // marks it as a private message.
        assertEquals(me, push.getString("following_user_id"));
    }

    @Test
    public void privateMessageNeedsCoinsAndText() throws Exception {
        long n = System.nanoTime();
        String rcp = user("rcp" + n, true, new JSONObject().put("FBName", "Rcp" + n));
        String me = user("me" + n, true, new JSONObject().put("COINS", 0));
        Activity home = signedIn("me" + n);
        LoginTest.drawerItem(home, R.id.di_item_users);
        Activity people = next(home);
        chat(people, "Rcp" + n).findViewById(R.id.confirm_button).performClick();
        // With 0 coins, confirming is refused, and the dialog text reports the balance.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Not enough Coins! (0)"));

        rest("PUT", "/users/" + me, new JSONObject().put("COINS", 60));
        // The coins were changed on the server behind the client's back. fetch() refreshes the
        // cached current user so the app sees the 60.
        ParseUser.getCurrentUser().fetch();
        Dialog d = chat(people, "Rcp" + n);
        // Clearing the text makes the send fail on the empty check. No Notification row is written
        // and the 60 coins stay untouched.
        input(d.getWindow().getDecorView()).setText("");
        d.findViewById(R.id.confirm_button).performClick();
        assertTrue(LoginTest.shows(people, "Message is empty!"));
        assertEquals(0, find("Notification", "{\"to_user\":" + pointer("_User", rcp) + "}").length());
        assertEquals(60, find("_User", "{\"objectId\":\"" + me + "\"}").getJSONObject(0).getInt("COINS"));
    }

    @Test
    public void notificationOpensProfileAndRepliesPrivately() throws Exception {
        long n = System.nanoTime();
        String ann = user("ann" + n, true, new JSONObject().put("FBName", "Ann" + n));
        String me = user("me" + n, true, new JSONObject().put("COINS", 100));
        signedIn("me" + n);
        // Delivers a MESSAGE push as if it came from ann, so the notifications list gets one entry
        // to act on.
        PushTest.push(new JSONObject().put("push_type", "MESSAGE").put("title", "Ann" + n).put("alert", "Hello").put("following_user_id", ann).put("test", true));
        // The inbox is built directly instead of being reached by navigation.
        Activity inbox = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        ListView list = inbox.findViewById(R.id.list);
        assertTrue(waitFor(() -> list.getChildCount() == 1, 30000));
        // Tapping the entry's image opens the sender's profile, as the profile check below
        // confirms.
        list.getChildAt(0).findViewById(R.id.image).performClick();
        Activity profile = next(inbox);
        assertTrue(LoginTest.shows(profile, "Ann" + n));

        // the coins note that follows may replace the message bar within one pass of the looper, so each bar is kept as it shows
        List<String> bars = new ArrayList<>();
        ((android.view.ViewGroup) inbox.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new android.view.ViewGroup.OnHierarchyChangeListener() {
            // Records the text of every view added to the content root the moment it appears. A
            // bar replaced within the same looper pass is still captured.
            public void onChildViewAdded(View parent, View child) { AppStart.texts(child, bars); }
            public void onChildViewRemoved(View parent, View child) { }
        });
        list.getChildAt(0).findViewById(R.id.reply_button).performClick();
        assertTrue(waitFor(() -> dialogTexts().contains("Send Private Message to - Ann" + n), 15000));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(waitFor(() -> bars.contains("Message sent to Ann" + n), 30000));
        assertTrue(hasCoins(me, 99)); // a reply to a message costs 1

        profile.findViewById(R.id.user_profile_message_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(hasCoins(me, 49)); // a message from the profile costs 50
        // Both the reply and the profile message should leave a Notification row from this user to
        // ann, so there are exactly two.
        assertEquals(2, find("Notification", "{\"following_user_id\":\"" + me + "\",\"to_user\":" + pointer("_User", ann) + "}").length());
    }

    static boolean hasCoins(String user, int coins) throws InterruptedException {
        return waitFor(() -> {
            // Polls up to 15 s for the stored COINS value. Read errors count as not-yet.
            try { return find("_User", "{\"objectId\":\"" + user + "\"}").getJSONObject(0).getInt("COINS") == coins; } catch (Exception e) { return false; }
        }, 15000);
    }
}
