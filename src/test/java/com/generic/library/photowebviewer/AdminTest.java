/*
 * Robolectric tests that sign in as an admin and drive the admin features through the real
 * screens. Each test then checks the stored rows with TestSupport's create, find and rest helpers.
 * Shared helpers create users and posts, sign in with a per-test device id, and open a post on top
 * of the feed as a notification tap would. Every test uses System.nanoTime() as a suffix, so
 * usernames and posts from different tests do not collide. The admin flag is a static field on
 * AbstractLevel1Activity, so it is reset after each test.
 */
package com.generic.library.photowebviewer;

import android.app.Activity;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J32, J33: admin and moderator tools. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest extends TestSupport {

    /**
     * is_user_admin_ is static and outlives the activity. Without this reset, a later test would
     * start out as admin.
     */
    @After
    public void notAdminAfter() {
        AbstractLevel1Activity.is_user_admin_ = false;
    }

    static Activity signedInAdmin(long n) throws Exception {
        // The user is stored with UserPrivileges set to admin before sign-in; the method then
        // waits for the static flag to turn on.
        PeopleTest.user("adm" + n, true, new JSONObject().put("FBName", "Adm" + n).put("UserPrivileges", "admin"));
        // Each call writes its own ANDROID_ID into Robolectric's secure settings before signing
        // in.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + n);
        Activity home = PeopleTest.signedIn("adm" + n);
        // The result of waitFor is not asserted here. adminDrawerOpensAdminPageAndCleansCache
        // asserts the flag itself.
        waitFor(() -> AbstractLevel1Activity.is_user_admin_, 30000);
        return home;
    }

    /**
     * Checks the menu item's visibility flag, which does not depend on the drawer being open.
     */
    static boolean drawerShows(Activity a, int id) {
        return ((NavigationView) a.findViewById(R.id.navigation_view)).getMenu().findItem(id).isVisible();
    }

    /** A visible post by a new user, opened on top of the feed as a notification tap does. */
    static Activity postInFeed(Activity home, String post) throws Exception {
        ((AbstractLevel1Activity) home).BringGivenNotificationOnTop(post, null, false, -1);
        // next returns the activity started from home. The wait compares msg_object_id with the
        // requested post id, so a feed that shows another post or is still loading does not pass.
        Activity feed = PeopleTest.next(home);
        assertTrue(waitFor(() -> feed.findViewById(R.id.msg_object_id) != null && post.equals(text(feed.findViewById(R.id.msg_object_id))), 30000));
        return feed;
    }

    /**
     * The creator is made with false as the second argument, unlike the signed-in admin. The post
     * is stored with Visible true, so a ban can be seen flipping it.
     */
    static String post(long n) throws Exception {
        String creator = PeopleTest.user("cre" + n, false, new JSONObject().put("FBName", "Cre" + n));
        return create("Posts_v1", new JSONObject().put("Message", "Post " + n).put("Creator", pointer("_User", creator))
                .put("CreatorId", creator).put("Visible", true)).getString("objectId");
    }

    /**
     * Reads the stored Visible flag from the backend, not from the screen.
     */
    static boolean visible(String post) throws Exception {
        return find("Posts_v1", "{\"objectId\":\"" + post + "\"}").getJSONObject(0).getBoolean("Visible");
    }

    @Test
    public void adminDrawerOpensAdminPageAndCleansCache() throws Exception {
        Activity home = signedInAdmin(System.nanoTime());
        assertTrue(AbstractLevel1Activity.is_user_admin_);
        assertTrue(drawerShows(home, R.id.di_item_adminpage));
        assertTrue(drawerShows(home, R.id.di_item_clean_cache));
        // Clean cache shows its toast without leaving home. The admin page is then opened from the
        // same drawer.
        LoginTest.drawerItem(home, R.id.di_item_clean_cache);
        assertTrue(LoginTest.shows(home, "Cached images are deleted"));
        LoginTest.drawerItem(home, R.id.di_item_adminpage);
        Activity admin = PeopleTest.next(home);
        // AdminActivity finishes non-admins inside onCreate, so an unfinished page shows the flag
        // was true when it started.
        assertFalse(admin.isFinishing());
        // Only the dialog heading "Device ID" is checked, not the id value.
        admin.findViewById(R.id.admin_show_device_id_button).performClick();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Device ID"));
    }

    @Test
    public void adminBansPostFromFeed() throws Exception {
        long n = System.nanoTime();
        String post = post(n);
        Activity feed = postInFeed(signedInAdmin(n), post);
        // The ban control is visible here for the admin; nonAdminGetsNoAdminTools checks the GONE
        // case.
        View ban = feed.findViewById(R.id.admin_ban_post_t);
        assertEquals(View.VISIBLE, ban.getVisibility());
        ban.performClick();
        assertTrue(LoginTest.shows(feed, "Banned!"));
        // The ban is verified at the backend: the post's Visible flag must now be false.
        assertFalse(visible(post));
    }

    @Test
    public void adminFixesTextOfBotPostsFromPopup() throws Exception {
        long n = System.nanoTime();
        // The creator is flagged isBot. Both posts carry a link and a mention after their text.
        String bot = PeopleTest.user("bot" + n, false, new JSONObject().put("FBName", "Bot" + n).put("isBot", true));
        String[] posts = new String[2];
        for (int i = 0; i < 2; i++) {
            posts[i] = create("Posts_v1", new JSONObject().put("Message", "Deal " + i + " at http://spam.example/x @bob").put("Creator", pointer("_User", bot))
                    .put("CreatorId", bot).put("Visible", true)).getString("objectId");
        }
        // Only the second post is opened, yet both posts are checked afterwards. This shows that
        // the action rewrites every post by that user, not just the one shown.
        Activity feed = postInFeed(signedInAdmin(n), posts[1]);
        feed.findViewById(R.id.post_ctx_menu_button_div).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.pmi_fix_text_from_user_posts, 0);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_button).performClick();
        assertTrue(waitFor(() -> PeopleTest.texts(confirm.getWindow().getDecorView()).contains("Fixed!"), 30000));
        for (int i = 0; i < 2; i++) {
            assertEquals("Deal " + i + " at", find("Posts_v1", "{\"objectId\":\"" + posts[i] + "\"}").getJSONObject(0).getString("Message"));
        }
    }

    @Test
    public void adminTagsReviewsPinsEditsRecreditsDeletesAndBecomesCreator() throws Exception {
        long n = System.nanoTime();
        // Both users are made with true as the second argument. other later becomes the post's
        // creator and then the account the admin switches to.
        String creator = PeopleTest.user("cre" + n, true, new JSONObject().put("FBName", "Cre" + n));
        String other = PeopleTest.user("oth" + n, true, new JSONObject().put("FBName", "Oth" + n));
        String post = create("Posts_v1", new JSONObject().put("Message", "Post " + n).put("Creator", pointer("_User", creator))
                .put("CreatorId", creator).put("Visible", true)).getString("objectId");
        Activity home = signedInAdmin(n);
        // Sets coins and AllowVisiblePost on the admin through the REST API. fetch() then reloads
        // the cached current user so the app sees the new values.
        rest("PUT", "/users/" + com.parse.ParseUser.getCurrentUser().getObjectId(), new JSONObject().put("COINS", 25).put("AllowVisiblePost", true));
        com.parse.ParseUser.getCurrentUser().fetch();
        ((AbstractLevel1Activity) home).BringGivenNotificationOnTop(post, creator, false, -1);
        Activity feed = PeopleTest.next(home);
        assertTrue(waitFor(() -> feed.findViewById(R.id.msg_object_id) != null && post.equals(text(feed.findViewById(R.id.msg_object_id))), 30000));
        String where = "{\"objectId\":\"" + post + "\"}";
        feed.findViewById(R.id.admin_mark_post_reviewed_t).performClick();
        assertTrue(LoginTest.shows(feed, "Marked Reviewed"));
        assertTrue(find("Posts_v1", where).getJSONObject(0).getBoolean("Reviewed"));
        ((android.widget.GridLayout) feed.findViewById(R.id.grid_tag_panel)).getChildAt(1).performClick();
        assertTrue(waitFor(() -> { try { return find("Posts_v1", where).getJSONObject(0).has("TAGS"); } catch (Exception e) { return false; } }, 15000));
        assertEquals("[\"Video\"]", find("Posts_v1", where).getJSONObject(0).getJSONArray("TAGS").toString());
        // One tag is stored twice: as an entry in the TAGS array and as a boolean TAG_Video field.
        assertTrue(find("Posts_v1", where).getJSONObject(0).getBoolean("TAG_Video"));
        feed.findViewById(R.id.post_ctx_menu_button_div).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.pmi_pin_to_top, 0);
        assertTrue(LoginTest.shows(feed, "Will be pinned to top"));
        assertTrue(find("Posts_v1", where).getJSONObject(0).getBoolean("Pinned"));

        // Editing the post as admin opens SellProductActivity. The wait confirms the creator field
        // holds the post's original creator before anything is changed.
        feed.findViewById(R.id.admin_update_post_t).performClick();
        com.generic.library.photowebviewer.Posts.SellProductActivity spa = PostEditorTest.next(feed, com.generic.library.photowebviewer.Posts.SellProductActivity.class);
        assertTrue(waitFor(() -> creator.equals(text(spa.findViewById(R.id.creator_object_id))), 30000));
        assertEquals(View.VISIBLE, spa.findViewById(R.id.admin_panel).getVisibility());
        spa.findViewById(R.id.default_broadcast_settings).performClick();
        spa.findViewById(R.id.broadcast_all).performClick();
        ((android.widget.EditText) spa.findViewById(R.id.max_push_delay_in_min)).setText("5");
        ((android.widget.EditText) spa.findViewById(R.id.description_et)).setText("");
        spa.findViewById(R.id.submit_button).performClick();
        assertTrue(dialogTexts().toString(), waitFor(() -> dialogTexts().contains("Done!"), 30000));
        JSONObject p = find("Posts_v1", where).getJSONObject(0);
        // Five stored fields are joined into one string so a single failure message shows them
        // all: Message, channel_hint ALL (from broadcast_all), Published false, the delay in
        // milliseconds, and the unchanged CreatorId.
        assertEquals("Surprise... ALL false 300000 " + creator, p.getString("Message") + " " + p.getString("channel_hint") + " "
                + p.getBoolean("Published") + " " + p.getInt("max_push_delay_in_ms") + " " + p.getString("CreatorId"));

        org.robolectric.Shadows.shadowOf(feed).clickMenuItem(R.id.item_change);
        android.app.AlertDialog change = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        ((android.widget.TextView) change.findViewById(R.id.auto_search)).setText(other);
        change.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(LoginTest.shows(feed, "1 posts updated"));
        assertEquals(other, find("Posts_v1", where).getJSONObject(0).getJSONObject("Creator").getString("objectId"));

        feed.findViewById(R.id.post_ctx_menu_button_div).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.pmi_delete_post, 0);
        assertTrue(LoginTest.shows(feed, "Msg successfully deleted!!!"));
        // Deletion completes asynchronously on the backend, so the row count is polled until it
        // reaches zero.
        assertTrue(waitFor(() -> { try { return find("Posts_v1", where).length() == 0; } catch (Exception e) { return false; } }, 15000));

        // Long-pressing the creator picture offers Become Another User. After the creator change,
        // the picture belongs to other, so confirming signs the admin in as "oth" plus the suffix.
        feed.findViewById(R.id.creator_dp).performLongClick();
        assertEquals("Become Another User", dialogTexts().get(0));
        PeopleTest.yes();
        assertTrue(waitFor(() -> com.parse.ParseUser.getCurrentUser() != null && ("oth" + n).equals(com.parse.ParseUser.getCurrentUser().getUsername()), 30000));
        assertTrue(LoginTest.shows(feed, "Oth" + n + " logged in"));
    }

    @Test
    public void changeToUnknownCreatorShowsErrorAndBlankDeleteCountIsRefused() throws Exception {
        long n = System.nanoTime();
        String post = post(n);
        String where = "{\"objectId\":\"" + post + "\"}";
        String creator = find("Posts_v1", where).getJSONObject(0).getString("CreatorId");
        Activity feed = postInFeed(signedInAdmin(n), post);

        org.robolectric.Shadows.shadowOf(feed).clickMenuItem(R.id.item_change);
        android.app.AlertDialog change = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        ((android.widget.TextView) change.findViewById(R.id.auto_search)).setText("nosuch" + n);
        change.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> PostActionsTest.allDialogTexts().contains("Oops..."), 30000));
        assertEquals(creator, find("Posts_v1", where).getJSONObject(0).getJSONObject("Creator").getString("objectId"));

        org.robolectric.Shadows.shadowOf(feed).clickMenuItem(R.id.item_delete);
        android.app.Dialog count = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // An empty count is refused with "Invalid count", and the single post is still present
        // afterwards.
        PeopleTest.input(count.getWindow().getDecorView()).setText("");
        count.findViewById(R.id.confirm_button).performClick();
        assertTrue(LoginTest.shows(feed, "Invalid count"));
        assertEquals(1, find("Posts_v1", where).length());
    }

    @Test
    public void migrateTurnsGalleryFolderIntoBotPosts() throws Exception {
        // start is five seconds before the test, in the backend's UTC ISO date format. The later
        // query then only matches posts this run's migration wrote.
        String start = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US) {{ setTimeZone(java.util.TimeZone.getTimeZone("UTC")); }}
                .format(new java.util.Date(System.currentTimeMillis() - 5000));
        Activity home = signedInAdmin(System.nanoTime());
        // With HOME_BUTTON_CLICK_ACTION set to SHOW_GALLERY, the home FAB opens the gallery list.
        com.parse.ParseTestReset.overrideConfig(java.util.Collections.singletonMap("HOME_BUTTON_CLICK_ACTION", "SHOW_GALLERY"));
        home.findViewById(R.id.fab).performClick();
        Activity list = GalleryTest.open(com.generic.library.photowebviewer.Gallery.MHWListViewActivity.class, GalleryTest.started(com.generic.library.photowebviewer.Gallery.MHWListViewActivity.class));
        View migrate = list.findViewById(R.id.migrate_button);
        assertEquals(View.VISIBLE, migrate.getVisibility());
        migrate.performClick();
        android.app.Dialog[] cats = new android.app.Dialog[1];
        // The migration runs in the background and raises one confirmation per category. The loop
        // scans every shown dialog for the open one that names Cats.
        assertTrue(waitFor(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                List<String> t = PeopleTest.texts(d.getWindow().getDecorView());
                if (d.isShowing() && t.contains("Cats") && t.contains("Delete/Create all posts?")) cats[0] = d;
            }
            return cats[0] != null;
        }, 60000));
        // By the time the Cats confirmation shows, the bot user for that folder is already stored
        // with UserType BOT_SELLER and the name Cats Expert.
        JSONObject bot = find("_User", "{\"username\":\"bot.cats_expert\"}").getJSONObject(0);
        assertEquals("BOT_SELLER", bot.getString("UserType"));
        assertEquals("Cats Expert", bot.getString("FBName"));
        cats[0].findViewById(R.id.confirm_button).performClick();
        // Matches by resource path, bot creator and an updatedAt no earlier than start, so rows
        // left by an earlier run are not counted.
        String where = "{\"Resource\":\"/Gallery/Cats/2.png\",\"Creator\":" + pointer("_User", bot.getString("objectId"))
                + ",\"updatedAt\":{\"$gte\":{\"__type\":\"Date\",\"iso\":\"" + start + "\"}}}";
        assertTrue(waitFor(() -> {
            try { return find("Posts_v1", where).length() > 0; } catch (Exception e) { return false; }
        }, 30000));
        JSONObject p = find("Posts_v1", where).getJSONObject(0);
        assertEquals("Surprise...", p.getString("Message"));
        assertTrue(p.getBoolean("Visible"));
        assertTrue(p.getString("ResourceURL").endsWith("/Gallery/Cats/2.png"));
    }

    @Test
    public void migrateOfFolderListMakesNoBotForItsOwnImages() throws Exception {
        Activity home = signedInAdmin(System.nanoTime());
        com.parse.ParseTestReset.overrideConfig(java.util.Collections.singletonMap("HOME_BUTTON_CLICK_ACTION", "SHOW_GALLERY"));
        home.findViewById(R.id.fab).performClick();
        GalleryTest.started(com.generic.library.photowebviewer.Gallery.MHWListViewActivity.class);
        // a list of the Cats folder itself: each entry is one of its images, none a category
        android.content.Intent cats = new android.content.Intent(home, com.generic.library.photowebviewer.Gallery.MHWListViewActivity.class)
                .putExtra(com.generic.library.Helper.Constants.Extra.GALLERY, "Cats")
                .putExtra(com.generic.library.Helper.Constants.Extra.IMAGES, new String[]{"/Gallery/Cats/1.png", "/Gallery/Cats/2.png", "/Gallery/Cats/3.png"});
        Activity list = GalleryTest.open(com.generic.library.photowebviewer.Gallery.MHWListViewActivity.class, cats);
        View migrate = list.findViewById(R.id.migrate_button);
        migrate.performClick();
        // The button becoming visible again marks the end of the run. The extra three-second wait
        // gives a late dialog time to appear before the check.
        assertTrue(waitFor(() -> migrate.getVisibility() == View.VISIBLE, 60000));
        waitFor(() -> false, 3000);
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // No category confirmation may be open, because every entry was an image path rather
            // than a folder.
            assertFalse(d.isShowing() && PeopleTest.texts(d.getWindow().getDecorView()).contains("Delete/Create all posts?"));
        }
    }

    @Test
    public void nonAdminGetsNoAdminTools() throws Exception {
        long n = System.nanoTime();
        // Created with no extra fields, so the user has no UserPrivileges.
        PeopleTest.user("me" + n, true, new JSONObject());
        Activity home = PeopleTest.signedIn("me" + n);
        assertFalse(drawerShows(home, R.id.di_item_adminpage));
        assertFalse(drawerShows(home, R.id.di_item_clean_cache));
        LoginTest.drawerItem(home, R.id.di_item_adminpage);
        Activity admin = PeopleTest.next(home);
        // AdminActivity's own check finishes it at once for a non-admin.
        assertTrue(admin.isFinishing());

        String post = post(n);
        Activity feed = postInFeed(home, post);
        View ban = feed.findViewById(R.id.admin_ban_post_t);
        assertEquals(View.GONE, ban.getVisibility());
        // Clicking the hidden control must change nothing. After a two-second wait, the post is
        // still visible at the backend.
        ban.performClick();
        waitFor(() -> false, 2000);
        assertTrue(visible(post));
    }
}
