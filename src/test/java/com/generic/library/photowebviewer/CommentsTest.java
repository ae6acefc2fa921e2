/*
 * Tests the comment screen against a live backend. Each test seeds users, posts and Comments rows
 * through the REST helpers. It signs in a user with a given coin balance and opens
 * MHWCommentsActivity, either through the UI or directly with intent extras. It then checks both
 * the rendered rows and the stored rows. send, row and popup act on the screen the way a user
 * would. Server results arrive asynchronously, so every check that depends on the network polls
 * through waitFor.
 */
package com.generic.library.photowebviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.generic.library.photowebviewer.Posts.MHWCommentsActivity;
import com.generic.library.photowebviewer.Posts.MHWMsgSwapViewActivity;
import com.generic.library.photowebviewer.Users.UserProfileActivity;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J05: comment on a post from its comment button; the comment screen's coin, text and permission rules. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends TestSupport {

    /** A post by another user, shown in the feed (Visible). */
    static String postByOther() throws Exception {
        // The nanoTime suffix gives each call a distinct username, so the signup POST doesn't
        // collide with a user from an earlier run.
        String name = "seller" + System.nanoTime();
        JSONObject u = rest("POST", "/users", new JSONObject().put("username", name).put("password", "notset").put("email", name + "@gmail.com"));
        // Both the Creator pointer and the plain CreatorId column are set; the first test reads
        // CreatorId back to check the comment's ReplyOnUser.
        return create("Posts_v1", new JSONObject().put("Message", "Green silk saree").put("Visible", true)
                .put("Creator", pointer("_User", u.getString("objectId"))).put("CreatorId", u.getString("objectId"))).getString("objectId");
    }

    static JSONArray commentsBy(ParseUser u) throws Exception {
        // Matches on the plain CreatorId column, which the app's comments and the comment helper
        // both fill.
        return find("Comments", "{\"CreatorId\":\"" + u.getObjectId() + "\"}");
    }

    static void send(Activity cmt, String msg) {
        ((EditText) cmt.findViewById(R.id.new_comment)).setText(msg);
        // The click sends whatever the box holds, including empty text, which the rules test
        // relies on.
        cmt.findViewById(R.id.comment_button).performClick();
    }

    @Test
    public void commentButtonSendsCommentOnPost() throws Exception {
        // The first argument is the starting coin balance, as the rules test shows with 10 coins
        // and the dialog "Not enough Coins! (10)".
        ParseUser me = PostEditorTest.signIn(20, true);
        String id = postByOther();
        Activity home = launchHome();
        ((AbstractLevel1Activity) home).BringGivenNotificationOnTop(id, null, false, -1);
        Activity feed = PostEditorTest.next(home, MHWMsgSwapViewActivity.class);
        // Waits until the feed's current post id text equals the seeded post.
        assertTrue(waitFor(() -> feed.findViewById(R.id.msg_object_id) != null && id.equals(text(feed.findViewById(R.id.msg_object_id))), 30000));
        feed.findViewById(R.id.comment_button_div).performClick();
        MHWCommentsActivity cmt = PostEditorTest.next(feed, MHWCommentsActivity.class);
        // card_view becoming visible marks the comment screen as loaded and ready for input.
        assertTrue(waitFor(() -> cmt.findViewById(R.id.card_view).getVisibility() == View.VISIBLE, 30000));
        send(cmt, "Nice colour");
        assertTrue(LoginTest.shows(cmt, "Nice colour"));
        // The signed-in user is new, so index 0 is the only comment they have.
        JSONObject c = commentsBy(me).getJSONObject(0);
        assertEquals("Nice colour", c.getString("Message"));
        assertEquals(id, c.getJSONObject("ParentPost").getString("objectId"));
        String seller = find("Posts_v1", "{\"objectId\":\"" + id + "\"}").getJSONObject(0).getString("CreatorId");
        assertEquals(seller, c.getJSONObject("ReplyOnUser").getString("objectId"));
        // One comment takes the balance from 20 to 14. The server value is polled because the
        // charge lands asynchronously, and a failed lookup counts as not yet.
        assertTrue(waitFor(() -> { try { return PostEditorTest.user(me).getInt("COINS") == 14; } catch (Exception e) { return false; } }, 15000));
    }

    @Test
    public void commentRulesCoinsEmptyTextAndReview() throws Exception {
        // With 10 coins the all-comments screen refuses: cancelling the dialog finishes the
        // activity and the balance stays 10.
        ParseUser poor = PostEditorTest.signIn(10, true);
        Activity home = launchHome();
        LoginTest.drawerItem(home, R.id.di_item_comments);
        MHWCommentsActivity all = PostEditorTest.next(home, MHWCommentsActivity.class);
        assertTrue(waitFor(() -> dialogTexts().contains("Not enough Coins! (10)"), 30000));
        ShadowDialog.getLatestDialog().cancel();
        assertTrue(waitFor(all::isFinishing, 5000));
        assertEquals(10, PostEditorTest.user(poor).getInt("COINS"));

        ParseUser me = PostEditorTest.signIn(20, true);
        // POST_ID opens one post's comments directly, without going through the feed.
        MHWCommentsActivity cmt = Robolectric.buildActivity(MHWCommentsActivity.class,
                new Intent().putExtra("POST_ID", postByOther())).setup().get();
        assertTrue(waitFor(() -> cmt.findViewById(R.id.card_view).getVisibility() == View.VISIBLE, 30000));
        // Empty text gets a hint and stores nothing.
        send(cmt, "");
        assertTrue(LoginTest.shows(cmt, "You forgot to write something!\nChecking for new comments..."));

        // AllowVisiblePost false is set on the server and fetched into the local user, so the app
        // reads the new flag.
        rest("PUT", "/users/" + me.getObjectId(), new JSONObject().put("AllowVisiblePost", false));
        me.fetch();
        send(cmt, "Nice colour");
        assertTrue(LoginTest.shows(cmt, "Thanks!\nYour comment is submitted for review."));
        // A fixed one-second pause that keeps the main looper running. Afterwards the reviewed
        // comment must not appear among the user's Comments rows.
        waitFor(() -> false, 1000);
        assertEquals(0, commentsBy(me).length());

        // a comment the server refuses (the session has ended) stays in the box
        rest("PUT", "/users/" + me.getObjectId(), new JSONObject().put("AllowVisiblePost", true));
        me.fetch();
        // Lists every session of the user with a URL-encoded where clause. Deleting them all
        // leaves the app's session token invalid, so the next save is refused.
        JSONArray sessions = rest("GET", "/sessions?where=" + java.net.URLEncoder.encode("{\"user\":" + pointer("_User", me.getObjectId()) + "}", "UTF-8"), null).getJSONArray("results");
        for (int i = 0; i < sessions.length(); i++) rest("DELETE", "/sessions/" + sessions.getJSONObject(i).getString("objectId"), null);
        send(cmt, "Nice colour");
        assertTrue(waitFor(() -> dialogTexts().contains("Unable to post your comment"), 30000));
        // After the refusal, the typed text is still in the box.
        assertEquals("Nice colour", ((EditText) cmt.findViewById(R.id.new_comment)).getText().toString());
        assertEquals(0, commentsBy(me).length());
    }

    @Test
    public void onMyPostsTabShowsOnlyCommentsOnMyPosts() throws Exception {
        long n = System.nanoTime();
        ParseUser me = PostEditorTest.signIn(100, true);
        String ann = PeopleTest.user("ann" + n, false, new JSONObject()), bob = PeopleTest.user("bob" + n, false, new JSONObject());
        String mine = create("Posts_v1", new JSONObject().put("Message", "Mine").put("Visible", true).put("Creator", pointer("_User", me.getObjectId()))).getString("objectId");
        String bobs = create("Posts_v1", new JSONObject().put("Message", "Bobs").put("Visible", true).put("Creator", pointer("_User", bob))).getString("objectId");
        // Both comments are by Ann: one on my post, one on Bob's.
        comment(ann, mine, me.getObjectId(), null, "OnMine " + n);
        comment(ann, bobs, bob, null, "OnBobs " + n);
        launchHome();
        // ALL_COMMENTS opens the full list, so Bob's comment is visible before the tab switch.
        MHWCommentsActivity cmt = Robolectric.buildActivity(MHWCommentsActivity.class, new Intent().putExtra("ALL_COMMENTS", true)).setup().get();
        assertTrue(waitFor(() -> row(cmt, "OnBobs " + n) != null, 30000));
        cmt.<TabLayout>findViewById(R.id.tag_tab_layout).getTabAt(2).select(); // On My Posts
        // Both halves must hold: my post's comment present and Bob's gone.
        assertTrue(waitFor(() -> row(cmt, "OnMine " + n) != null && row(cmt, "OnBobs " + n) == null, 30000));
    }

    /** A Comments row by one user on a post, addressed to another, optionally replying to a comment. */
    static String comment(String by, String post, String to, String on, String msg) throws Exception {
        JSONObject r = new JSONObject().put("Message", msg).put("Creator", pointer("_User", by)).put("CreatorId", by)
                .put("ParentPost", pointer("Posts_v1", post)).put("ReplyOnUser", pointer("_User", to));
        // With on null the comment is top level; otherwise it points at the comment it replies to.
        if (on != null) r.put("OnComment", pointer("Comments", on));
        return create("Comments", r).getString("objectId");
    }

    /** The list row showing this comment, scrolled into view; null if none. */
    static View row(Activity cmt, String msg) {
        ListView list = cmt.findViewById(R.id.list);
        for (int p = 0; p < list.getCount(); p++) {
            // setSelection scrolls position p into view and idle lays it out. Only attached
            // children exist, so each step scans the visible window, and the first matching row is
            // returned.
            list.setSelection(p);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++)
                if (msg.equals(text(list.getChildAt(i).findViewById(R.id.comment)))) return list.getChildAt(i);
        }
        return null;
    }

    static void popup(View row, String item) {
        // Clicking the message area opens the row's PopupMenu, which the shadow records as the
        // latest.
        row.findViewById(R.id.comment_msg_layout).performClick();
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < p.getMenu().size(); i++)
            if (item.equals(p.getMenu().getItem(i).getTitle().toString())) shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().getItem(i));
    }

    @Test
    public void popupReplyLikeDeletePushTabsAndBlockedHidden() throws Exception {
        long n = System.nanoTime();
        // Ann gets an FBName so her profile screen can be recognised by name later.
        String seller = PeopleTest.user("sel" + n, false, new JSONObject()), ann = PeopleTest.user("ann" + n, false, new JSONObject().put("FBName", "Ann" + n));
        String blk = PeopleTest.user("blk" + n, false, new JSONObject());
        String post = create("Posts_v1", new JSONObject().put("Message", "Saree").put("Visible", true).put("Creator", pointer("_User", seller))).getString("objectId");
        ParseUser me = PostEditorTest.signIn(100, true);
        String annC = comment(ann, post, seller, null, "Love " + n);
        comment(blk, post, seller, null, "Junk " + n);
        comment(ann, post, PeopleTest.user("bob" + n, false, new JSONObject()), null, "ToBob " + n);
        // A UserPublicInfo row whose Blocked relation holds blk is linked to me and fetched, so
        // blk's "Junk" comment must not render.
        String info = create("UserPublicInfo", new JSONObject().put("User", pointer("_User", me.getObjectId()))
                .put("Blocked", new JSONObject().put("__op", "AddRelation").put("objects", new JSONArray().put(pointer("_User", blk))))).getString("objectId");
        rest("PUT", "/users/" + me.getObjectId(), new JSONObject().put("UserPublicInfo", pointer("UserPublicInfo", info)));
        me.fetch();
        launchHome();
        MHWCommentsActivity cmt = Robolectric.buildActivity(MHWCommentsActivity.class, new Intent().putExtra("POST_ID", post)).setup().get();
        assertTrue(waitFor(() -> row(cmt, "Love " + n) != null, 30000));
        assertNull(row(cmt, "Junk " + n));

        // Reply targets Ann's comment, so the saved comment points at it through OnComment and is
        // addressed to Ann.
        popup(row(cmt, "Love " + n), "Reply");
        send(cmt, "Thanks " + n);
        assertTrue(waitFor(() -> row(cmt, "Thanks " + n) != null, 15000));
        JSONObject mine = commentsBy(me).getJSONObject(0);
        assertEquals(annC, mine.getJSONObject("OnComment").getString("objectId"));
        assertEquals(ann, mine.getJSONObject("ReplyOnUser").getString("objectId"));
        // The delete button is gone on another user's comment.
        assertEquals(View.GONE, row(cmt, "Love " + n).findViewById(R.id.delete_button).getVisibility());
        row(cmt, "Love " + n).findViewById(R.id.like_button).performClick();
        // One like shows as "1 ♥"; a second click is refused with a message, and the stored Likes
        // stays 1.
        assertTrue(waitFor(() -> "1 \u2665".equals(text(row(cmt, "Love " + n).findViewById(R.id.like_button))), 15000));
        row(cmt, "Love " + n).findViewById(R.id.like_button).performClick();
        assertTrue(LoginTest.shows(cmt, "You have already voted for this item!"));
        assertEquals(1, find("Comments", "{\"objectId\":\"" + annC + "\"}").getJSONObject(0).getInt("Likes"));

        comment(ann, post, me.getObjectId(), null, "Pushed " + n);
        // The comment addressed to me plus a COMMENT push make the open screen reload and show it.
        PushTest.push(new JSONObject().put("push_type", "COMMENT").put("title", "Ann").put("alert", "Pushed").put("test", true));
        assertTrue(waitFor(() -> row(cmt, "Pushed " + n) != null, 15000));
        row(cmt, "Thanks " + n).findViewById(R.id.delete_button).performClick();
        // The row disappears at once; the server delete is awaited separately.
        assertNull(row(cmt, "Thanks " + n));
        assertTrue(waitFor(() -> { try { return commentsBy(me).length() == 0; } catch (Exception e) { return false; } }, 15000));

        popup(row(cmt, "Love " + n), "Open Profile");
        assertTrue(LoginTest.shows(PostEditorTest.next(cmt, UserProfileActivity.class), "Ann" + n));
        popup(row(cmt, "Love " + n), "Comments From User");
        MHWCommentsActivity fromAnn = PostEditorTest.next(cmt, MHWCommentsActivity.class);
        // The expected balance is 100 - 5 - 1 - 46 = 48 coins.
        assertTrue(PeopleTest.hasCoins(me.getObjectId(), 100 - 5 - 1 - 46));
        assertTrue(waitFor(() -> row(fromAnn, "ToBob " + n) != null && row(fromAnn, "Pushed " + n) != null, 30000));
        fromAnn.<TabLayout>findViewById(R.id.tag_tab_layout).getTabAt(1).select(); // Inbox, after the custom tab
        // The Inbox tab keeps "Pushed", which is addressed to me, and drops "Love", which is
        // addressed to the seller.
        assertTrue(waitFor(() -> row(fromAnn, "Pushed " + n) != null && row(fromAnn, "Love " + n) == null, 15000));
    }
}
