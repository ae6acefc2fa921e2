/*
 * Robolectric tests that drive the app's settings, coin, contact, about, admin and app-event
 * screens against a live Parse server, checking both what the screen shows and what reached the
 * server. Each test launches the home screen, picks a drawer item, opens the started screen with
 * open, and then acts on it with clicks, dialog taps and callbacks. Server rows are read and
 * written through the TestSupport REST helpers with the master key, so me, setMe and coins see the
 * stored row rather than the app's cached user. Static fields of the activities are restored after
 * every test.
 */
package com.generic.library.photowebviewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.generic.library.photowebviewer.Gallery.MHWWebViewActivity;
import com.generic.library.photowebviewer.Posts.MHWCommentsActivity;
import com.generic.library.photowebviewer.Posts.MHWMsgSwapViewActivity;
import com.generic.library.photowebviewer.Users.AdminActivity;
import com.generic.library.photowebviewer.Users.UserProfileActivity;
import com.parse.ParseTestReset;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26-J31: settings, coins, contact us, about/update/exit, image caches, app events. */
@RunWith(RobolectricTestRunner.class)
public class SettingsCoinsTest extends TestSupport {

    /**
     * These activity fields are static, so a value changed in one test would otherwise carry over
     * into later tests; they go back to the values the other tests start from.
     */
    @After
    public void resetStatics() {
        AbstractLevel1Activity.is_user_admin_ = false;
        AbstractHomeActivity.can_show_update_dialog = true;
        MHWSettingsActivity.NT_SPINNER_POSITION_INT = 1;
    }

    /** Starts the screen the activity just asked for, as the system would. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // getNextStartedActivity removes and returns the oldest intent not yet consumed, so open
        // must follow the click that started the screen, or an earlier leftover intent is matched
        // instead and the class check fails.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the returned screen is
        // fully laid out and has already handled the intent's extras.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Taps the button with this text in the dialog on top. */
    static void tap(String label) {
        // labelled returns null when no visible TextView carries the label, so a missing button
        // fails here with a NullPointerException rather than a failed assertion.
        labelled(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
        // Idling runs the work the click posted to the main looper, such as closing the dialog and
        // its listeners, before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static JSONObject me() throws Exception {
        // The row is read from the server with the master key, so it shows what was saved remotely
        // and not what the SDK's current user has cached.
        return find("_User", "{\"objectId\":\"" + ParseUser.getCurrentUser().getObjectId() + "\"}").getJSONObject(0);
    }

    static void setMe(JSONObject fields) throws Exception {
        rest("PUT", "/users/" + ParseUser.getCurrentUser().getObjectId(), fields);
        // Fetching refreshes the cached current user, so code reading ParseUser.getCurrentUser()
        // sees the fields just written.
        ParseUser.getCurrentUser().fetch();
    }

    static int coins() {
        // -1 means the row has no COINS field and -2 that the request or parsing failed; neither
        // equals a count a test waits for, so waitFor keeps polling.
        try { return me().optInt("COINS", -1); } catch (Exception e) { return -2; }
    }

    @Test
    public void settingsAreShownAndSaved() throws Exception {
        Activity home = launchHome();
        LoginTest.drawerItem(home, R.id.di_item_settings);
        MHWSettingsActivity set = open(home, MHWSettingsActivity.class);
        // Mode 0 is MODE_PRIVATE; "SETTINGS" is the file the screen saves its choices to.
        SharedPreferences prefs = set.getSharedPreferences("SETTINGS", 0);
        ((Spinner) set.findViewById(R.id.nt_spinner)).setSelection(2);
        ((Spinner) set.findViewById(R.id.r_spinner)).setSelection(2);
        // Spinner selection listeners fire from posted work, so idling delivers the change to 2
        // before r_spinner is moved back to 0; the message checked next is expected after that
        // move to 0.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((Spinner) set.findViewById(R.id.r_spinner)).setSelection(0);
        assertTrue(LoginTest.shows(set, "Cached images are deleted"));
        set.findViewById(R.id.is_sound_enabled).performClick();
        // The nt spinner's position is saved as 2 here; resetStatics later puts the static copy
        // back to 1.
        assertEquals(2, prefs.getInt("NT_SPINNER_POSITION_INT", -1));
        assertFalse(prefs.getBoolean("isSoundEnabled2", true));

        ToggleButton push = set.findViewById(R.id.is_push_notification_allowed);
        push.performClick();
        // Turning push off asks for confirmation before anything is saved.
        assertTrue(dialogTexts().contains("Disable All PUSH Messages?"));
        tap("Yes");
        assertFalse(push.isChecked());
        assertFalse(prefs.getBoolean("isNotificationAllowed", true));
        // The choice is also written to the user's server row in the background, so the test polls
        // for up to 15 s; the lambda answers false on any request error so polling goes on.
        assertTrue(waitFor(() -> { try { return !me().optBoolean("isNotificationAllowed", true); } catch (Exception e) { return false; } }, 15000));

        LoginTest.drawerItem(home, R.id.di_item_live_feed);
        Intent feed = shadowOf(home).getNextStartedActivity();
        assertEquals(MHWMsgSwapViewActivity.class.getName(), feed.getComponent().getClassName());
        // With the nt spinner at position 2 the live feed is expected to open with USE_GRID "3",
        // which shows the saved setting reaching another screen.
        assertEquals("3", feed.getStringExtra("USE_GRID"));
    }

    @Test
    public void cancellingPushOffKeepsPushOn() throws Exception {
        Activity home = launchHome();
        LoginTest.drawerItem(home, R.id.di_item_settings);
        MHWSettingsActivity set = open(home, MHWSettingsActivity.class);
        ToggleButton push = set.findViewById(R.id.is_push_notification_allowed);
        push.performClick();
        tap("Cancel");
        assertTrue(push.isChecked());
        // The default here is false, so the check fails if the key was never written at all, not
        // just if it was written false.
        assertTrue(set.getSharedPreferences("SETTINGS", 0).getBoolean("isNotificationAllowed", false));
        assertEquals(View.VISIBLE, set.findViewById(R.id.push_options_layout).getVisibility());
        // A supplier that never succeeds makes this a plain 3 s pause, long enough for a
        // background save to reach the server, so a wrong write would be caught below.
        waitFor(() -> false, 3000);
        assertTrue(me().optBoolean("isNotificationAllowed", true));
    }

    @Test
    public void notEnoughCoinsOffersReferralShareAndClosesScreen() throws Exception {
        Activity home = launchHome();
        // Three coins are set before the comments screen opens, so its coin check finds too few
        // and shows the balance in the dialog.
        setMe(new JSONObject().put("COINS", 3));
        LoginTest.drawerItem(home, R.id.di_item_comments);
        MHWCommentsActivity comments = open(home, MHWCommentsActivity.class);
        assertTrue(waitFor(() -> dialogTexts().contains("Not enough Coins! (3)"), 30000));
        // The dialog is kept before tapping, because the tap can show other dialogs and the later
        // cancel must hit this one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With this config key false, Earn Coins goes for a rewarded video ad; the test expects
        // the no-ad message and then a referral share instead.
        ParseTestReset.overrideConfig(Collections.singletonMap("REPLACE_REWARDED_VIDEO_ADS_TO_INTERSTITIAL", false));
        tap("Earn Coins");
        assertTrue(LoginTest.shows(comments, "No Rewarded Video Ad available at this time. Kindly try after some time or try other methods like post sharing etc."));
        Intent share = shadowOf(comments).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The link must carry the user's objectId as ru and app_referral_u as r; the text is the
        // assertion message so a failure shows it.
        assertTrue(text, text.contains("http://marketplace.example/pwv?ru=" + ParseUser.getCurrentUser().getObjectId() + "&r=app_referral_u"));
        dialog.cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Cancelling the shortage dialog closes the comments screen, and the balance staying at 3
        // shows nothing was charged.
        assertTrue(comments.isFinishing());
        assertEquals(3, coins());
    }

    @Test
    public void coinsAreSpentOnOpenNeverBelowZeroAndRewardedOnServer() throws Exception {
        AbstractLevel1Activity home = (AbstractLevel1Activity) launchHome();
        setMe(new JSONObject().put("COINS", 50));
        LoginTest.drawerItem(home, R.id.di_item_comments);
        MHWCommentsActivity comments = open(home, MHWCommentsActivity.class);
        // Opening comments with 50 coins costs 47, leaving 3; the toast names both numbers.
        assertTrue(LoginTest.shows(comments, "47 coins used. 3 coins remaining."));
        assertTrue(waitFor(() -> coins() == 3, 15000));

        // From 3 coins, -5 would give -2; the test expects 0, so the balance stops at zero.
        home.IncrCoins(-5);
        assertTrue(waitFor(() -> coins() == 0, 15000));

        ((com.google.android.gms.ads.reward.RewardedVideoAdListener) home).onRewarded(null);
        // onRewarded is called with a null reward item and still grants 20 coins, taking the
        // balance from 0 to 20 both on the server and in the cached user.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("You have earned +20 coins"));
        assertTrue(waitFor(() -> coins() == 20 && ParseUser.getCurrentUser().getInt("COINS") == 20, 15000));

        // With the click amount set to 20, leaving the app from the ad should show no new dialog;
        // the identity check below proves the latest dialog is unchanged.
        Dialog last = ShadowDialog.getLatestDialog();
        ParseTestReset.overrideConfig(Collections.singletonMap("ADMOB_REWARDED_VIDEO_CLICK_AMOUNT", 20));
        ((com.google.android.gms.ads.reward.RewardedVideoAdListener) home).onRewardedVideoAdLeftApplication();
        assertTrue(last == ShadowDialog.getLatestDialog());
    }

    @Test
    public void contactUsMailsOrOpensConfiguredProfile() throws Exception {
        Activity home = launchHome();
        LoginTest.drawerItem(home, R.id.di_item_contact_us);
        // Without CONTACT_US_USER in the config, contact-us sends mail and the toast names the
        // support address.
        assertTrue(LoginTest.shows(home, "Sending e-mail to 'support@example.com'"));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser's EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Photo Web Viewer: <edit your subject line>", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Once the config names a user, the same drawer item opens that user's profile instead,
        // with the id passed as PROFILE_USER_ID.
        ParseTestReset.overrideConfig(Collections.singletonMap("CONTACT_US_USER", "supportUser1"));
        LoginTest.drawerItem(home, R.id.di_item_contact_us);
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("supportUser1", profile.getStringExtra("PROFILE_USER_ID"));
    }

    @Test
    public void aboutDialogUpdatePromptOnceAndDoubleBackExit() throws Exception {
        AbstractHomeActivity home = (AbstractHomeActivity) launchHome();
        // Tapping the home background shows the about dialog, with an Earn Coins button and a
        // title starting with the app name.
        home.findViewById(R.id.home_background_image).performClick();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Earn Coins"));
        assertTrue(dialogTexts().toString(), dialogTexts().stream().anyMatch(t -> t.startsWith("Photo Web Viewer")));

        Map<String, Object> newer = new HashMap<>();
        newer.put("APP_VERSION_CODE", 99);
        newer.put("APP_VERSION", "9.9");
        // A remote version code of 99 makes the app see a newer release, so
        // onPostExecuteUpdateSettings offers an update naming APP_VERSION.
        ParseTestReset.overrideConfig(newer);
        home.onPostExecuteUpdateSettings();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Version(9.9) released"));
        tap("Yes");
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=com.generic.library.photowebviewer", store.getDataString());
        Dialog prompt = ShadowDialog.getLatestDialog();
        home.onPostExecuteUpdateSettings();
        // A second update check shows no new dialog, so the prompt comes once per process;
        // resetStatics turns can_show_update_dialog back on for later tests.
        assertTrue(prompt == ShadowDialog.getLatestDialog());

        // The first BACK only warns with a toast; the second one finishes the home screen.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", toast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void adminClearsImageCachesAndResetsLocalSettings() throws Exception {
        // The nanoTime suffix gives each run a fresh username and email, so the POST does not
        // clash with users left by earlier runs.
        String name = "admin" + System.nanoTime();
        // The user is created through REST with the master key, which is what lets UserPrivileges
        // be set to admin directly.
        rest("POST", "/users", new JSONObject().put("username", name).put("password", "notset").put("email", name + "@gmail.com").put("UserPrivileges", "admin"));
        ParseUser.logIn(name, "notset");
        Activity home = launchHome();
        android.provider.Settings.Secure.putString(home.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "dev" + name);
        LoginTest.drawerItem(home, R.id.di_item_adminpage);
        AdminActivity admin = open(home, AdminActivity.class);
        // The rater and ad preferences are seeded with non-default values so the reset's effect
        // can be seen.
        admin.getSharedPreferences("apprater", 0).edit().putBoolean("dontshowagain", true).apply();
        admin.getSharedPreferences("ad", 0).edit().putInt("AdApologizeCount", 3).apply();
        admin.findViewById(R.id.admin_clear_cache_button).performClick();
        assertTrue(LoginTest.shows(admin, "Cached images are deleted"));
        admin.findViewById(R.id.admin_reset_settings_button).performClick();
        // The default is true, so a reset that only removed the key would fail here; false has to
        // be written.
        assertFalse(admin.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", true));
        // The default -1 likewise demands that 0 be written, not that the key be removed.
        assertEquals(0, admin.getSharedPreferences("ad", 0).getInt("AdApologizeCount", -1));
    }

    @Test
    public void appEventReplyIsObeyedOnScreenOpen() throws Exception {
        Activity home = launchHome();
        // A unique URL per run keeps the assertion from matching a reply row left by an earlier
        // run.
        String url = "http://site.example/news" + System.nanoTime();
        // The reply targets the AppActivityOpen event of the settings screen for this user; on
        // opening, the screen is expected to show the title and message, open redirect_url in the
        // web view and, as finish_activity is true, close itself.
        create("AppEventReply", new JSONObject().put("EVENT", "AppActivityOpen").put("ACTIVITY", "MHWSETTINGSACTIVITY")
                .put("User", pointer("_User", ParseUser.getCurrentUser().getObjectId()))
                .put("title", "Hi").put("message", "Welcome").put("redirect_url", url).put("finish_activity", true).put("ACL", new JSONObject()));
        LoginTest.drawerItem(home, R.id.di_item_settings);
        MHWSettingsActivity set = open(home, MHWSettingsActivity.class);
        assertTrue(waitFor(() -> dialogTexts().contains("Welcome"), 30000));
        assertTrue(dialogTexts().contains("Hi"));
        Intent web = shadowOf(set).getNextStartedActivity();
        assertEquals(MHWWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("LOAD"));
        assertTrue(set.isFinishing());
        // Exactly one AppEvent row for this screen and user must exist, so the open is logged
        // once; the where clause embeds the pointer JSON as text.
        assertEquals(1, find("AppEvent", "{\"ACTIVITY\":\"MHWSETTINGSACTIVITY\",\"User\":" + pointer("_User", ParseUser.getCurrentUser().getObjectId()) + "}").length());
    }
}
