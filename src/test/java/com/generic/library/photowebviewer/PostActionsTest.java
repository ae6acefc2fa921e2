/*
 * Robolectric tests for the actions on a feed post row: the heart (favourites), the share buttons
 * and chooser, copying text, spam reports, the action button and the popup menu. Each test seeds
 * posts through FeedTest with a System.nanoTime token in the caption, then opens the live feed. It
 * searches that token and switches to list rows with feedRows, so only its own posts show. Clicks
 * are checked through the intents the feed starts and through the message bars and dialogs it
 * shows. Server-side effects such as relations and counters are read back through the REST
 * helpers, polling where the writes are asynchronous.
 */
package com.generic.library.photowebviewer;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.generic.library.photowebviewer.Gallery.MHWFullscreenImageViewActivity;
import com.generic.library.photowebviewer.Posts.MHWMsgSwapViewActivity;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J04, J06, J07, J11, J12: a post row's heart, shares, Facebook wall post, spam report and action button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class PostActionsTest extends TestSupport {

    /** Opens the live feed from the drawer, searches the token and flips the found posts to list rows. */
    static MHWMsgSwapViewActivity feedRows(String token, String... ids) throws Exception {
        // Launches the home screen without signing in first. Tests that need a named user call
        // signIn beforehand.
        Activity home = launchHome();
        LoginTest.drawerItem(home, R.id.di_item_live_feed);
        MHWMsgSwapViewActivity feed = FeedTest.startFeed(home);
        // Waits up to 30 s for the pager to show before searching, so the search acts on a loaded
        // feed.
        assertTrue(waitFor(() -> FeedTest.pager(feed).getVisibility() == View.VISIBLE, 30000));
        FeedTest.search(feed, token);
        assertTrue(FeedTest.shows(feed, ids));
        // Checking the ids both before and after the flip shows that the search result survives
        // the switch to list rows.
        feed.findViewById(R.id.flip_view_button).performClick();
        assertTrue(FeedTest.shows(feed, ids));
        return feed;
    }

    static View row(Activity feed, String id) {
        // Uses the id's index among the shown ids as the pager's child index. If the id isn't
        // shown, indexOf gives -1 and getChildAt returns null.
        return FeedTest.pager(feed).getChildAt(FeedTest.shownIds(feed).indexOf(id));
    }

    /** The visible view under root showing the label. */
    static String signIn(String name) throws Exception {
        // Signs up with the same fixed password that logIn uses on the next line, and returns the
        // new user's objectId.
        String id = rest("POST", "/users", new JSONObject().put("username", name).put("password", "notset").put("email", name + "@gmail.com")).getString("objectId");
        ParseUser.logIn(name, "notset");
        return id;
    }

    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registers the package with the shadow PackageManager, so the app's lookup for that app
        // finds it installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The next activity the feed started for a result (the feed's own start, not for a result, is skipped). */
    static ShadowActivity.IntentForResult nextShare(Activity feed) throws InterruptedException {
        ShadowActivity.IntentForResult[] got = new ShadowActivity.IntentForResult[1];
        // Entries with a negative request code are dropped and polling continues, for up to 20 s.
        // Returns null if nothing qualifies in time.
        waitFor(() -> (got[0] = shadowOf(feed).getNextStartedActivityForResult()) != null && got[0].requestCode >= 0, 20000);
        return got[0];
    }

    static Intent shared(ShadowActivity.IntentForResult chooser) {
        // When the share went through a chooser, the real share intent is the one wrapped in
        // EXTRA_INTENT. Otherwise the started intent is used as-is.
        return Intent.ACTION_CHOOSER.equals(chooser.intent.getAction()) ? chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT) : chooser.intent;
    }

    /** A photo-sized picture uploaded as a Parse file (the gallery's test pictures are 8 px, too small for the share stamp); returns its URL. */
    static String photoUrl() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // Encodes a blank 400 by 300 RGB image as PNG in memory.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // Uploads the bytes through the Parse files endpoint using the master-key headers. The
        // response JSON carries the URL of the stored file.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(SERVER + "/files/photo.png").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Parse-Application-Id", "photowebviewer");
        c.setRequestProperty("X-Parse-Master-Key", "photowebviewer-master-key");
        c.setRequestProperty("Content-Type", "image/png");
        c.setDoOutput(true);
        c.getOutputStream().write(png.toByteArray());
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("url");
    }

    static int shareCount(String id) throws Exception {
        // optInt reads a missing ShareCount as 0.
        return find("Posts_v1", "{\"objectId\":\"" + id + "\"}").getJSONObject(0).optInt("ShareCount");
    }

    static JSONArray related(String cls, String ownerCls, String ownerId, String key) throws Exception {
        // Lists the cls objects held in the given relation key of the owner object. It is used in
        // both directions: user to favourite posts, and post to users.
        return find(cls, "{\"$relatedTo\":{\"object\":" + pointer(ownerCls, ownerId) + ",\"key\":\"" + key + "\"}}");
    }

    static List<String> allDialogTexts() {
        List<String> out = new ArrayList<>();
        // Gathers text from every shown dialog, not just the latest. A note can sit in an earlier
        // dialog once another one is shown on top.
        for (Dialog d : ShadowDialog.getShownDialogs()) AppStart.texts(d.getWindow().getDecorView(), out);
        return out;
    }

    @Test
    public void heartSavesPostInFavouritesAndRemovesIt() throws Exception {
        long n = System.nanoTime();
        String post = FeedTest.makePost(FeedTest.makeUser("fay" + n, 0), "Garden h" + n, new JSONObject());
        String me = signIn("gus" + n);
        MHWMsgSwapViewActivity feed = feedRows("h" + n, post);
        row(feed, post).findViewById(R.id.like_button_div).performClick();
        assertTrue(LoginTest.shows(feed, "Saved in Favourites"));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Earn Coins!"));
        // The favourites relation lives on the signed-in user's public-info row, so its id comes
        // from the cached user's pointer.
        String info = ParseUser.getCurrentUser().getParseObject("UserPublicInfo").getObjectId();
        assertTrue(waitFor(() -> {
            // Both sides of the favourite must be stored: the post in the user's Favourites, and
            // the user in the post's FavouritesForUsers.
            try { return related("Posts_v1", "UserPublicInfo", info, "Favourites").length() == 1
                    && related("_User", "Posts_v1", post, "FavouritesForUsers").getJSONObject(0).getString("objectId").equals(me); } catch (Exception e) { return false; }
        }, 20000));

        // The heart toggles, so a second click on the same row removes the favourite from both
        // relations.
        row(feed, post).findViewById(R.id.like_button_div).performClick();
        assertTrue(LoginTest.shows(feed, "Removed from Favourites"));
        assertTrue(waitFor(() -> {
            try { return related("Posts_v1", "UserPublicInfo", info, "Favourites").length() == 0
                    && related("_User", "Posts_v1", post, "FavouritesForUsers").length() == 0; } catch (Exception e) { return false; }
        }, 20000));
    }

    @Test
    public void whatsAppShareSendsTextWithLinkAndCountsOncePerUser() throws Exception {
        long n = System.nanoTime();
        String creator = FeedTest.makeUser("hal" + n, 0);
        String post = FeedTest.makePost(creator, "Fresh mangoes s" + n, new JSONObject());
        install("com.whatsapp");
        MHWMsgSwapViewActivity feed = feedRows("s" + n, post);
        String me = ParseUser.getCurrentUser().getObjectId();
        labelled(row(feed, post), "WhatsApp").performClick();
        ShadowActivity.IntentForResult chooser = nextShare(feed);
        // The request code tells the share paths apart. This path is targeted at the installed
        // package, checked below.
        assertEquals(500, chooser.requestCode);
        Intent send = shared(chooser);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the caption, then a link line. The link's query names the post, its
        // creator and the sharing user.
        assertTrue(text, text.startsWith("Fresh mangoes s" + n + "\n*Link* http://"));
        assertTrue(text, text.endsWith("?r=appShare&p=" + post + "&u=" + creator + "&ru=" + me));
        // Waits up to 20 s for the server-side ShareCount to reach 3 after this first share.
        assertTrue(waitFor(() -> { try { return shareCount(post) == 3; } catch (Exception e) { return false; } }, 20000));

        labelled(row(feed, post), "WhatsApp").performClick();
        nextShare(feed);
        // Pauses 3 s so any second increment would have landed before the counter is checked.
        waitFor(() -> false, 3000);
        assertEquals(3, shareCount(post));
        // The second share by the same user leaves ShareCount at 3, and the post's ShareCountUsers
        // relation holds one user.
        assertEquals(1, related("_User", "Posts_v1", post, "ShareCountUsers").length());
    }

    @Test
    public void chooserSharesStampedImageTwitterFacebookAndCopyText() throws Exception {
        long n = System.nanoTime();
        // The caption contains "$1", and the post gets a real photo-sized image so the share path
        // can stamp it.
        String post = FeedTest.makePost(FeedTest.makeUser("ida" + n, 0), "Old fort $1 c" + n, new JSONObject().put("ResourceURL", photoUrl()));
        install("com.twitter.android");
        install("com.facebook.katana");
        MHWMsgSwapViewActivity feed = feedRows("c" + n, post);
        View share = labelled(row(feed, post), "Share");
        share.performClick();
        ShadowActivity.IntentForResult chooser = nextShare(feed);
        assertEquals(100, chooser.requestCode);
        assertEquals("image/jpeg", chooser.intent.getType());
        Uri image = chooser.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared through the app's FileProvider authority, and the stamped file
        // written for it is non-empty.
        assertEquals("com.generic.library.photowebviewer.fileprovider", image.getAuthority());
        assertTrue(feed.getShareableFile().length() > 0);

        labelled(row(feed, post), "Twitter").performClick();
        chooser = nextShare(feed);
        assertEquals(600, chooser.requestCode);
        assertEquals("com.twitter.android", shared(chooser).getPackage());
        labelled(row(feed, post), "Facebook").performClick();
        chooser = nextShare(feed);
        assertEquals(700, chooser.requestCode);
        assertEquals("com.facebook.katana", shared(chooser).getPackage());

        row(feed, post).findViewById(R.id.post_ctx_menu_button_div).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // performIdentifierAction runs the menu item's action without the popup having to be
        // shown.
        menu.getMenu().performIdentifierAction(R.id.pmi_copy_post_text, 0);
        assertTrue(LoginTest.shows(feed, "Text copied to clipboard"));
        String clip = ((ClipboardManager) feed.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // Copy-to-clipboard uses its own link marker: r=ctc instead of the appShare used by
        // sharing.
        assertTrue(clip, clip.startsWith("Old fort $1 c" + n + "\n*Link* http://") && clip.contains("?r=ctc&p=" + post));
    }

    @Test
    public void earnCoinsAfterLikeCopiesCaptionWithoutWallPostOrCoins() throws Exception {
        long n = System.nanoTime();
        String post = FeedTest.makePost(FeedTest.makeUser("jon" + n, 0), "Tea time f" + n, new JSONObject());
        String me = signIn("kim" + n);
        MHWMsgSwapViewActivity feed = feedRows("f" + n, post);
        row(feed, post).findViewById(R.id.like_button_div).performClick();
        assertTrue(waitFor(() -> dialogTexts().contains("Earn Coins!"), 20000));
        // Clicks the "Earn Coins!" view inside the dialog that appeared after the heart.
        labelled(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Earn Coins!").performClick();
        assertTrue(waitFor(() -> allDialogTexts().contains("Caption copied to clipboard for you to paste manually"), 10000));
        assertTrue(waitFor(() -> {
            android.content.ClipData c = ((ClipboardManager) feed.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
            return c != null && c.getItemAt(0).getText().toString().startsWith("Tea time f" + n);
        }, 20000));
        // Waits 3 s so a late "Saved!" bar or coin credit would show up before the negative
        // checks.
        waitFor(() -> false, 3000);
        assertFalse(AppStart.screenTexts(feed).contains("Saved!"));
        // optInt reads a missing COINS as 0, so the user must not have been credited any coins.
        assertEquals(0, find("_User", "{\"objectId\":\"" + me + "\"}").getJSONObject(0).optInt("COINS"));
    }

    @Test
    public void spamReportCountsOncePerUser() throws Exception {
        long n = System.nanoTime();
        String post = FeedTest.makePost(FeedTest.makeUser("lee" + n, 0), "Cheap watches r" + n, new JSONObject());
        MHWMsgSwapViewActivity feed = feedRows("r" + n, post);
        View report = row(feed, post).findViewById(R.id.report_post_button);
        report.performClick();
        assertTrue(LoginTest.shows(feed, "Post reported as SPAM!"));
        // After one report the button is disabled on the row, and SpamCount is 1.
        assertFalse(report.isEnabled());
        assertEquals(1, find("Posts_v1", "{\"objectId\":\"" + post + "\"}").getJSONObject(0).getInt("SpamCount"));

        // Searching again shows the row afresh, so the second click reaches the already-voted
        // check. SpamCount staying at 1 proves the vote was not counted twice.
        FeedTest.search(feed, "r" + n);
        assertTrue(FeedTest.shows(feed, post));
        row(feed, post).findViewById(R.id.report_post_button).performClick();
        assertTrue(LoginTest.shows(feed, "You have already voted for this item!"));
        assertEquals(1, find("Posts_v1", "{\"objectId\":\"" + post + "\"}").getJSONObject(0).getInt("SpamCount"));
    }

    @Test
    public void actionLinkAskSellerAndVideoRow() throws Exception {
        long n = System.nanoTime();
        String seller = FeedTest.makeUser("max" + n, 0);
        // Giving the creator a phone number and business name makes the for-sale post show an "Ask
        // Seller" action.
        rest("PUT", "/users/" + seller, new JSONObject().put("phone_number", "919876543210").put("business_name", "Max Shop"));
        String link = FeedTest.makePost(seller, "Big sale a" + n, new JSONObject().put("Action_URL", "https://shop.example/deal" + n));
        String sale = FeedTest.makePost(seller, "Silk scarf a" + n, new JSONObject().put("for_sale", true));
        String video = FeedTest.makePost(seller, "Dance a" + n, new JSONObject().put("ResourceType", "video").put("ResourceURL", "http://localhost:1337/storage/dance" + n + ".mp4"));
        String sam = FeedTest.makeUser("sam" + n, 0);
        rest("PUT", "/users/" + sam, new JSONObject().put("phone_number", "919812345678").put("business_name", "Sam $1 \\ Shop"));
        String shawl = FeedTest.makePost(sam, "Wool shawl b" + n, new JSONObject().put("for_sale", true));
        MHWMsgSwapViewActivity feed = feedRows("a" + n, video, sale, link);
        String me = ParseUser.getCurrentUser().getObjectId();

        labelled(row(feed, link), "Explore").performClick();
        // The Explore action opens the in-app web view, passing the post's Action_URL in the LOAD
        // extra.
        Intent web = shadowOf(feed).getNextStartedActivity();
        assertEquals("com.generic.library.photowebviewer.Gallery.MHWWebViewActivity", web.getComponent().getClassName());
        assertEquals("https://shop.example/deal" + n, web.getStringExtra("LOAD"));

        labelled(row(feed, sale), "Ask Seller").performClick();
        Intent chat = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        String url = chat.getDataString();
        assertTrue(url, url.startsWith("whatsapp://send?text=") && url.contains("&phone=919876543210"));
        // Cuts out the encoded message between "text=" and "&phone=". The +5 skips the five
        // characters of "text=", and the rest is URL-decoded.
        String message = URLDecoder.decode(url.substring(url.indexOf("text=") + 5, url.indexOf("&phone=")), "utf-8");
        assertTrue(message, message.startsWith("Hi Max Shop,") && message.contains("?p=" + sale + "&u=" + seller + "&ru=" + me + "&r=askseller"));

        WebView player = (WebView) row(feed, video).findViewById(R.id.webView);
        // The video row loads HTML into its WebView with a source tag for the post's ResourceURL.
        assertTrue(shadowOf(player).getLastLoadData().data.contains("<source src=\"http://localhost:1337/storage/dance" + n + ".mp4\" type=\"video/mp4\">"));

        // a '$' or '\' in the seller's name is kept as typed
        FeedTest.search(feed, "b" + n);
        assertTrue(FeedTest.shows(feed, shawl));
        labelled(row(feed, shawl), "Ask Seller").performClick();
        url = shadowOf(feed).getNextStartedActivity().getDataString();
        assertTrue(url, url.contains("&phone=919812345678"));
        message = URLDecoder.decode(url.substring(url.indexOf("text=") + 5, url.indexOf("&phone=")), "utf-8");
        // The decoded greeting keeps the "$1" and the single backslash of the stored business
        // name.
        assertTrue(message, message.startsWith("Hi Sam $1 \\ Shop,"));
    }

    @Test
    public void autoUserHeartAsksLoginNoWhatsAppFallsBackToChooserNonSellerHasNoAskButton() throws Exception {
        long n = System.nanoTime();
        // The post is for sale, but its creator has no phone number or business name, so no action
        // button is expected.
        String post = FeedTest.makePost(FeedTest.makeUser("ned" + n, 0), "Lamp e" + n, new JSONObject().put("for_sale", true));
        MHWMsgSwapViewActivity feed = feedRows("e" + n, post);
        assertEquals(View.GONE, row(feed, post).findViewById(R.id.action_button).getVisibility());
        row(feed, post).findViewById(R.id.like_button_div).performClick();
        // No one signed in here, so the heart asks for a Google sign-in instead of saving a
        // favourite.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Sign in with Google"));

        labelled(row(feed, post), "WhatsApp").performClick();
        ShadowActivity.IntentForResult chooser = nextShare(feed);
        // Without the messaging app installed, the app shows a note and falls back to the general
        // chooser. The chooser has the plain share request code and no target package.
        assertTrue(allDialogTexts().contains("WhatsApp not Installed, choose other app to share"));
        assertEquals(100, chooser.requestCode);
        assertEquals(null, chooser.intent.getPackage());
    }

    @Test
    public void postImageAndPopupOpenFullScreenAndSetWallpaper() throws Exception {
        long n = System.nanoTime();
        String post = FeedTest.makePost(FeedTest.makeUser("oli" + n, 0), "Lake i" + n, new JSONObject());
        MHWMsgSwapViewActivity feed = feedRows("i" + n, post);
        row(feed, post).findViewById(R.id.image_in_post).performClick();
        // Tapping the post image starts the full-screen viewer with the feed's test image URL.
        assertEquals(FeedTest.IMG, GalleryTest.started(MHWFullscreenImageViewActivity.class).getStringExtra(GalleryTest.IMAGE));

        row(feed, post).findViewById(R.id.post_ctx_menu_button_div).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(R.id.pmi_open_fullscreen, 0);
        assertEquals(FeedTest.IMG, GalleryTest.started(MHWFullscreenImageViewActivity.class).getStringExtra(GalleryTest.IMAGE));
        menu.getMenu().performIdentifierAction(R.id.pmi_set_as_wallpaper, 0);
        // The wallpaper menu item leaves a bitmap on the shadow WallpaperManager's system
        // wallpaper.
        assertNotNull(shadowOf(WallpaperManager.getInstance(feed)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
