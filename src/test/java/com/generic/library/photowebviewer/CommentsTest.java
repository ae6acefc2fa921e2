package com.generic.library.photowebviewer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.generic.library.photowebviewer.Posts.MHWCommentsActivity;
import com.generic.library.photowebviewer.Posts.MHWMsgSwapViewActivity;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J05: comment on a post from its comment button; the comment screen's coin, text and permission rules. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends TestSupport {

    /** A post by another user, shown in the feed (Visible). */
    static String postByOther() throws Exception {
        String name = "seller" + System.nanoTime();
        JSONObject u = rest("POST", "/users", new JSONObject().put("username", name).put("password", "notset").put("email", name + "@gmail.com"));
        return create("Posts_v1", new JSONObject().put("Message", "Green silk saree").put("Visible", true)
                .put("Creator", pointer("_User", u.getString("objectId"))).put("CreatorId", u.getString("objectId"))).getString("objectId");
    }

    static JSONArray commentsBy(ParseUser u) throws Exception {
        return find("Comments", "{\"CreatorId\":\"" + u.getObjectId() + "\"}");
    }

    static void send(Activity cmt, String msg) {
        ((EditText) cmt.findViewById(R.id.new_comment)).setText(msg);
        cmt.findViewById(R.id.comment_button).performClick();
    }

    @Test
    public void commentButtonSendsCommentOnPost() throws Exception {
        ParseUser me = PostEditorTest.signIn(20, true);
        String id = postByOther();
        Activity home = launchHome();
        ((AbstractLevel1Activity) home).BringGivenNotificationOnTop(id, null, false, -1);
        Activity feed = PostEditorTest.next(home, MHWMsgSwapViewActivity.class);
        assertTrue(waitFor(() -> feed.findViewById(R.id.msg_object_id) != null && id.equals(text(feed.findViewById(R.id.msg_object_id))), 30000));
        feed.findViewById(R.id.comment_button_div).performClick();
        MHWCommentsActivity cmt = PostEditorTest.next(feed, MHWCommentsActivity.class);
        assertTrue(waitFor(() -> cmt.findViewById(R.id.card_view).getVisibility() == View.VISIBLE, 30000));
        send(cmt, "Nice colour");
        assertTrue(LoginTest.shows(cmt, "Nice colour"));
        JSONObject c = commentsBy(me).getJSONObject(0);
        assertEquals("Nice colour", c.getString("Message"));
        assertEquals(id, c.getJSONObject("ParentPost").getString("objectId"));
        String seller = find("Posts_v1", "{\"objectId\":\"" + id + "\"}").getJSONObject(0).getString("CreatorId");
        assertEquals(seller, c.getJSONObject("ReplyOnUser").getString("objectId"));
        assertTrue(waitFor(() -> { try { return PostEditorTest.user(me).getInt("COINS") == 14; } catch (Exception e) { return false; } }, 15000));
    }

    @Test
    public void commentRulesCoinsEmptyTextAndReview() throws Exception {
        ParseUser poor = PostEditorTest.signIn(10, true);
        Activity home = launchHome();
        LoginTest.drawerItem(home, R.id.di_item_comments);
        MHWCommentsActivity all = PostEditorTest.next(home, MHWCommentsActivity.class);
        assertTrue(waitFor(() -> dialogTexts().contains("Not enough Coins! (10)"), 30000));
        ShadowDialog.getLatestDialog().cancel();
        assertTrue(waitFor(all::isFinishing, 5000));
        assertEquals(10, PostEditorTest.user(poor).getInt("COINS"));

        ParseUser me = PostEditorTest.signIn(20, true);
        MHWCommentsActivity cmt = Robolectric.buildActivity(MHWCommentsActivity.class,
                new Intent().putExtra("POST_ID", postByOther())).setup().get();
        assertTrue(waitFor(() -> cmt.findViewById(R.id.card_view).getVisibility() == View.VISIBLE, 30000));
        send(cmt, "");
        assertTrue(LoginTest.shows(cmt, "You forgot to write something!\nChecking for new comments..."));

        rest("PUT", "/users/" + me.getObjectId(), new JSONObject().put("AllowVisiblePost", false));
        me.fetch();
        send(cmt, "Nice colour");
        assertTrue(LoginTest.shows(cmt, "Thanks!\nYour comment is submitted for review."));
        waitFor(() -> false, 1000);
        assertEquals(0, commentsBy(me).length());
    }
}
