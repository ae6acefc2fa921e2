/*
 * Shows a web page or a block of HTML inside a WebView, chosen by the launching intent's
 * LOAD_TYPE, LOAD and TITLE extras or its data URI, and reached again through onNewIntent.
 * onCreate configures the view and attaches three collaborators: a context-menu listener for
 * images, a WebViewClient that rewrites links and counts load errors per starting address to retry
 * them, and an inner WebChromeClient that drives the progress bar and full-screen video. Addresses
 * from the intent and from links followed in the page pass through OverrideURL, which unwraps
 * deeplink_path addresses, decodes them and appends a configured affiliate query. Addresses with a
 * non-network scheme go to HandleOtherScheme, which hands them to another app and closes the
 * activity. The mCustomView field is shared by the chrome client and the activity's back-key, stop
 * and hide paths, so full-screen video is dismissed before history navigation.
 */
package com.generic.library.photowebviewer.Gallery;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.generic.library.photowebviewer.AbstractLevel2Activity;
import com.generic.library.photowebviewer.Posts.ImagePagerAdapter;
import com.generic.library.photowebviewer.R;
import com.parse.ParseUser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the WebView and its full-screen state; the two web clients are created in onCreate and
 * keep their own per-navigation state.
 */
public class MHWWebViewActivity extends AbstractLevel2Activity {

    /**
     * Shown in place of the WebView while the page plays video or another element full screen.
     */
    private FrameLayout customViewContainer;
    /**
     * Non-null exactly while a custom view is on screen; inCustomView, onKeyDown and the chrome
     * client all test it, and onHideCustomView resets it to null.
     */
    private View mCustomView;
    private myWebChromeClient mWebChromeClient;
    /**
     * Page-load progress from 0 to 100, made visible by onPageStarted and hidden again by
     * onPageFinished.
     */
    private ProgressBar progress;
    public WebView webView = null;
    private boolean log = true;
    /**
     * Starts as the app name and is replaced by the TITLE extra when one is given.
     */
    String title = "";

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    @TargetApi(7)
    public void onCreate(Bundle savedInstanceState) {
        // title and is_web_view are set before super.onCreate so both already hold their values
        // while the parent's onCreate runs.
        title = getString(R.string.app_name);
        is_web_view = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        // Returning here leaves webView null; the lifecycle overrides below wrap their webView
        // calls in try blocks, which also absorbs the NullPointerException this would raise.
        if (!isNetworkAvailable(this)) {
            tryShowErrorFinish("Check your internet connection", "It seems you are not connected to internet!!!");
            return;
        }

        onSuccessfulUserLogin(null);

        ((FloatingActionButton) findViewById(R.id.fab)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String action = null;
        String load = null;
        String tittle = "";
        // LOAD_TYPE picks how LOAD is used: URL loads it as an address, CONTENT renders it as
        // HTML; see Init.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            action = extras.getString("LOAD_TYPE");
            load = extras.getString("LOAD");
            tittle = extras.getString("TITLE");
        }

        // An intent's data URI, such as a link opened with this app, takes precedence over the
        // LOAD extra.
        String sharedUrl = getIntent().getDataString();
        if (sharedUrl == null)
            sharedUrl = load;

        if (tittle != null && !tittle.equals("")) {
            title = FirstLetterToUpperCase(tittle);
            setTitle(title);
            // Analytics logging sits in its own try so a failure there cannot stop the page setup
            // below.
            try {
                Bundle m_bundle = new Bundle();
                m_bundle.putString("title", title);
                if (sharedUrl != null)
                    m_bundle.putString("url", sharedUrl);
                mFirebaseAnalytics.logEvent("my_webview", m_bundle);
            } catch (Exception e) {

            }
        }

        // HTML content is no address to hand to another app.
        if (!"CONTENT".equals(action))
            HandleOtherScheme(sharedUrl);

        //BannerAds start
        try {
            // Banner visibility comes from remote config and defaults to shown when the key is
            // missing.
            if (config.getBoolean("SHOW_BANNER_AD_IN_WEBVIEW", true)) {
                findViewById(R.id.banner_ad_view).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.banner_ad_view).setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        //BannerAds end

        // handle Progress Bar
        progress = (ProgressBar) findViewById(R.id.progressBar);
        progress.setVisibility(View.GONE);
        progress.setMax(100);

        customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);
        webView = (WebView) findViewById(R.id.webView);
        // The black background is swapped for white in onPageFinished, once a page has finished
        // loading.
        webView.setBackgroundColor(Color.BLACK);

        // Pinch zoom stays on while the on-screen zoom buttons are hidden where the platform
        // allows it.
        webView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setLongClickable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
            // LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even an expired
            // one, and goes to the network otherwise.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);

        try {
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }

            // Hardware layers from KitKat on, software rendering before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept in a field so hideCustomView calls onHideCustomView on the same instance that
        // showed the view.
        mWebChromeClient = new myWebChromeClient();
        webView.setWebChromeClient(mWebChromeClient);

        registerForContextMenu(webView);

        // This listener replaces the one registerForContextMenu installs, so the menu is built
        // here rather than in the activity's onCreateContextMenu.
        webView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // Read once when the menu opens; every menu action below uses the address that
                // result.getExtra() carries for the pressed element.
                final WebView.HitTestResult result = webView.getHitTestResult();

                MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Actions are told apart by their title, so these strings must match the
                        // ones passed to menu.add below exactly.
                        String menuItemTitle = item.getTitle().toString();
                        showToast(item.getTitle().toString());

                        if (menuItemTitle.equals("Full Screen")) {
                            // Full Screen loads the pressed address on its own in this same
                            // WebView.
                            webView.loadUrl(result.getExtra());
                        } else if (menuItemTitle.equals("Visually Similar Images")) {
                            startWebviewActivityForGoogleImageSearch(MHWWebViewActivity.this, result.getExtra(), null);
                        } else if (menuItemTitle.equals("Share")) {
                            // Share builds a message from the address as an image; admins get it
                            // without the promo stamp.
                            MessageInfo messageInfo = new MessageInfo();
                            messageInfo.SetURLString(result.getExtra(), "image");
                            messageInfo.creator_name = ImagePagerAdapter.SetCreatorName(null, ParseUser.getCurrentUser());
                            if (is_user_admin_) {
                                messageInfo.add_promo_stamp = false;
                            }

                            ShareAnyInBackground(messageInfo);
                        } else if (menuItemTitle.equals("Copy Url")) {

                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // ClipData needs Honeycomb, so on older versions Copy Url does nothing
                            // besides the toast.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                ClipData clip = ClipData.newPlainText("url", result.getExtra());
                                clipboard.setPrimaryClip(clip);
                            }
                        }
                        return true;
                    }
                };

                // only images get a context menu
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                    menu.add("Full Screen").setOnMenuItemClickListener(menuItemClickListener);
                    menu.add("Visually Similar Images").setOnMenuItemClickListener(menuItemClickListener);
                    menu.add("Share").setOnMenuItemClickListener(menuItemClickListener);
                    // Copy Url is offered to admins only, in line with the admin check in the
                    // share path.
                    if (is_user_admin_) {
                        menu.add("Copy Url").setOnMenuItemClickListener(menuItemClickListener);
                    }

                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // First address of the current navigation, kept through redirects so retries reload
            // where the user started; null between navigations.
            String beforeRedirectionUrl = null;
            // Error count per starting address, read and bumped in onReceivedError and dropped
            // once a load finishes.
            Map<String, Integer> url_retry_count_map = new HashMap<String, Integer>();

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // Only the first onPageStarted of a navigation records the address; later starts
                // caused by redirects leave it alone. Example: A redirecting to B gives starts for
                // A then B, and beforeRedirectionUrl stays A.
                if (beforeRedirectionUrl == null) {
                    beforeRedirectionUrl = url;
                    LOG_D("webview_", "onPageStarted: " + beforeRedirectionUrl);
                }
                progress.setVisibility(View.VISIBLE);
                progress.setProgress(0);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Continuing the example, finishing on B differs from A, so a redirect is logged;
                // both branches drop A's count and clear the address for the next navigation.
                if (!url.equals(beforeRedirectionUrl)) {
                    LOG_D("webview_", "Detected HTTP redirect " + beforeRedirectionUrl + " -> " + url);
                    // The redirect has landed, so the next page starts its own retry count.
                    url_retry_count_map.remove(beforeRedirectionUrl);
                    beforeRedirectionUrl = null;
                } else {
                    try {
                        url_retry_count_map.remove(beforeRedirectionUrl);
                    } catch (Exception e) {
                    }
                    beforeRedirectionUrl = null;
                }
                webView.setBackgroundColor(Color.WHITE);
                progress.setVisibility(View.GONE);
                progress.setProgress(100);
                super.onPageFinished(view, url);
            }


            /*
             * if the shouldOverrideUrlLoading method is
             * not implemented or it returns false, the current WebView
             * will handle the url and load it. Otherwise, the URL is
             * not loaded by the current WebView.
             *
             * */

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // load in webview

                AbstractLevel1Activity.LOG_D("webview_","shouldOverrideUrlLoading called with: "+url);
                // The return value decides who loads the address: false lets this WebView load url
                // itself, true means it was handled here.
                String originalUrl=url;

                String after_overide_url = OverrideURL(url);
                // Each link followed inside the page goes through the full-screen ad check under
                // the _MORE names, the same name onReceivedError resets before a retry.
                LoadFullScreenAdIfAllowed(FullscreenAdIDName() + "_MORE", GetAdFrequencyTellerName() + "_MORE");
                AbstractLevel1Activity.LOG_D("webview_","view.loadUrl(url): "+after_overide_url);


                if(!originalUrl.equals(after_overide_url)) {
                    view.loadUrl(after_overide_url);
                }

                // Worked cases: an unchanged http link returns false and loads normally; a mailto
                // or intent link is passed to HandleOtherScheme, which closes this screen.
                if (URLUtil.isNetworkUrl(after_overide_url)) {
                    // A rewritten address is already being loaded above, in place of the original.
                    return !originalUrl.equals(after_overide_url);
                } else {
                    HandleOtherScheme(after_overide_url);
                    return true;
                }


            }

            //////////////////////////////////////////////////////////////////////////////////

            //  Error handling


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                try {
                    // WebView cannot open unsupported schemes, so they get the same hand-off as in
                    // shouldOverrideUrlLoading.
                    if (errorCode == ERROR_UNSUPPORTED_SCHEME) {
                        HandleOtherScheme(failingUrl);
                        return;
                    }

                    view.stopLoading();
                    AbstractLevel1Activity.LOG_D("webview_", "Error: " + description + "\t" + "Failed loading: " + failingUrl);
                    // A first error finds no map entry; unboxing the null throws, the catch keeps
                    // 1, and later errors on the same start address count 2, 3 and so on.
                    int retryCount = 1;
                    try {
                        retryCount = url_retry_count_map.get(beforeRedirectionUrl);
                        retryCount++;
                    } catch (Exception e) {
                        retryCount = 1;
                    }
                    url_retry_count_map.put(beforeRedirectionUrl, retryCount);

                    // With the default limit of 4, errors counted 1 to 3 reload the starting
                    // address and the fourth shows the error instead, provided onPageFinished has
                    // not cleared the count in between.
                    if (retryCount < config.getInt("ALLOWED_WEB_ERRORS", 4)) {
                        try {
                            AbstractLevel1Activity.activity_open_count_map.put(GetAdFrequencyTellerName() + "_MORE", 1);
                        } catch (Exception e) {
                        }
                        AbstractLevel1Activity.LOG_D("webview_", "Retry: Error: " + retryCount + "  " + beforeRedirectionUrl);
                        showToast("Reloading ");
                        view.stopLoading();
                        // Reloads the start address rather than failingUrl, so a failure after a
                        // redirect retries the whole chain.
                        view.loadUrl(beforeRedirectionUrl);
                    } else {
                        // The platform's error text is shown with its prefix swapped, e.g.
                        // net::ERR_NAME_NOT_RESOLVED becomes Oops!  ERR_NAME_NOT_RESOLVED.
                        showToast(description.replace("net::", "Oops!  "));

                        // With no OnFailRedirectURL configured, the failed page stays as it is
                        // after the toast.
                        String failedUrl = config.getString("OnFailRedirectURL", "");
                        if (failedUrl.isEmpty()) {
                            return;
                        } else {
                            // Skipping the load when the fallback is itself the failing address
                            // keeps a failing fallback page from loading itself again.
                            if (!failingUrl.equals(failedUrl)) view.loadUrl(failedUrl);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions; that one is
                // only called for the main page, so a failed image or script is left to the page.
                if (req.isForMainFrame())
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }

        });

        // Loading starts only after both clients are attached, so the first page already gets
        // progress, redirect and error handling.
        Init(action, load, sharedUrl);

        SetupNavigationDrawer((NavigationView) findViewById(R.id.navigation_view));
        mFirebaseAnalytics.setCurrentScreen(this, "Webview", null);
    }

    /**
     * Acts only on non-network addresses; network ones are left to the WebView. Whether or not an
     * app is found to open the address, the activity then finishes, so callers must expect this
     * screen to close.
     */
    private void HandleOtherScheme(String sharedUrl) {
        if (!URLUtil.isNetworkUrl(sharedUrl)) {
            try {
                // Addresses starting with intent are parsed into an Intent; the component and
                // selector are cleared and BROWSABLE added so it resolves only to apps that accept
                // browsable links, not to a component named in the address.
                if (sharedUrl.startsWith("intent")) {
                    Intent intent = Intent.parseUri(sharedUrl, 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    startActivity(intent);
                } else {
                    // Any other scheme, for example mailto or tel, goes to whichever app handles
                    // ACTION_VIEW for it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sharedUrl)));
                }
            } catch (Exception e) {
            }
            finish();

        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        LOG_D("_TRACE_", "onNewIntent");
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent instead of the one that first
        // created the activity.
        setIntent(intent);
        String action = null;
        String load = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            action = extras.getString("LOAD_TYPE");
            load = extras.getString("LOAD");
        }

        // Unlike onCreate, the data string is passed without falling back to LOAD, and the title
        // is not updated.
        Init(action, load, getIntent().getDataString());
    }

    /**
     * A non-null action decides alone: URL loads the rewritten LOAD, CONTENT renders LOAD as HTML
     * and any other value loads nothing; only without an action is sharedUrl rewritten and loaded.
     * Any exception, including one from a null webView, is swallowed.
     */
    private void Init(String action, String load, String sharedUrl) {
        try {
            if (action != null) {
                if (action.equals("URL")) {
                    if (load != null) {
                        String to_load = OverrideURL(load);
                        webView.loadUrl(to_load);
                    }
                } else if (action.equals("CONTENT")) {
                    // loadData takes the HTML itself, not an address, so OverrideURL is not
                    // applied here.
                    if (load != null)
                        webView.loadData(load, "text/html", "UTF-8");
                }
            } else if (sharedUrl != null) {
                String to_load = OverrideURL(sharedUrl);
                webView.loadUrl(to_load);
            } else if (action != null && action.equals("CONTENT")) {
                if (load != null)
                    webView.loadData(load, "text/html", "UTF-8");
            }
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Pauses the WebView so page scripts and media stop while the activity is in the background;
     * the reflective call reaches the same method by name.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            webView.onPause();
        } catch (Exception e) {
            ;
        }

        try {
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);

        } catch (Exception e) {
            tryShowDebug(e.getMessage());
        }
    }

    /**
     * is_web_view is set back to true each time the activity comes to the front.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            webView.onResume();
            is_web_view = true;
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Leaving full-screen video before stopping means the WebView is visible again when the
     * activity returns.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (inCustomView()) {
            hideCustomView();
        }
        try {
            webView.onPause();
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Back first closes full-screen video, then steps back in page history, and only then falls to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            try {
                if (inCustomView()) {
                    hideCustomView();
                    return true;
                }

                if ((mCustomView == null) && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            } catch (Exception e) {
                ;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The WebView's back/forward history goes into the same bundle as the activity state, and
     * onRestoreInstanceState reads it back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            webView.saveState(outState);
        } catch (Exception e) {
            ;
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            webView.restoreState(savedInstanceState);
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Steps back in page history when there is any, otherwise leaves the activity as usual.
     */
    @Override
    public void onBackPressed() {
        try {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True while full-screen content from the page is shown.
     */
    public boolean inCustomView() {
        return (mCustomView != null);
    }

    /**
     * Goes through the chrome client so the view is removed and the page's callback notified in
     * one place; does nothing below Eclair MR1.
     */
    @TargetApi(7)
    public void hideCustomView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            try {
                if (mWebChromeClient == null) {
                } else {
                    mWebChromeClient.onHideCustomView();
                }
            } catch (Exception e) {
                ;
            }
        }
    }

    private String AttachAffilation(String url, String affilateQuerry) {

        if (!url.contains(affilateQuerry)) {

            if (url.contains("?"))
                url += "&" + affilateQuerry;
            else
                url += "?" + affilateQuerry;
        }
        return url;
    }


    /**
     * Runs in three steps: unwrap a deeplink_path address, decode it, then attach at most one
     * affiliate query. Used for intent addresses in Init and for links in
     * shouldOverrideUrlLoading, but not for error retries.
     */
    private String OverrideURL(String url) {
        LOG_E("webview_", "OOOOOO Before: " + url);
        String untrackedUrl = url;
        untrackedUrl = untrackedUrl.replaceAll(".*deeplink_path=", "http://");

        boolean decoded_url = false;


        // When the config list is non-empty, decoded_url becomes true even if no domain matches,
        // and that alone skips the decode below; a matching domain decodes the address once as
        // UTF-8.
        try {
            JSONArray urlDecoderDomainsArray = config.getJSONArray("DOMAINS_THAT_NEED_URLDECODER", null);
            if (urlDecoderDomainsArray != null && urlDecoderDomainsArray.length() > 0) {
                decoded_url = true;
                for (int i = 0; i < urlDecoderDomainsArray.length(); i++) {
                    if (untrackedUrl.contains(urlDecoderDomainsArray.get(i).toString())) {
                        untrackedUrl = URLDecoder.decode(untrackedUrl, "UTF-8");
                        decoded_url = true;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Only an address unwrapped from deeplink_path is encoded as a whole; any other keeps its
        // encoded query values.
        if (!decoded_url && !untrackedUrl.equals(url)) {
            try {
                untrackedUrl = URLDecoder.decode(untrackedUrl, "UTF-8");

            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        LOG_E("webview_", "OOOOOO After: " + untrackedUrl);


        // AffiliateURLs maps any key to a two-element array of a substring and a query; the first
        // entry, in the order the key iterator yields them, whose substring the address contains
        // has its query attached, and only that one.
        JSONObject jsonObject = null;
        try {
            jsonObject = config.getJSONObject("AffiliateURLs", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                LOG_E("webview_", "KEY: " + key);
                try {
                    Object entry = jsonObject.getJSONArray(key);
                    if (entry instanceof JSONArray) {
                        JSONArray value = jsonObject.getJSONArray(key);
                        // Arrays of any other length, and keys whose value is not an array, are
                        // skipped.
                        if (value.length() == 2) {
                            LOG_E("webview_", "array[0] " + value.getString(0) + "\tarray[1] " + value.getString(1));
                            if (untrackedUrl.contains(value.getString(0))) {
                                return AttachAffilation(untrackedUrl, value.getString(1));
                            }
                        }
                    } else {
                        LOG_E("webview_", "not JSONArray");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // No match returns the decoded address without any query added.
            return untrackedUrl;
        } else {
            LOG_E("webview_", "JSONObject is null. Setting default affilate");

            // Without an AffiliateURLs object, two built-in domains get fixed queries; the first
            // also carries the app name with spaces turned into underscores.
            if (untrackedUrl.contains("snapdeal.com")) {
                untrackedUrl = AttachAffilation(untrackedUrl, "utm_source=aff_prog&utm_campaign=afts&offer_id=17&aff_id=YOUR_AFFILIATE_ID&source=" + GetAppName().replace(" ", "_") + "&aff_sub=Webview");
            } else if (untrackedUrl.contains("edugain.com")) {
                untrackedUrl = AttachAffilation(untrackedUrl, "egref=YOUR_REFERRAL_CODE");
            }
            return untrackedUrl;
        }
    }

    /**
     * Holds the state for one full-screen view at a time: the callback to notify on hide and a
     * loading view reused across videos.
     */
    class myWebChromeClient extends WebChromeClient {
        private CustomViewCallback customViewCallback;
        private View mVideoProgressView;

        /**
         * Progress arrives as 0 to 100, matching the max set on the bar in onCreate.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progress.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        /**
         * The orientation hint is ignored; both overloads take the same path.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        @Override
        @TargetApi(7)
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second request while a view is already shown is refused at once by telling its
            // callback the view is hidden.
            if (mCustomView != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                    callback.onCustomViewHidden();
                }

                return;
            }


            // The WebView is hidden and the page's view shown in the container; the callback is
            // kept so onHideCustomView can report the close.
            mCustomView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        @SuppressLint({"InflateParams"})
        public View getVideoLoadingProgressView() {
            // Inflated on first use and reused afterwards.
            if (mVideoProgressView == null) {
                mVideoProgressView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        @TargetApi(7)
        public void onHideCustomView() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                super.onHideCustomView();
            }

            // Returns early when nothing is shown, so there is nothing to undo.
            if (mCustomView == null) {
                return;
            }


            // Reverses onShowCustomView: WebView back, container hidden and emptied, the page told
            // the view is gone, and mCustomView cleared so inCustomView turns false.
            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);

            mCustomView.setVisibility(View.GONE);
            customViewContainer.removeView(mCustomView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                customViewCallback.onCustomViewHidden();
            }
            mCustomView = null;
        }
    }
}
