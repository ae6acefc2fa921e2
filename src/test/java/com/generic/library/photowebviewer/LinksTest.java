/*
 * Tests what happens to incoming links. An install-referrer broadcast records a referral, credits
 * the referring user and opens the shared post. A shared post link is resolved through the
 * manifest to home, or handed to an outside VIEW when its host is excluded. A link with no
 * referring user goes to the in-app browser, and a self-referral with undefined values is ignored.
 * The in-app browser's loading, link rewriting, error retries and image menu are also covered.
 * Helpers create users and posts over REST, send the broadcast, query referrals, open links and
 * collect started intents, while request and error build the WebView callback arguments.
 */
package com.generic.library.photowebviewer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.generic.library.photowebviewer.Gallery.MHWWebViewActivity;
import com.generic.library.photowebviewer.Posts.MHWMsgSwapViewActivity;
import com.parse.ParseTestReset;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23 install referrer, J24 links opened with the app, J25 the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest extends TestSupport {

    static String newUser() throws Exception {
        // The nanoTime suffix keeps usernames and emails unique across runs against the same
        // server.
        String name = "ref" + System.nanoTime();
        // Returns the objectId from the sign-up response.
        return rest("POST", "/users", new JSONObject().put("username", name).put("password", "notset").put("email", name + "@gmail.com")).getString("objectId");
    }

    static String newPost(String creator) throws Exception {
        return create("Posts_v1", new JSONObject().put("Message", "post " + System.nanoTime()).put("Visible", true)
                .put("Creator", pointer("_User", creator))).getString("objectId");
    }

    static void installReferrer(String referrer) throws InterruptedException {
        // The referrer string travels in the referrer extra of the install-referrer broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // The condition is already true and the limit is 0, so the call's only effect is whatever
        // waitFor does before its first check.
        AppStart.waitFor(() -> true, 0);
    }

    static JSONArray referrals(String thisUser) throws Exception {
        // Matches this_user against a _User pointer written as JSON.
        return find("Referral", "{\"this_user\":" + pointer("_User", thisUser) + "}");
    }

    /** Opens the link with the app, as a browser hands it over: a VIEW intent resolved through the manifest. */
    static ActivityController<? extends Activity> openLink(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving through the package manager checks that the manifest routes a browsable VIEW
        // of this link to HomeActivity.
        String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(HomeActivity.class.getName(), target);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, view).setup();
        // Waits up to 30000 for home's progress bar to stop being visible; the result is not
        // asserted.
        waitFor(() -> c.get().findViewById(R.id.progress_bar_wait).getVisibility() != View.VISIBLE, 30000);
        return c;
    }

    /** Started activities of a class, from what the app has started so far. */
    static List<Intent> startedAll(Class<?> cls) {
        List<Intent> out = new ArrayList<>();
        // Empties the whole queue, so intents of other classes are consumed as well. For example,
        // a queue of viewer, browser, viewer returns two intents and leaves the queue empty.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) out.add(i);
        }
        return out;
    }

    @Test
    public void installReferrerRecordsTheReferralAndOpensThePost() throws Exception {
        String referrer = newUser();
        String post = newPost(referrer);
        // The query string names the referring user, the post and the sharing channel; the test
        // then checks each of these on the Referral row.
        installReferrer("http://x.example/?USER=" + referrer + "&POST=" + post + "&REFERRER=whatsapp");
        launchHome();
        String me = ParseUser.getCurrentUser().getObjectId();
        // Home opens the referred post as the viewer's first post.
        assertEquals(post, GalleryTest.started(MHWMsgSwapViewActivity.class).getStringExtra("TOPOBJID"));
        // The Referral row appears later, so it is queried again and again until one row exists,
        // and a query that throws counts as not yet.
        assertTrue(waitFor(() -> { try { return referrals(me).length() == 1; } catch (Exception e) { return false; } }, 15000));
        JSONObject row = referrals(me).getJSONObject(0);
        assertEquals(referrer, row.getJSONObject("referred_by_user").getString("objectId"));
        assertEquals(post, row.getString("post"));
        assertEquals("whatsapp", row.getString("referrer"));
        // The referring user's COINS equals the coins recorded on the row, so a newly created user
        // is credited exactly that amount.
        assertEquals(row.getInt("coins"), find("_User", "{\"objectId\":\"" + referrer + "\"}").getJSONObject(0).getInt("COINS"));
    }

    @Test
    public void sharedPostLinkOpenedWithTheAppOpensThePost() throws Exception {
        String creator = newUser();
        String post = newPost(creator);
        AbstractLevel1Activity home = (AbstractLevel1Activity) launchHome();
        AbstractLevel1Activity.MessageInfo info = new AbstractLevel1Activity.MessageInfo();
        info.msg_object_id = post;
        info.creator_id = creator;
        // MakeShareIntent builds the share text, and the link is taken as the trailing run of http
        // or https non-space characters.
        String text = home.MakeShareIntent("Look at this", info, true).getStringExtra(Intent.EXTRA_TEXT);
        Matcher m = Pattern.compile("https?://\\S+$").matcher(text);
        assertTrue(text, m.find());
        String link = m.group();

        ActivityController<? extends Activity> opened = openLink(link);
        // Resolving the link leads home to open the post as the viewer's first post.
        assertEquals(post, GalleryTest.started(MHWMsgSwapViewActivity.class).getStringExtra("TOPOBJID"));

        // a host listed in EXCLUDED_HOSTS goes to the browser instead, and home closes
        ParseTestReset.overrideConfig(Collections.singletonMap("EXCLUDED_HOSTS", Collections.singletonList(Uri.parse(link).getHost())));
        // newIntent delivers the same link to the running home, which now finds its host in
        // EXCLUDED_HOSTS.
        opened.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The next started intent is a VIEW whose data is the same link.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
        assertTrue(opened.get().isFinishing());
    }

    @Test
    public void linkWithoutReferringUserOpensInTheInAppBrowser() throws Exception {
        // The link carries no USER value and lands in the in-app browser's LOAD; nanoTime keeps it
        // unique.
        String link = "http://share.example/pwv/offers?id=" + System.nanoTime();
        openLink(link);
        assertEquals(link, GalleryTest.started(MHWWebViewActivity.class).getStringExtra("LOAD"));
    }

    @Test
    public void ownReferralIsSkippedAndUndefinedValuesIgnored() throws Exception {
        String name = "self" + System.nanoTime();
        // The user signs up and logs in as itself, so the USER in the referrer is the current
        // user.
        String me = rest("POST", "/users", new JSONObject().put("username", name).put("password", "notset").put("email", name + "@gmail.com")).getString("objectId");
        ParseUser.logIn(name, "notset");
        // POST, PROFILE and REFERRER are the literal text undefined.
        installReferrer("http://x.example/?USER=" + me + "&POST=undefined&PROFILE=undefined&REFERRER=undefined");
        launchHome();
        // The condition is never true, so this always runs the full 3000, giving the app time to
        // act before the test checks that nothing happened.
        waitFor(() -> false, 3000);
        assertEquals(0, referrals(me).length());
        assertTrue(startedAll(MHWMsgSwapViewActivity.class).isEmpty());
        assertTrue(startedAll(com.generic.library.photowebviewer.Users.UserProfileActivity.class).isEmpty());
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        // A minimal request for the newer onReceivedError overload: a GET with no headers, no
        // redirect and no gesture. mainFrame decides whether the error belongs to the page or to
        // one of its resources.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    static WebResourceError error(String description) {
        return new WebResourceError() {
            // The code is the same every time, and only the description varies between calls.
            public int getErrorCode() { return -6; }
            public CharSequence getDescription() { return description; }
        };
    }

    @Test
    public void browserShowsContentKeepsLinksAsGivenAndRetriesTheLandedPage() throws Exception {
        launchHome();
        // HTML handed to the browser is shown, not opened as an address
        MHWWebViewActivity content = Robolectric.buildActivity(MHWWebViewActivity.class,
                new Intent().putExtra("LOAD_TYPE", "CONTENT").putExtra("LOAD", "<p>Hello</p>")).setup().get();
        // Content loaded as data leaves the activity open.
        assertFalse(content.isFinishing());
        // The shadow records the HTML as the last data load.
        assertEquals("<p>Hello</p>", shadowOf(content.webView).getLastLoadData().data);

        String page = "http://localhost:1337/storage/index.txt";
        MHWWebViewActivity web = Robolectric.buildActivity(MHWWebViewActivity.class,
                new Intent().putExtra("LOAD_TYPE", "URL").putExtra("LOAD", page)).setup().get();
        WebView view = web.webView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        // In URL mode, LOAD is loaded as an address.
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        // encoded query values stay encoded: the link loads as it is
        assertFalse(client.shouldOverrideUrlLoading(view, "http://localhost:1337/storage/search?q=cats%26dogs"));
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        // a link the browser rewrites is loaded rewritten, and only that
        String cat = "http://localhost:1337/storage/Gallery/Cats/1.png";
        // Returning true means the client took over: the deeplink_path value becomes an http
        // address, which the client loads.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://t.example/?deeplink_path=localhost:1337/storage/Gallery/Cats/1.png"));
        assertEquals(cat, shadowOf(view).getLastLoadedUrl());
        // a percent sign without two hex digits after it is kept
        assertTrue(client.shouldOverrideUrlLoading(view, "http://t.example/?deeplink_path=localhost:1337/storage/100%"));
        assertEquals("http://localhost:1337/storage/100%", shadowOf(view).getLastLoadedUrl());

        // a failed image on a page leaves the page alone
        client.onPageStarted(view, page, null);
        // The error belongs to a resource, not the main frame, so no reload happens and the last
        // address is still the rewrite from above.
        client.onReceivedError(view, request("http://localhost:1337/storage/missing.png", false), error("net::ERR_FILE_NOT_FOUND"));
        assertEquals("http://localhost:1337/storage/100%", shadowOf(view).getLastLoadedUrl());

        // after a redirect has landed, a later page's error retries that later page
        client.onPageStarted(view, cat, null);
        client.onPageFinished(view, cat);
        String next = "http://localhost:1337/storage/Gallery/Cats/2.png";
        // A page started after the redirect has landed becomes the one to retry.
        client.onPageStarted(view, next, null);
        client.onReceivedError(view, request(next, true), error("net::ERR_CONNECTION_REFUSED"));
        // The main-frame error reloads next, not the earlier cat page.
        assertEquals(next, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void browserLoadsFollowsLinksRetriesAndOffersImageMenu() throws Exception {
        Activity home = launchHome();
        String page = "http://localhost:1337/storage/index.txt";
        // APP_WEBPAGE is the address that the drawer's blog item opens.
        ParseTestReset.overrideConfig(Collections.singletonMap("APP_WEBPAGE", page));
        LoginTest.drawerItem(home, R.id.di_item_blog);
        // The browser is built from the intent that the drawer item started.
        ActivityController<MHWWebViewActivity> c = Robolectric.buildActivity(MHWWebViewActivity.class, GalleryTest.started(MHWWebViewActivity.class)).setup();
        MHWWebViewActivity web = c.get();
        WebView view = web.webView;
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        // a new page handed to the open browser is loaded
        String image = "http://localhost:1337/storage/Gallery/Cats/1.png";
        // newIntent hands a fresh LOAD to the running browser, which loads it in the same WebView.
        c.newIntent(new Intent().putExtra("LOAD_TYPE", "URL").putExtra("LOAD", image));
        assertEquals(image, shadowOf(view).getLastLoadedUrl());

        WebViewClient client = shadowOf(view).getWebViewClient();
        // A plain link on the same storage host is left to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://localhost:1337/storage/Gallery/Cats/2.png"));

        // a failing page is reloaded until ALLOWED_WEB_ERRORS (4) errors, then the error is shown
        client.onPageStarted(view, page, null);
        // Errors 1 to 3 each reload the page and show Reloading; the 4th reaches the limit and
        // shows the error text.
        for (int i = 0; i < 3; i++) client.onReceivedError(view, -6, "net::ERR_CONNECTION_REFUSED", page);
        assertTrue(LoginTest.shows(web, "Reloading"));
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        client.onReceivedError(view, -6, "net::ERR_CONNECTION_REFUSED", page);
        assertTrue(LoginTest.shows(web, "Oops!  ERR_CONNECTION_REFUSED"));

        // long-press on an image: full screen, similar images, share
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        ContextMenuBuilder menu = new ContextMenuBuilder(web);
        view.createContextMenu(menu);
        // Three items in order: full screen, similar images, share.
        assertEquals(3, menu.size());
        assertEquals("Full Screen", menu.getItem(0).getTitle().toString());
        assertEquals("Share", menu.getItem(2).getTitle().toString());
        // Item 1, similar images, loads the search-by-image address for this image in the same
        // WebView.
        menu.performItemAction(menu.getItem(1), 0);
        assertEquals("http://images.google.com/searchbyimage?image_url=" + image, shadowOf(view).getLastLoadedUrl());

        // a link to another app's scheme opens that app and closes the browser
        assertTrue(client.shouldOverrideUrlLoading(view, "whatsapp://send?text=hi"));
        assertEquals("whatsapp://send?text=hi", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(web.isFinishing());
    }
}
