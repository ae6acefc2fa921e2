/*
 * Drives the posts feed against a seeded backend. makeUser and makePost write users, public
 * profiles and visible image posts. startFeed builds the activity the previous one just started.
 * shownIds reads post ids off the recycler's attached children in both grid and list mode, and
 * shows polls until they equal an expected sequence. Each test searches a unique nanoTime suffix,
 * which keeps the feed to its own posts, and then checks layout, sorting, paging, tabs, interests
 * and date ranges.
 */
package com.generic.library.photowebviewer;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.generic.library.photowebviewer.Gallery.GridRecyclerViewAdapter;
import com.generic.library.photowebviewer.Gallery.MHWSwapViewActivity;
import com.generic.library.photowebviewer.Posts.MHWMsgSwapViewActivity;

import com.parse.ParseTestReset;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J03: the posts feed: drawer, grid and list, search, a single post. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class FeedTest extends TestSupport {

    /**
     * Every seeded post uses this one image.
     */
    static final String IMG = "http://localhost:1337/storage/Gallery/Cats/1.png";

    /** A signed-up user with a public profile (followersCount); returns the user id. */
    static String makeUser(String name, int followers) throws Exception {
        String user = rest("POST", "/users", new JSONObject().put("username", name).put("password", "notset")
                .put("email", name + "@gmail.com").put("FBName", name)).getString("objectId");
        // followersCount appears in a list row, e.g. 7 as "( 7 Followers   0 Coins )".
        String info = create("UserPublicInfo", new JSONObject().put("User", pointer("_User", user)).put("email", name + "@gmail.com")
                .put("followersCount", followers)).getString("objectId");
        // Links the profile to the user so the feed can read it through the user.
        rest("PUT", "/users/" + user, new JSONObject().put("UserPublicInfo", pointer("UserPublicInfo", info)));
        return user;
    }

    /** A visible post of the user, an image post unless extra columns say otherwise; returns its id. */
    static String makePost(String user, String message, JSONObject extra) throws Exception {
        JSONObject row = new JSONObject().put("Message", message).put("Creator", pointer("_User", user)).put("CreatorId", user)
                .put("Visible", true).put("ResourceType", "image").put("ResourceURL", IMG).put("ShareCount", 2);
        // Extra columns overwrite the defaults, e.g. ShareCount 3 replaces 2, and TAGS is added.
        for (java.util.Iterator<String> k = extra.keys(); k.hasNext(); ) { String key = k.next(); row.put(key, extra.get(key)); }
        return create("Posts_v1", row).getString("objectId");
    }

    static MHWMsgSwapViewActivity startFeed(Activity from) {
        // Pops the intent the caller started, so the feed gets the same extras as in the app.
        return Robolectric.buildActivity(MHWMsgSwapViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    static RecyclerView pager(Activity feed) {
        return (RecyclerView) feed.findViewById(R.id.recycler);
    }

    /** The post ids of the rows the feed shows now, grid cells or list rows. */
    static List<String> shownIds(Activity feed) {
        List<String> ids = new ArrayList<>();
        RecyclerView p = pager(feed);
        for (int i = 0; i < p.getChildCount(); i++) {
            Object tag = p.getChildAt(i).getTag();
            // Grid cells carry their ViewHolder as a tag, holding the post object; list rows
            // expose the id through the msg_object_id text.
            ids.add(tag instanceof GridRecyclerViewAdapter.ViewHolder ? ((GridRecyclerViewAdapter.ViewHolder) tag).parse_object.getObjectId()
                    : text(p.getChildAt(i).findViewById(R.id.msg_object_id)));
        }
        return ids;
    }

    static boolean shows(Activity feed, String... ids) throws InterruptedException {
        // Compares exact order and count, but only of the attached children. The tall screen
        // qualifier lets all test posts fit at once.
        return waitFor(() -> pager(feed).getVisibility() == View.VISIBLE && shownIds(feed).equals(Arrays.asList(ids)), 30000);
    }

    static void search(Activity feed, String text) {
        EditText box = (EditText) feed.findViewById(R.id.search_txt);
        box.setText(text);
        // Only ACTION_DOWN is dispatched, and that is enough to start the search.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    static List<String> rowTexts(Activity feed, int row) {
        List<String> out = new ArrayList<>();
        AppStart.texts(pager(feed).getChildAt(row), out);
        return out;
    }

    @Test
    public void drawerOpensFeedAsGridThenListRows() throws Exception {
        long n = System.nanoTime();
        String carol = makeUser("carol" + n, 7);
        String[] ids = {makePost(carol, "Sunset at the lake w" + n, new JSONObject()), makePost(carol, "Morning walk w" + n, new JSONObject().put("ShareCount", 3))};
        Activity home = launchHome();
        LoginTest.drawerItem(home, R.id.di_item_live_feed);
        MHWMsgSwapViewActivity feed = startFeed(home);
        assertTrue(waitFor(() -> pager(feed).getVisibility() == View.VISIBLE, 30000));
        search(feed, "w" + n);
        // The later-created post comes first.
        assertTrue(shows(feed, ids[1], ids[0]));
        assertTrue(pager(feed).getAdapter() instanceof GridRecyclerViewAdapter);
        assertEquals(2, ((GridView) pager(feed)).getNumColumns());

        feed.findViewById(R.id.flip_view_button).performClick();
        assertTrue(shows(feed, ids[1], ids[0]));
        List<String> row = rowTexts(feed, 1);
        // Row 1 is the older post: creator name, profile line, message and its default share count
        // 2.
        assertTrue(row.toString(), row.containsAll(Arrays.asList("carol" + n, "( 7 Followers   0 Coins )", "Sunset at the lake w" + n, "2")));
        assertTrue(rowTexts(feed, 0).toString(), rowTexts(feed, 0).containsAll(Arrays.asList("Morning walk w" + n, "3")));
    }

    @Test
    public void searchNarrowsEmptySearchIgnoredUnknownPostNotFound() throws Exception {
        long n = System.nanoTime();
        String dave = makeUser("dave" + n, 0);
        String[] ids = {makePost(dave, "Red saree x" + n, new JSONObject()), makePost(dave, "Blue shirt x" + n, new JSONObject())};
        Activity home = launchHome();
        LoginTest.drawerItem(home, R.id.di_item_live_feed);
        MHWMsgSwapViewActivity feed = startFeed(home);
        assertTrue(waitFor(() -> pager(feed).getVisibility() == View.VISIBLE, 30000));
        search(feed, "");
        assertEquals(View.GONE, feed.findViewById(R.id.reset_button).getVisibility());
        // An empty search leaves the reset button hidden. An upper-case query still finds the
        // lower-case message, so matching ignores case.
        search(feed, "SAREE X" + n);
        assertTrue(shows(feed, ids[0]));
        assertEquals(View.VISIBLE, feed.findViewById(R.id.reset_button).getVisibility());

        ((AbstractLevel1Activity) home).BringGivenNotificationOnTop("nosuchpost" + n, null, false, -1);
        // An unknown post id opens the feed with a not-found message.
        assertTrue(LoginTest.shows(startFeed(home), "Given Post not found!, Come back later"));
    }

    @Test
    public void postImageWithoutIntrinsicWidthIsMeasuredWithinItsBounds() {
        com.generic.library.Widget.DynamicImageView image = new com.generic.library.Widget.DynamicImageView(RuntimeEnvironment.getApplication(), null);
        android.graphics.drawable.ShapeDrawable placeholder = new android.graphics.drawable.ShapeDrawable();
        // Only the intrinsic height is set. The width must take the exact 300, and the height must
        // stay within the AT_MOST bound of 0 to 400.
        placeholder.setIntrinsicHeight(50);
        image.setImageDrawable(placeholder);
        image.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        assertEquals(300, image.getMeasuredWidth());
        assertTrue("height " + image.getMeasuredHeight(), image.getMeasuredHeight() >= 0 && image.getMeasuredHeight() <= 400);
    }

    static String interests(String user) throws Exception {
        // Reads ON_TAGS.PWV, a space-separated string such as "UNTAGGED" or "UNTAGGED fashion
        // saree".
        return find("_User", "{\"objectId\":\"" + user + "\"}").getJSONObject(0).getJSONObject("ON_TAGS").getString("PWV");
    }

    @Test
    public void homeButtonPagesSortsForDurationSavesInterestsTabFiltersAndMenuOpensFeed() throws Exception {
        long n = System.nanoTime();
        String fay = makeUser("fay" + n, 0);
        String a = makePost(fay, "Cotton kurta p" + n, new JSONObject().put("ShareCount", 1));
        String b = makePost(fay, "Silk saree p" + n, new JSONObject().put("ShareCount", 5).put("TAGS", new JSONArray().put("saree")));
        String c = makePost(fay, "Denim jacket p" + n, new JSONObject().put("ShareCount", 3));
        Activity home = launchHome();
        // The home button now opens posts, and each query fetches a page of 1, so three posts need
        // several pages.
        ParseTestReset.overrideConfig(Map.of("HOME_BUTTON_CLICK_ACTION", "SHOW_POSTS", "QUERY_LIMIT_MHWMSGSWAPVIEWACTIVITY", 1));
        home.findViewById(R.id.fab).performClick();
        MHWMsgSwapViewActivity feed = startFeed(home);
        assertTrue(waitFor(() -> pager(feed).getVisibility() == View.VISIBLE, 30000));
        search(feed, "p" + n);
        // pages of one grid row (two posts) follow each other to the end
        assertTrue(shows(feed, c, b, a));
        String me = ParseUser.getCurrentUser().getObjectId();
        assertEquals("UNTAGGED", interests(me));

        feed.findViewById(R.id.sort_by).performClick();
        // the drop-down lists the keys of OrderByOptions in the order the config gives them
        int mostShared = 0;
        // Counts keys until "Most shared", e.g. keys "Latest", "Most shared" give index 1. If the
        // key is absent, next() throws NoSuchElementException.
        for (Iterator<String> k = AbstractLevel1Activity.config.getJSONObject("OrderByOptions", null).keys(); !k.next().equals("Most shared"); ) mostShared++;
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(mostShared);
        // Item 3 of the duration list is a range of the last seven days, checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        // Share counts 5, 3 and 1 give the order b, c, a.
        assertTrue(shows(feed, b, c, a));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -7);
        assertEquals(day.format(from.getTime()), text(feed.findViewById(R.id.duration_start)));
        assertEquals(day.format(new Date()), text(feed.findViewById(R.id.duration_end)));

        // a tab of a category the user did not choose asks first, then filters by that tag
        labelled(feed.findViewById(R.id.tag_tab_layout), "saree").performClick();
        assertTrue(waitFor(() -> dialogTexts().contains("Subcategory [saree] is not in your interest list"), 10000));
        labelled(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ok").performClick();
        // After Ok, only the saree-tagged post b remains.
        assertTrue(shows(feed, b));

        feed.findViewById(R.id.searchMultiSpinnerUnlimited).performClick();
        Dialog pick = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> labelled(pick.getWindow().getDecorView(), "Fashion") != null, 5000);
        ((ListView) labelled(pick.getWindow().getDecorView(), "Fashion").getParent()).performItemClick(null, 1, 1);
        pick.dismiss();
        assertTrue(waitFor(() -> { try { return interests(me).equals("UNTAGGED fashion saree"); } catch (Exception e) { return false; } }, 20000));
        assertTrue(shows(feed, b, c, a));

        MHWSwapViewActivity swipe = GalleryTest.openCatsInSwipeViewer(0);
        // The message item of the swipe viewer opens the feed.
        swipe.onOptionsItemSelected(new RoboMenuItem(R.id.item_msg));
        GalleryTest.started(MHWMsgSwapViewActivity.class);
    }

    @Test
    public void myCommentsFilterEndsOnAnotherTabAndCustomDatesTakeWholeDays() throws Exception {
        long n = System.nanoTime();
        String gus = makeUser("gus" + n, 0);
        String a = makePost(gus, "Clay pot q" + n, new JSONObject().put("ShareCount", 1));
        String b = makePost(gus, "Brass lamp q" + n, new JSONObject().put("ShareCount", 3));
        Activity home = launchHome();
        LoginTest.drawerItem(home, R.id.di_item_live_feed);
        MHWMsgSwapViewActivity feed = startFeed(home);
        assertTrue(waitFor(() -> pager(feed).getVisibility() == View.VISIBLE, 30000));
        String me = ParseUser.getCurrentUser().getObjectId();
        // My comment on post a is what the my-comments filter keys on.
        create("Comments", new JSONObject().put("Message", "Nice pot").put("Creator", pointer("_User", me)).put("CreatorId", me)
                .put("ParentPost", pointer("Posts_v1", a)));
        search(feed, "q" + n);
        assertTrue(shows(feed, b, a));
        shadowOf(feed).clickMenuItem(R.id.items_with_my_comment);
        assertTrue(shows(feed, a));
        labelled(feed.findViewById(R.id.tag_tab_layout), feed.getString(R.string.interest_tab)).performClick();
        // Switching to the interest tab drops the filter, and both posts return.
        assertTrue(shows(feed, b, a));

        // a custom range of today to today keeps all of today's posts
        feed.findViewById(R.id.sort_by).performClick();
        int mostShared = 0;
        for (Iterator<String> k = AbstractLevel1Activity.config.getJSONObject("OrderByOptions", null).keys(); !k.next().equals("Most shared"); ) mostShared++;
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(mostShared);
        // Item 6 is a custom range. Two date pickers follow, for start and end, and each is
        // confirmed with its default date of today.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        for (int i = 0; i < 2; i++) {
            ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the second picker open before the loop reads the latest dialog again.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(waitFor(() -> today.equals(text(feed.findViewById(R.id.duration_start))) && today.equals(text(feed.findViewById(R.id.duration_end))), 30000));
        // A today-to-today range still keeps both posts made today, so the end date counts as a
        // whole day.
        assertTrue(shows(feed, b, a));
    }
}
