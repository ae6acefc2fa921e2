/*
 * Robolectric tests that drive the post editor (SellProductActivity) against the test server from
 * four entry points: the drawer item, an image shared from another app, the owner's Edit menu on a
 * post, and direct PostUtils calls. Each scenario first uses signIn to create a fresh server user
 * with a coin balance and posting rights, grant storage permission, register the fake gallery
 * provider and log in. Started activities are then pulled one at a time with next and built by
 * hand. Results are checked both on screen and by querying the server's Posts_v1, Comments and
 * _User rows.
 */
package com.generic.library.photowebviewer;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.CheckBox;
import android.widget.EditText;
import android.provider.MediaStore;
import org.robolectric.shadows.ShadowPopupMenu;
import com.generic.library.photowebviewer.Posts.MHWMsgSwapViewActivity;
import android.widget.ImageView;
import android.view.View;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;

import com.generic.library.photowebviewer.Posts.SellProductActivity;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J08-J10: write a post with a gallery image, share into the editor, edit and delete a post. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostEditorTest.FdImageDecoder.class)
public class PostEditorTest extends TestSupport {

    /** Robolectric's legacy graphics leave ImageDecoder's file-descriptor entry native (null), so ImageView.setImageURI
     *  of a file fails; this reads the descriptor as a stream, which Robolectric does decode. */
    @Implements(ImageDecoder.class)
    public static class FdImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            // The length and preferAnimation arguments are ignored; the stream reads the
            // descriptor from its current position to its end.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), null, src);
        }
    }

    /** The device's gallery: serves one JPEG as content://test.gallery/images/1. */
    public static class Gallery extends ContentProvider {
        /**
         * Returning true tells the framework the provider started; it keeps no state of its own.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Every URI reports the same MIME type, whatever its path.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Each call writes a new all-black 40x30 JPEG to the cache directory, overwriting the
         * previous one, and opens it read-only whatever mode was asked for.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // The file goes in the app's own cache directory because the provider runs inside
                // the test application's context.
                File f = new File(getContext().getCacheDir(), "gallery.jpg");
                // The 40-pixel width is what sharedPhotoOpensFilledEditor later reads back from
                // the displayed bitmap.
                javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) { throw new RuntimeException(e); }
        }
        /**
         * The remaining operations are inert, so the provider can only stream the image, not list,
         * add, remove or change rows.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Its authority must match the "test.gallery" authority that signIn registers with
     * Robolectric.setupContentProvider, or resolving it would fail.
     */
    static final Uri PHOTO = Uri.parse("content://test.gallery/images/1");

    /** A signed-in user allowed to post, with coins on the server as reward_coins would give them. */
    static ParseUser signIn(int coins, boolean allowed) throws Exception {
        // nanoTime makes the username unique, so repeated runs against the same server never clash
        // on an existing account.
        String name = "poster" + System.nanoTime();
        // The server's response to the sign-up supplies the objectId that the next request uses.
        JSONObject u = rest("POST", "/users", new JSONObject().put("username", name).put("password", "notset").put("email", name + "@gmail.com"));
        // Coins and the posting flag are written on the server before logging in, so the session
        // starts with these values already in place.
        rest("PUT", "/users/" + u.getString("objectId"), new JSONObject().put("COINS", coins).put("AllowVisiblePost", allowed));
        // Without this grant the editor could not be expected to read the picked content URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers the Gallery provider under the authority that PHOTO uses.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        // The password matches the one set at sign-up.
        return ParseUser.logIn(name, "notset");
    }

    /** The next activity the given one started of class c, built and set up as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        // Intents are removed from the queue as they are read, so non-matching starts before the
        // wanted one are discarded for later calls.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (c.getName().equals(i.getComponent().getClassName())) return Robolectric.buildActivity(c, i).setup().get();
        // Thrown once the queue is empty without a match.
        throw new AssertionError("no " + c.getSimpleName() + " started");
    }

    /**
     * Reads the user row from the server rather than the local ParseUser, so balance changes made
     * on the server are visible; it throws if no row matches.
     */
    static JSONObject user(ParseUser u) throws Exception {
        return find("_User", "{\"objectId\":\"" + u.getObjectId() + "\"}").getJSONObject(0);
    }

    /**
     * Returns the editor's message field, shared by every scenario below.
     */
    static EditText description(Activity spa) {
        return spa.findViewById(R.id.description_et);
    }

    /**
     * Full drawer path: pick an image from the gallery, write text, submit, then check the stored
     * post and the coin charge.
     */
    @Test
    public void drawerPostWritesPostWithGalleryImage() throws Exception {
        // Starts with 25 coins and posting allowed, so the editor should open without the refusal
        // dialog.
        ParseUser me = signIn(25, true);
        Activity home = launchHome();
        LoginTest.drawerItem(home, R.id.di_item_post);
        SellProductActivity spa = next(home, SellProductActivity.class);
        // The dialog texts are included in the failure message so a refusal can be read straight
        // from the test report.
        assertFalse(dialogTexts().toString(), dialogTexts().contains("Can't Create Post"));
        spa.findViewById(R.id.image).performClick();
        // Tapping the image slot must request a picker with ACTION_GET_CONTENT; the recorded
        // intent is reused to deliver the result.
        Intent pick = shadowOf(spa).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Hands back PHOTO as if the user chose it, so the editor streams the JPEG from the
        // Gallery provider.
        shadowOf(spa).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PHOTO));
        description(spa).setText("Cotton kurti, size M");
        spa.findViewById(R.id.submit_button).performClick();
        // Uploading and saving run in the background, so the test polls up to 30000 for the
        // success dialog.
        assertTrue(dialogTexts().toString(), waitFor(() -> dialogTexts().contains("Done!"), 30000));
        // The new post is found by creator id; this user is fresh, so getJSONObject(0) can only be
        // this post.
        JSONObject post = find("Posts_v1", "{\"CreatorId\":\"" + me.getObjectId() + "\"}").getJSONObject(0);
        assertEquals("Cotton kurti, size M", post.getString("Message"));
        assertEquals("image", post.getString("ResourceType"));
        // ResourceURL must equal the URL of the uploaded file stored in resource_file.
        assertEquals(post.getJSONObject("resource_file").getString("url"), post.getString("ResourceURL"));
        // The uploaded file name must end in "_POST_" plus the username and ".jpeg".
        assertTrue(post.getString("Resource"), post.getString("Resource").endsWith("_POST_" + me.getUsername() + ".jpeg"));
        // Starting at 25 and expecting 15 means one post is charged 10 coins; exceptions count as
        // "not yet" so a failing query is simply retried.
        assertTrue(waitFor(() -> { try { return user(me).getInt("COINS") == 15; } catch (Exception e) { return false; } }, 15000));
    }

    /**
     * Share path: an ACTION_SEND with text and an image stream must open the editor with both
     * filled in.
     */
    @Test
    public void sharedPhotoOpensFilledEditor() throws Exception {
        signIn(25, true);
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_TEXT, "Red saree").putExtra(Intent.EXTRA_STREAM, PHOTO);
        // The receiving activity is looked up through the package manager from the share intent,
        // so the test follows whatever the manifest declares.
        String receiver = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0).activityInfo.name;
        // The receiver is built with the share intent and is expected to forward it to the editor.
        Activity home = Robolectric.buildActivity(Class.forName(receiver).asSubclass(Activity.class), share).setup().get();
        SellProductActivity spa = next(home, SellProductActivity.class);
        // The shared EXTRA_TEXT lands in the description field.
        assertEquals("Red saree", text(description(spa)));
        Drawable shown = ((ImageView) spa.findViewById(R.id.image)).getDrawable();
        // Width 40 matches the Gallery image, showing the shared stream was actually decoded and
        // displayed.
        assertEquals(40, ((BitmapDrawable) shown).getBitmap().getWidth());
    }

    /**
     * Owner path from the feed: open the post, edit its text through the context menu, then delete
     * it along with its comment.
     */
    @Test
    public void ownerEditsThenDeletesPostWithItsComments() throws Exception {
        ParseUser me = signIn(25, true);
        // The post is written straight to the server with Creator and CreatorId set to the
        // signed-in user, so the app treats them as its owner.
        String id = create("Posts_v1", new JSONObject().put("Message", "Blue dupatta for sale").put("Visible", true)
                .put("Creator", pointer("_User", me.getObjectId())).put("CreatorId", me.getObjectId())).getString("objectId");
        // A comment pointing at the post through ParentPost, used at the end to check that
        // deletion removes comments too.
        create("Comments", new JSONObject().put("Message", "Lovely").put("ParentPost", pointer("Posts_v1", id))
                .put("Creator", pointer("_User", me.getObjectId())).put("CreatorId", me.getObjectId()));
        Activity home = launchHome();
        ((AbstractLevel1Activity) home).BringGivenNotificationOnTop(id, null, false, -1);
        Activity feed = next(home, MHWMsgSwapViewActivity.class);
        // The feed loads asynchronously; the wait ends once the displayed object id is this post's
        // id.
        assertTrue(waitFor(() -> feed.findViewById(R.id.msg_object_id) != null && id.equals(text(feed.findViewById(R.id.msg_object_id))), 30000));

        // Opens the post's popup menu, whose Edit item is invoked directly on the next line.
        feed.findViewById(R.id.post_ctx_menu_button_div).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.pmi_edit_post, 0);
        SellProductActivity spa = next(feed, SellProductActivity.class);
        // In edit mode the editor fetches the post and fills the description, so the test waits
        // for the old text.
        assertTrue(waitFor(() -> text(description(spa)).equals("Blue dupatta for sale"), 30000));
        // The submit button reads "Update" instead of its normal label when editing.
        assertEquals("Update", text(spa.findViewById(R.id.submit_button)));
        description(spa).setText("Blue dupatta, now 300");
        spa.findViewById(R.id.submit_button).performClick();
        assertTrue(dialogTexts().toString(), waitFor(() -> dialogTexts().contains("Done!"), 30000));
        // The same objectId now carries the new text, so the edit changed the existing row rather
        // than adding one.
        assertEquals("Blue dupatta, now 300", find("Posts_v1", "{\"objectId\":\"" + id + "\"}").getJSONObject(0).getString("Message"));

        // Back on the feed, the delete button must be visible to the owner.
        View delete = feed.findViewById(R.id.delete_msg_button);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // LoginTest.shows checks for the given confirmation text on the feed.
        assertTrue(LoginTest.shows(feed, "Msg successfully deleted!!!"));
        // Both queries must return nothing: the post by its id and any comment whose ParentPost
        // points at it.
        assertTrue(waitFor(() -> { try {
            return find("Posts_v1", "{\"objectId\":\"" + id + "\"}").length() == 0
                    && find("Comments", "{\"ParentPost\":" + pointer("Posts_v1", id) + "}").length() == 0;
        } catch (Exception e) { return false; } }, 15000));
    }

    /**
     * An edit whose post was deleted on the server after the editor loaded it must be refused
     * without creating a new post.
     */
    @Test
    public void editOfPostDeletedMeanwhileIsRefusedWithoutNewPost() throws Exception {
        ParseUser me = signIn(25, true);
        String id = create("Posts_v1", new JSONObject().put("Message", "Green lehenga for sale").put("Visible", true)
                .put("Creator", pointer("_User", me.getObjectId())).put("CreatorId", me.getObjectId())).getString("objectId");
        Activity home = launchHome();
        // Opens the editor for the given post id directly, without the feed.
        com.generic.library.Helper.PostUtils.EditPost((AbstractLevel1Activity) home, id);
        SellProductActivity spa = next(home, SellProductActivity.class);
        assertTrue(waitFor(() -> text(description(spa)).equals("Green lehenga for sale"), 30000));
        // Removes the post on the server behind the open editor.
        rest("DELETE", "/classes/Posts_v1/" + id, null);
        // the post is gone from the server and from the app's query cache, so fetching it for the save fails
        com.parse.ParseQuery.clearAllCachedResults();
        // Changing the text makes the save go through the same path as a real edit.
        description(spa).setText("Green lehenga, now 500");
        spa.findViewById(R.id.submit_button).performClick();
        // Expects the rejection message once the save's fetch fails.
        assertTrue(waitFor(() -> dialogTexts().toString().contains("Error: Your post is rejected"), 30000));
        // Zero posts for this creator shows the failed edit did not fall back to inserting a new
        // post.
        assertEquals(0, find("Posts_v1", "{\"CreatorId\":\"" + me.getObjectId() + "\"}").length());
    }

    /**
     * With no message and no media the floating compose dialog still opens under its own title.
     */
    @Test
    public void composeDialogOpensWithNoMessageAndEmptyClipboard() throws Exception {
        signIn(25, true);
        Activity home = launchHome();
        // Both the text and the media URI are null here.
        com.generic.library.Helper.PostUtils.PostUserMsgWithFloatingDialog((AbstractLevel1Activity) home, null, null);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Write a new post"));
    }

    /**
     * With server file storage switched off in the remote config, composing with an image must end
     * in an upload error.
     */
    @Test
    public void composeWithImageTellsWhenServerFilesAreOff() throws Exception {
        signIn(25, true);
        Activity home = launchHome();
        // Overrides the ENABLE_PARSE_FILE config value to false before composing.
        com.parse.ParseTestReset.overrideConfig(java.util.Collections.singletonMap("ENABLE_PARSE_FILE", false));
        // Passes PHOTO as the media, so composing needs a file upload.
        com.generic.library.Helper.PostUtils.PostUserMsgWithFloatingDialog((AbstractLevel1Activity) home, "Cotton kurti, size M", PHOTO);
        // Confirms the compose dialog through its positive button.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> dialogTexts().toString().contains("Media upload error"), 15000));
    }

    /**
     * Two posts in a row: the first gets its image from a camera capture, the second from a web
     * URL pointing at the first post's uploaded file.
     */
    @Test
    public void editorTakesImageFromCameraOrUrl() throws Exception {
        ParseUser me = signIn(25, true);
        // A fake camera activity is registered for ACTION_IMAGE_CAPTURE so the capture intent
        // resolves to something.
        android.content.pm.ResolveInfo cam = new android.content.pm.ResolveInfo();
        cam.activityInfo = new android.content.pm.ActivityInfo();
        cam.activityInfo.packageName = "test.camera";
        cam.activityInfo.name = "test.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cam);
        Activity home = launchHome();
        LoginTest.drawerItem(home, R.id.di_item_post);
        SellProductActivity spa = next(home, SellProductActivity.class);
        // The add-media button is expected to start the capture for a result.
        spa.findViewById(R.id.add_media_button).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(spa).getNextStartedActivityForResult();
        // The test expects request code 801 for the capture.
        assertEquals(801, shot.requestCode);
        // Writes a 50x20 JPEG into the EXTRA_OUTPUT URI given in the capture intent, as a camera
        // app would.
        try (OutputStream o = spa.getContentResolver().openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(50, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", o);
        }
        // The result carries no data intent; the picture is only in the output URI written above.
        shadowOf(spa).receiveResult(shot.intent, Activity.RESULT_OK, null);
        description(spa).setText("Camera shot of a kurti");
        spa.findViewById(R.id.submit_button).performClick();
        assertTrue(dialogTexts().toString(), waitFor(() -> dialogTexts().contains("Done!"), 30000));
        JSONObject post = find("Posts_v1", "{\"CreatorId\":\"" + me.getObjectId() + "\"}").getJSONObject(0);
        String url = post.getString("ResourceURL");
        // The camera post's file URL is reused as the web image for the second post.
        assertEquals(post.getJSONObject("resource_file").getString("url"), url);

        // A second editor opened from the drawer for the URL-based post.
        LoginTest.drawerItem(home, R.id.di_item_post);
        SellProductActivity web = next(home, SellProductActivity.class);
        ((CheckBox) web.findViewById(R.id.enable_image_url)).setChecked(true);
        ((EditText) web.findViewById(R.id.image_link)).setText(url);
        // Typing the link with the URL option checked must load it into the image view as a
        // bitmap.
        assertTrue(waitFor(() -> ((ImageView) web.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable, 15000));
        description(web).setText("Printed saree from the web");
        web.findViewById(R.id.submit_button).performClick();
        assertTrue(dialogTexts().toString(), waitFor(() -> dialogTexts().contains("Done!"), 30000));
        // The second post is found by its message, since this creator now has two posts.
        post = find("Posts_v1", "{\"Message\":\"Printed saree from the web\",\"CreatorId\":\"" + me.getObjectId() + "\"}").getJSONObject(0);
        // Joining URL and type into one string checks both fields in a single assertion: the same
        // URL is stored, with type image.
        assertEquals(url + " image", post.getString("ResourceURL") + " " + post.getString("ResourceType"));
    }

    /**
     * Uploading a file that cannot be decoded as an image must report an error through the
     * callback.
     */
    @Test
    public void uploadOfFileThatIsNoImageEndsWithError() throws Exception {
        // No user is signed in for this check.
        AbstractLevel1Activity home = (AbstractLevel1Activity) launchHome();
        File notes = new File(home.getCacheDir(), "notes");
        // Writes plain text into a file so that decoding it as an image fails.
        java.nio.file.Files.write(notes.toPath(), "not a picture".getBytes());
        // Makes Robolectric's BitmapFactory reject invalid data rather than accept it.
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A one-element array lets the lambda store the error it receives.
        String[] error = new String[1];
        home.UploadParseFile(notes.getPath(), (e, url) -> error[0] = e);
        // Asserted right after the call, so this passes only if the callback has already run.
        assertEquals("Unsupported media type!", error[0]);
    }

    /**
     * Checks the editor's refusals in order: empty text, too few coins, then text that is too
     * short.
     */
    @Test
    public void editorRefusesEmptyOrShortTextAndTooFewCoins() throws Exception {
        // Five coins, so the coin check in the second step refuses the post.
        ParseUser me = signIn(5, true);
        Activity home = launchHome();
        LoginTest.drawerItem(home, R.id.di_item_post);
        SellProductActivity spa = next(home, SellProductActivity.class);
        // Submitting with an empty description gives the required-fields message first.
        spa.findViewById(R.id.submit_button).performClick();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Please provide fields which are marked as required."));

        description(spa).setText("Cotton kurti, size M");
        spa.findViewById(R.id.submit_button).performClick();
        // The message shows the current balance of 5.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Not enough Coins! (5)"));

        // The balance is raised on the server and then refetched locally, so the coin check no
        // longer applies.
        rest("PUT", "/users/" + me.getObjectId(), new JSONObject().put("COINS", 25));
        me.fetch();
        // "hi" gets past the coin check but must be refused as too short.
        description(spa).setText("hi");
        spa.findViewById(R.id.submit_button).performClick();
        assertTrue(LoginTest.shows(spa, "Post rejected!\nPlease compose something meaningful"));
        // The refusal starts an activity that carries the rejected text as its MESSAGE extra.
        assertEquals("hi", shadowOf(spa).getNextStartedActivity().getStringExtra("MESSAGE"));
        // None of the three attempts stored a post.
        assertEquals(0, find("Posts_v1", "{\"CreatorId\":\"" + me.getObjectId() + "\"}").length());
        // The balance is still 25, so no refused attempt was charged.
        assertEquals(25, user(me).getInt("COINS"));
    }
}
