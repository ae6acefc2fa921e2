/*
 * Base activity that the app's screens extend. It runs the ad flow: banner, interstitial and
 * rewarded video from the Google Mobile Ads and Facebook Audience Network SDKs, with coin rewards
 * credited through the Parse cloud function reward_coins. It also builds share intents from the
 * views of a post card and reports screen opens and referral links to Parse cloud functions. Much
 * of its state is static and therefore shared by every screen, notably the remote config, the
 * interstitial cache keyed by ad unit id, the show-on-load flags and activity_on_top_, which
 * onResume points at the visible screen. onCreate must run first: it builds the busy dialog,
 * prepares the ads and registers the push receiver that onDestroy unregisters.
 */
package com.generic.library.photowebviewer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.generic.library.Helper.AddAppPermissions;
import com.generic.library.Helper.InitParseUserAndInstallation;
import com.generic.library.NotificationUtil.AppLevelParseConfig;
import com.generic.library.Sharing.GenericShare;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import android.accounts.AccountManager;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.generic.library.Helper.PostUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import java.security.MessageDigest;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.ProgressDialog;
import android.view.Menu;
import android.widget.ImageButton;
import android.widget.ImageView;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.facebook.AccessToken;
import com.generic.library.Helper.AppRater;
import com.generic.library.Helper.ParseUtils;
import com.generic.library.photowebviewer.Posts.ImagePagerAdapter;
import com.generic.library.photowebviewer.Users.UserEditProfileActivity;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseQuery;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.widget.LinearLayout;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import android.content.SharedPreferences;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import com.generic.library.photowebviewer.Gallery.MHWFullscreenImageViewActivity;
import com.generic.library.photowebviewer.Posts.MHWCommentsActivity;
import com.generic.library.photowebviewer.Posts.NotificationsActivity;
import com.generic.library.photowebviewer.Posts.SellProductActivity;
import com.generic.library.photowebviewer.Users.AdminActivity;
import com.generic.library.photowebviewer.Users.UserListActivity;
import com.generic.library.photowebviewer.Users.UserProfileActivity;
import java.util.TimerTask;
import org.json.JSONArray;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.support.design.widget.Snackbar;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.generic.library.DropBox.OnUploadFile;
import com.generic.library.Helper.Constants;
import com.generic.library.photowebviewer.Gallery.MHWListViewActivity;
import com.generic.library.photowebviewer.Gallery.MHWWebViewActivity;
import com.generic.library.photowebviewer.Posts.MHWMsgSwapViewActivity;
import com.parse.ParsePush;
import com.parse.ProgressCallback;
import com.parse.SaveCallback;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import android.annotation.TargetApi;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.view.animation.AnimationUtils;
import com.parse.FindCallback;
import com.parse.ParseInstallation;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Base activity with ad handling, coin rewards, cloud event calls, the busy dialog
 * and the handling of parse errors and activity results.
 */
public abstract class AbstractLevel1Activity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, InitParseUserAndInstallation.OnIntiParseUserAndInstallation, com.google.android.gms.ads.reward.RewardedVideoAdListener {
    private static final String TAG = "BASE_ACRIVITY1";
    /**
     * Same text that GetMsgInfoFromMsgBox compares against when it drops a placeholder post body
     * before sharing, so the two must stay equal.
     */
    public static final String EMPTY_MSG_STRING = "Surprise...";
    /**
     * Null until the first onCreate assigns it. It is then shared by every screen for the share,
     * coin and campaign events logged below.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Folder tree of gallery images, keyed by lowercased folder path. StartFirstListView replaces
     * it on the UI thread once the index file is read.
     */
    public static TreeMap<String, List<String>> fileTreeMap;
    /**
     * Image loader display options, rebuilt by every onCreate. Empty URIs show ic_image, failed
     * loads show the blank drawable, and images are cached in memory and on disk as RGB_565.
     */
    public static DisplayImageOptions options;
    /**
     * Google interstitials keyed by ad unit id. Because the map is static, an ad loaded while one
     * screen is open can still be shown from another. An entry is removed when its ad closes, or
     * when the ad is found neither loaded nor loading.
     */
    private static ConcurrentHashMap<String, com.google.android.gms.ads.InterstitialAd> interstitialAdMap = new ConcurrentHashMap<>();
    /**
     * Set from the gallery pick result (INTENT_LOAD_IMAGE) and posted together with
     * cached_msg_for_post.
     */
    public static Uri uri_from_photos = null ;
    public static String cached_msg_for_post = "";

    public static int available_app_ver_code;
    public static int current_app_ver_code ;
    public static String APP_SHORT_NAME = null;
    public static boolean from_push_notification = false;

    /**
     * Install referrer URL. When it is set, ShowNotificationMsg reads it instead of the intent
     * data, and then resets it to null so it is handled only once.
     */
    public static String REFERRER = null;
    /**
     * Request codes that onActivityResult switches on. The values must stay distinct from each
     * other and from codes used by the Facebook SDK, whose results reach only the default branch.
     */
    public static final int INTENT_LOAD_IMAGE = 800;
    public final static int RC_SIGN_IN = 1000;
    public final static int INTENT_CHOOSE_ACCOUNT = 900;
    public static final int REQUEST_WRITE_STORAGE = 80;
    public static final int REQUEST_LOCATION = 90 ;
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 70 ;
    private static final int INTENT_COMMON_SHARE = 100 ;
    private static final int INTENT_GOOGLE_SHARE = 200 ;
    private static final int INTENT_RATE = 300 ;
    private static final int INTENT_EMAIL = 400 ;
    private static final int INTENT_WHATSAPP_SHARE = 500 ;
    private static final int INTENT_TWITTER_SHARE = 600 ;
    private static final int INTENT_FACEBOOK_SHARE = 700;
    public static final int REQUEST_TAKE_PHOTO = 801;
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    private static InterstitialAd fb_interstitialAd = null ;

    public static String topObjID;

    /**
     * Set when a show was asked for before the ad had loaded, so that the load listener shows the
     * ad as soon as it arrives. Each listener clears the flag after showing, so a later reload
     * does not pop up by itself.
     */
    private static boolean let_fb_ad_listener_show_ad_on_load = false ;
    private static boolean let_rewarded_ad_listener_show_ad_on_load = false ;
    private static TextView mText = null;
    public static Map<String, ConcurrentHashMap> this_user_map = new HashMap<>();
    /**
     * Counts calls to LoadFullScreenAdIfAllowed per frequency name, for example AD_FEQ_ plus the
     * screen's class name. It is static, so the count carries across instances of the same screen.
     */
    public static Map<String,Integer> activity_open_count_map = new HashMap<>();
    public static boolean is_user_admin_ = false ;
    /**
     * Shared random source for the coin-flip options SHOW_RANDOM_BANNER_AD and SHOW_RANDOM_AD.
     */
    private static Random random_for_ad = new Random() ;
    static boolean show_what_to_link_dialog_full_screen = false;
    static boolean show_what_to_link_dialog = false;
    private AdView adView;
    /**
     * Created with this activity. onCreate also registers the activity as its listener, so
     * onSuccessfulUserLogin and onFailedUserLogin arrive here.
     */
    public final InitParseUserAndInstallation initParseUserAndInstallation = new InitParseUserAndInstallation(this);
    /**
     * Badge view in the notifications menu item. It is null until onCreateOptionsMenu runs, and
     * until then updateHotCount returns false without doing anything.
     */
    private TextView ui_hot = null ;
    private static RewardedVideoAd rewardedVideoAd;
    /**
     * Set by the rewarded-ad failure callbacks. When set, the next showRewardedVideoAd starts a
     * fresh load instead of waiting on a load that already failed.
     */
    private boolean rewarded_ad_was_failed = false ;
    /**
     * Fallback for screens with no entry in AD_FREQUENCY. It is overwritten by the config value
     * AD_FEQ_ALL_DEFAULT whenever that value can be read.
     */
    public int default_ad_frequency = 10;
    public NavigationView navigationView = null ;
    /**
     * Each listener is told after every permission result, once AddAppPermissions has handled it.
     */
    private List<OnRequestPermissionsResulsListener> on_request_permissions_resuls_listeners_ = new ArrayList<OnRequestPermissionsResulsListener>() ;
    /**
     * Set by UploadParseFileByteStream as soon as an upload starts, before the save has finished.
     */
    public ParseFile latest_post_parse_file = null ;
    public String password ="notset" ;

    /**
     * The screen that ran onResume most recently. Static code such as ReFollowToSetChennal and the
     * Facebook share dialog use it as their host activity.
     */
    public static AbstractLevel1Activity activity_on_top_ = null;
    /**
     * Single dialog field reused for two roles: a progress spinner built by SetupBusy and a
     * warning dialog built by HandleParseException_. ShowBusy always rebuilds the spinner, so a
     * warning never gets reused as a spinner.
     */
    private cn.pedant.SweetAlert.SweetAlertDialog busy;
    /**
     * Created after login when AutoUpdateNotificationCount is on, and cancelled in onPause.
     */
    public Timer autoUpdate = null ;
    /**
     * Facebook SDK callback registry. onActivityResult hands it any request code it does not
     * handle itself, and the Facebook share dialog registers on it.
     */
    public static CallbackManager callbackManager = CallbackManager.Factory.create();
    public static AppLevelParseConfig config = new AppLevelParseConfig();
    public Boolean is_web_view = false ;
    private Object googleplay;
    /**
     * Google rewarded video instance. It stays null when FORCE_TO_USE_FB_REWARDED_VIDEO_ADS is on,
     * which is why the lifecycle methods check it before use.
     */
    private com.google.android.gms.ads.reward.RewardedVideoAd mRewardedVideoAd = null;

    /* Rewarded Video callbacks. */
    @Override
    public void onRewardedVideoCompleted() {
        HideBusy();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The ad is shown only if showRewardedVideoAd asked for it while no ad was ready. The flag
        // is cleared before show() is called, so a later preload does not pop up by itself.
        try {
            HideBusy();
            // Ad loaded.
            if (let_rewarded_ad_listener_show_ad_on_load && mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                let_rewarded_ad_listener_show_ad_on_load = false;
                mRewardedVideoAd.show();
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Ad opened - update UI accordingly to pause app activity.
        HideBusy();
    }

    @Override
    public void onRewardedVideoStarted() {
        HideBusy();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        HideBusy();
        // A new ad is requested after each close, so one is ready the next time the user asks.
        let_rewarded_ad_listener_show_ad_on_load = false ; //so that re-opening of ad on close may not occur
        // Ad closed, load new ad.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem reward) {
        // User earned reward.
        HideBusy();
        // With the defaults, both keys are true, so the condition is false and watching pays
        // ADMOB_REWARDED_VIDEO_WATCH_AMOUNT (20). Watching pays nothing only when fullscreen ads
        // are on and ENABLE_REWARD_BEFORE_VIDEO_AD_CLICK is false; in that case the click reward
        // in onRewardedVideoAdLeftApplication pays the whole amount.
        if(config.getBoolean("SHOW_FULLSCREEN_AD",true) && !config.getBoolean("ENABLE_REWARD_BEFORE_VIDEO_AD_CLICK",true)){
            //if we have shown fullscreen ad and also we want users to get reward only after he/she clicks on video ad then dont give reward for watching the ad.
        }else{
            RewardWithCoins("ADMOB_REWARDED_VIDEO_WATCH", config.getInt("ADMOB_REWARDED_VIDEO_WATCH_AMOUNT",20));
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        HideBusy();
        // If the watch reward was already paid, a click pays only the difference. With the
        // defaults that is 30 - 20 = 10, so watching plus clicking adds up to the click amount of
        // 30. If the difference is below 1, RewardWithCoins does nothing.
        if(config.getBoolean("ENABLE_FULLSCREEN_AD_REWARDS",true)) {
            if (config.getBoolean("SHOW_FULLSCREEN_AD", true) && !config.getBoolean("ENABLE_REWARD_BEFORE_VIDEO_AD_CLICK", true)) {
                // No reward was given for watching, so the click gets the full amount.
                RewardWithCoins("ADMOB_REWARDED_VIDEO_CLICK", config.getInt("ADMOB_REWARDED_VIDEO_CLICK_AMOUNT", 30));
            } else {
                RewardWithCoins("ADMOB_REWARDED_VIDEO_CLICK_AFTER_WATCH", config.getInt("ADMOB_REWARDED_VIDEO_CLICK_AMOUNT", 30) - config.getInt("ADMOB_REWARDED_VIDEO_WATCH_AMOUNT", 20));
            }
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        HideBusy();
        // Only a load the user is waiting for gets a message. One second after the message, a
        // fullscreen interstitial for this screen is requested as a substitute.
        if (let_rewarded_ad_listener_show_ad_on_load){
            showToast("No Rewarded Video Ad available at this time. " +
                    "Kindly try after some time or try other methods like post sharing etc.");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HideBusy();
                    LoadFullscreenAd(FullscreenAdIDName());
                }
            }, 1000);
        }
        rewarded_ad_was_failed = true ;
    }


    public void loadRewardedVideoAd() {
        try {
            // The flag is reset before every load attempt. A load is started only when the ad
            // exists and is not already loaded, so repeated calls do not stack requests.
            rewarded_ad_was_failed = false ;
            if (mRewardedVideoAd != null && (!mRewardedVideoAd.isLoaded())) {
                mRewardedVideoAd.loadAd(
                        getString(R.string.admob_rewarded_ad_id),
                        new com.google.android.gms.ads.AdRequest.Builder().build());
            }
        }catch (Exception e){

        }
    }

    public void showRewardedVideoAd(){
        // Three routes. If interstitials replace rewarded video, which is the default, an
        // interstitial is shown. If the Facebook rewarded ad is forced, that ad is used. Otherwise
        // the Google rewarded ad is used. In each rewarded route a loaded ad is shown at once, and
        // otherwise a busy spinner covers the wait.
        if(config.getBoolean("SHOW_FULLSCREEN_AD",true) && config.getBoolean("REPLACE_REWARDED_VIDEO_ADS_TO_INTERSTITIAL",true)){
            HideBusy();
            LoadFullscreenAd(FullscreenAdIDName());
        } else if(config.getBoolean("FORCE_TO_USE_FB_REWARDED_VIDEO_ADS",false)) {
            try {
                if (rewardedVideoAd.isAdLoaded()) {
                    HideBusy();
                    showToast("Showing Video Ad... (Try after some time if Ad is not shown)");
                    rewardedVideoAd.show();
                } else {
                    let_rewarded_ad_listener_show_ad_on_load = true ;
                    if(rewarded_ad_was_failed){
                        SetupFBRewardedVideoAd();
                    }
                    ShowBusy();
                }
            }catch (Exception e){
                showToast("Error: "+e.getMessage());
            }
        } else {
            try {
                if (mRewardedVideoAd.isLoaded()) {
                    HideBusy();
                    showToast("Showing Video Ad... (Try after some time if Ad is not shown)");
                    mRewardedVideoAd.show();
                } else {
                    ShowBusy();
                    let_rewarded_ad_listener_show_ad_on_load = true ;
                    if(rewarded_ad_was_failed){
                        loadRewardedVideoAd();
                    }
                    // If no ad callback hides the spinner within ten seconds, this timer hides it
                    // so the screen is not left blocked.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HideBusy();
                        }
                    }, 10000);
                }
            } catch (Exception e){
                showToast("Error: "+e.getMessage());
            }

        }

    }
    private void SetupFBRewardedVideoAd () {
        // The placement id comes from the config key FB_AD_REWARDED_INTERSTITIAL, falling back to
        // the default interstitial id resource. A new ad object replaces the previous one on each
        // setup.
        String fb_default_interstitial_ad_id = config.getString("FB_AD_REWARDED_INTERSTITIAL",getString(R.string.fb_default_interstitial_ad_id));
        // Create the rewarded video unit with a placement ID.
        rewardedVideoAd = new RewardedVideoAd(this, fb_default_interstitial_ad_id);

        // Create the rewarded video ad with an ad listener to capture load and close events
        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                if (let_rewarded_ad_listener_show_ad_on_load){
                    // Only a load the user is waiting for shows an error. Background preloads fail
                    // silently and just mark rewarded_ad_was_failed.
                    tryShowError("No Rewarded Video Ad available at this time. " +
                            "Kindly try after some time or try other methods like post sharing etc.");
                }
                rewarded_ad_was_failed = true ;
                HideBusy();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rewarded video ad was loaded, show the ad!
                try {
                    HideBusy();
                    if (let_rewarded_ad_listener_show_ad_on_load && rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
                        rewardedVideoAd.show();
                        let_rewarded_ad_listener_show_ad_on_load = false;
                    }
                }catch (Exception e){

                }
            }


            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Rewarded video ad clicked!");
                HideBusy();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Rewarded video ad impression logged!");
            }


            @Override
            public void onRewardedVideoCompleted() {
                // The Facebook rewarded video pays on completion, using the config key
                // ADMOB_REWARDED_VIDEO_AMOUNT (default 25).
                RewardWithCoins("FB_REWARDED_VIDEO",config.getInt("ADMOB_REWARDED_VIDEO_AMOUNT",25));
            }

            @Override
            public void onRewardedVideoClosed() {
                Log.d(TAG, "Rewarded video ad closed!");
            }
        };

        // Set the ad listener and load the ad
        rewardedVideoAd.setAdListener(rewardedVideoAdListener);
        let_rewarded_ad_listener_show_ad_on_load = false ;
        rewardedVideoAd.loadAd();
    }

    /**
     * A user counts as a seller when no_sale is not set, phone_number has more than 8 characters
     * and business_name is non-empty. For example, a 10-digit phone with a shop name qualifies,
     * while the same user with no_sale true does not. A missing no_sale reads as false.
     */
    public static boolean isSeller(ParseUser parseUser) {
        String phone = parseUser.getString("phone_number");
        String shop = parseUser.getString("business_name");
        Boolean no_sale = parseUser.getBoolean("no_sale");
        if(no_sale){
            return false ;
        } else {
            return (phone != null && phone.length() > 8 &&
                    shop != null && !shop.isEmpty());
        }

    }
    public void ShareReferral(){
        ShareReferral(null);
    }
    /**
     * Builds an invite text that depends on isSeller and appends a referral link of the form
     * PROTOCOL + DOMAIN + "/" + lowercased app short name + "?ru=" + current user id + "&r=" +
     * app_referral_u or app_referral_s. The text goes to the generic share chooser; when the
     * chooser returns, onActivityResult counts a Chooser share. The rewarded ad is offered
     * afterwards even if building the share failed.
     */
    public void ShareReferral(View v) {
        try {
            String invite_text ;
            String refby ;
            if(!isSeller(ParseUser.getCurrentUser())){
                invite_text = config.getString("SHARE_INVITE","Hi,<br>"+
                        "I have found one great App where Sellers & Buyers can meet on a common platform and can offer their goods and services.\n\n"+
                        "Also, you can use this app for \n"+
                        "- Creating your own Online Shop.\n"+
                        "- Browsing nearby sellers and people.\n"+
                        "- Sharing your ideas with the world.\n"+
                        "- Buy directly from manufacturers.\n"+
                        "- Getting design/stitching ideas.\n"+
                        "- Getting a daily thought n status message.\n"+
                        "- Making friends around you.\n\n"+
                        "Try this out by installing the app from my referral link below. Also share this message amongst your friends and acquaintances.\n");
                refby = "app_referral_u";

            } else {
                invite_text = config.getString("SHARE_INVITE_SELLER", "Hi,\n" +
                        "I have opened a digital shop and I need my friends and success wishers support to popularize it \ud83d\ude1b\n" +
                        "Please install the app from my referral link below and also share this message amongst your friends and acquaintances.\n\n" +
                        "I will be much glad to see your valuable feedback about my digital shop.");
                refby = "app_referral_s";
            }
            String protocol = config.getString("PROTOCOL","http://");
            String domain = config.getString("DOMAIN", "marketplace.example");
            String path = "/"+getString(R.string.app_short_name).toLowerCase();
            String url = protocol+domain+path+"?ru="+ ParseUser.getCurrentUser().getObjectId()+"&r="+refby;
            // The footer flag is false because the referral URL is already part of the text.
            Intent i = this.MakeShareIntent(invite_text+url,null,false);
            GenericShare.AllShareNoFilter(this, i, INTENT_COMMON_SHARE);

        }catch (Exception e){
            tryShowDebug(e.getMessage());
        }
        if(config.getBoolean("ENABLE_REWARDED_AD",true)){
            showRewardedVideoAd();
        }
    }

    /**
     * Returns true when the user has enough COINS. Otherwise it shows a dialog that offers the
     * referral share and returns false. If the user has a CM multiplier, the requirement is scaled
     * by it and truncated: required 10 with CM 1.25 becomes (int) 12.5 = 12.
     */
    public boolean HasRequiredCounsShowNotEnoughCoinsDialog(int required,final boolean force_activity_exit_on_close){

        boolean show_rewarded_ad = config.getBoolean("ENABLE_REWARDED_AD",true);
        if(ParseUser.getCurrentUser().has("CM")){
            required = (int) (required * ParseUser.getCurrentUser().getNumber("CM").floatValue());
        }
        if(ParseUser.getCurrentUser().getInt("COINS")<required){
            String msg ;
            // The message is HTML, so "<br>" breaks the lines in the dialog.
            msg = "You need "+required+" coins to use this feature. <br> o. Share and earn from referral.";
            if(show_rewarded_ad){
                msg += "<br>o. Watch rewarded video Ads";
            }
            cn.pedant.SweetAlert.SweetAlertDialog sw = new cn.pedant.SweetAlert.SweetAlertDialog (this, cn.pedant.SweetAlert.SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Not enough Coins! ("+ ParseUser.getCurrentUser().getInt("COINS")+")")
                    .setContentText(msg)
                    .setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                            try {
                                sDialog.cancel();
                            }catch (Exception e){

                            }
                        }
                    });
            sw.setConfirmText("Earn Coins");
            sw.setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                    try {

                        sDialog.setConfirmText("Earn More Coins");
                    }catch (Exception e){

                    }
                    ShareReferral();
                }
            });
            // The activity is finished on dismiss rather than from a button, so cancel, confirm
            // and back all close it when force_activity_exit_on_close is set.
            sw.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (force_activity_exit_on_close) {
                        finish();
                    }
                }
            });
            sw.show();
            return false;

        }
        return true ;
    }




    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        try {
            // The ad is resumed and activity_on_top_ is updated on every resume. The drawer is
            // rebuilt as well, so a login or logout done on another screen shows here. Any failure
            // is ignored, so onResume never throws.
            if(mRewardedVideoAd!=null){
                mRewardedVideoAd.resume(this);
            }
            super.onResume();
            activity_on_top_ = this;
            NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
            SetupNavigationDrawer(navigationView);
        }catch (Exception E){

        }
    }

    @Override
    public void onFailedUserLogin() {
        // Even without a logged-in user the banner is still tried, starting its attempt count at
        // 1.
        loadBanneAd(1);
    }

    @Override
    public void onSuccessfulUserLogin(ParseObject config_object) {
        loadBanneAd(1);
        CFIntent(getIntent());
        try {
            if(config.getBoolean("AutoUpdateNotificationCount",true)) {
                autoUpdate = new Timer();
            }
        }catch (Exception e){

        }
        MHWSettingsActivity.IntiGrigSizeDefaultValue(this);
    }

    public void SetProgressBar(boolean show){
        try {

            // Relies on a ProgressBar with id init_wait in the layout. Screens without one simply
            // do nothing, because the exception is swallowed.
            ProgressBar pb = (ProgressBar) findViewById(R.id.init_wait);
            if (show) {
                pb.setVisibility(View.VISIBLE);
            } else {
                pb.setVisibility(View.GONE);
            }
        } catch (Exception e){

        }
    }
    @Override
    public void onPause() {
        if(mRewardedVideoAd!=null){
            mRewardedVideoAd.pause(this);
        }

        // Cancelling here stops the notification timer while the screen is hidden. A cancelled
        // Timer cannot be reused, so a new one is created after the next login.
        if(autoUpdate!=null){
            autoUpdate.cancel();
        }
        super.onPause();
    }
    @Override
    public void onDestroy() {
        // Destroy an ad when you don't need it anymore
        if(fb_interstitialAd!=null) {
            // The Facebook interstitial is static but was created with an activity context, so it
            // is destroyed and cleared with the screen. The next SetupFBInterstitialAd then builds
            // it anew.
            fb_interstitialAd.destroy();
            fb_interstitialAd = null ;
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();

    }



    /**
     * Flips only between GONE and VISIBLE, so an INVISIBLE view becomes GONE. A null view is
     * ignored.
     */
    private void ToggleVisibility(View v) {
        if(v!=null){
            if(v.getVisibility()==View.GONE){
                v.setVisibility(View.VISIBLE);
            }else {
                v.setVisibility(View.GONE);
            }
        }
    }


    public BroadcastReceiver broadcastReceiver = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The shared helper handles the result first, and only then are the registered listeners
        // told.
        AddAppPermissions.ProcessOnRequestPermissionsResult(this, requestCode,permissions,grantResults);
        for(OnRequestPermissionsResulsListener x : on_request_permissions_resuls_listeners_){
            x.OnRequestPermissionsDone();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Share results add to the user's counter for that channel through UserUpdate and log an
        // analytics event. The other cases handle the gallery pick, the account picker and Google
        // sign-in. Anything else goes to the Facebook callback manager.
        Boolean bFirebaseAnalytics = false;
        String sAction = "Unknown";
        Log.w("","requestCode: "+requestCode);
        Log.w("","resultCode: "+resultCode);
        switch (requestCode) {
            case INTENT_COMMON_SHARE: {
                sAction="Share via 'Chooser' button";
                bFirebaseAnalytics=true;
                // Chooser shares do not trigger the rate dialog in UserUpdate's callback, while
                // the other channels do.
                UserUpdate("Chooser");
            }
            break;
            case INTENT_GOOGLE_SHARE: {
                sAction="Share via 'G+' button";
                bFirebaseAnalytics=true;
                UserUpdate("Google+");
            }
            break;
            case INTENT_RATE:
                break;
            case INTENT_EMAIL: {
            }break;
            case INTENT_WHATSAPP_SHARE: {
                sAction="Share via 'WhatsApp' button";
                bFirebaseAnalytics=true;
                UserUpdate("WhatsApp");
            }break;
            case INTENT_TWITTER_SHARE: {
                sAction="Share via 'Twitter' button";
                bFirebaseAnalytics=true;
                UserUpdate("Twitter");
            }
            break;
            case INTENT_FACEBOOK_SHARE: {
                sAction="Share via 'Facebook (Fallback)' button";
                bFirebaseAnalytics=true;
            }break;
            case INTENT_LOAD_IMAGE: {
                try {

                    // A cancelled pick has null data. The exception this causes is caught and
                    // printed, so nothing is posted.
                    uri_from_photos = data.getData();
                    PostUtils.PostUserMsgWithFloatingDialog(this, cached_msg_for_post, uri_from_photos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case INTENT_CHOOSE_ACCOUNT: {
                String accountName=null;
                try {
                    // An account chosen from the system picker supplies the email used as the
                    // login name.
                    if (resultCode == RESULT_OK) {
                        accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    } else {
                        boolean bAllow=false;
                        try {
                            bAllow=config.getBoolean("ENABLE_DEVICE_ID_AS_USERNAME",false);
                        } catch (Exception e) {
                        }
                        try {
                            // If no account was chosen, a device-only account is created, but only
                            // when ENABLE_DEVICE_ID_AS_USERNAME is set or the device has been used
                            // more than 10 times (for example a usage count of 11). Otherwise the
                            // user just gets a toast.
                            if (bAllow||(GetDeviceLevelUsageCount() > 10)) {
                                    StringBuilder postalAddress = new StringBuilder();
                                    StringBuilder emailAddress = new StringBuilder();
                                    initParseUserAndInstallation.ComposeAutomaticUserName(postalAddress, emailAddress);
                                    accountName = emailAddress.toString();
                                try {
                                    cn.pedant.SweetAlert.SweetAlertDialog dialog;
                                    (dialog = new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.ERROR_TYPE)).setTitleText("Oops...");
                                    dialog.setContentText("You have not chosen any email-id to login. We have created an account for you which is applicable for this device only. To use a common account across devices, it is recommended that you 'Logout' and use a valid email-id to relogin");
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e2) {
                                            }
                                        }
                                    });
                                    dialog.show();
                                } catch (Exception exception) {}
                            } else {
                                    showToast("You have not chosen any email-id to login.");
                            }
                        } catch (Exception e) {
                                // Leaving the case here skips ChangeUser when building the
                                // automatic name fails.
                                break;
                        }
                    }
                    initParseUserAndInstallation.ChangeUser(initParseUserAndInstallation.EmailToUsername(accountName), accountName);
                } catch (Exception e) {
                }

            }
            break;
            case RC_SIGN_IN: {
                try {
                    // Google Sign-In hands back a task. An ApiException, for example when the user
                    // cancels, ends in error (2); any other failure ends in error (3). A valid
                    // account is passed on to Firebase auth.
                    com.google.android.gms.tasks.Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
                    try {
                        GoogleSignInAccount account = task.getResult(com.google.android.gms.common.api.ApiException.class);
                        if ( account == null) {
                            tryShowError("Google sign in failed(1): No acount info. Please retry");
                        } else {
                            initParseUserAndInstallation.firebaseAuthWithGoogle(account);

                        }
                    } catch (com.google.android.gms.common.api.ApiException ex) {
                        tryShowError("Google sign in failed(2): "+ex);
                    }
                } catch (Exception ex) {
                    tryShowError("Google sign in failed(3): "+ex);
                }


            }
            break;
            default: {
                // The Facebook SDK gets the first chance at unknown request codes. Only codes it
                // does not claim produce the toast.
                if(callbackManager.onActivityResult( requestCode,  resultCode,  data)){
                }else {
                    showToast("Executing default for Request Code: "+requestCode);
                    if (data != null) {
                        try {
                            Bundle bundle = data.getExtras();
                            for (String key : bundle.keySet()) {
                                String s=key + "[" + bundle.get(key) + "]";
                            }
                            Uri retUri = data.getData();

                        } catch (Exception e) {
                        }
                    }

                }
            }
        }

        if (bFirebaseAnalytics) {
            try {
                Bundle params = new Bundle();
                // Spaces become underscores in the method value, for example
                // "Share_via_'WhatsApp'_button".
                params.putString("method", sAction.replaceAll(" ","_"));
                mFirebaseAnalytics.logEvent("my_share", params);
            } catch (Exception exception) {}
        }

        // The superclass is called last so that fragments still receive their results.
        super.onActivityResult(requestCode, resultCode,  data);
    }

    public void SignOutIfInvalidSession(ParseException e) {
        initParseUserAndInstallation.SignOutIfInvalidSession(e);
    }

    /**
     * Called for each PUSH_RECEIVED broadcast, so the badge re-reads the unread count saved in
     * preferences.
     */
    public void OnRecivingPushMsg(Context context, Intent intent) {
        autoUpdateHotCount();
    }

    /**
     * Reports a screen opening to the app_event cloud function with EVENT AppActivityOpen and the
     * upper-cased class name, plus the intent, its data and its extras when present. The config
     * key ENABLE_CF_ON_APP_ACTIVITY can turn this off; if reading it fails, the call is still
     * made.
     */
    public void CFIntent(Intent intent) {
        Log.d("_TRACE_", "onNewIntent");
        boolean bAllow=true;
        try {
            if (config != null) {
                bAllow=config.getBoolean("ENABLE_CF_ON_APP_ACTIVITY",true);
            }
        } catch (Exception e1) {
        }

        if(bAllow) {
            try {
                HashMap<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("EVENT", "AppActivityOpen");
                parameters.put("ACTIVITY",this.getClass().getSimpleName().toUpperCase());
                if(intent!=null){
                    parameters.put("INTENT",intent.toString());
                    if(intent.getData()!=null){
                        parameters.put("DATA",intent.getData().toString());
                    }
                    if(intent.getExtras()!=null){
                        parameters.put("EXTRAS",intent.getExtras().toString());
                    }
                }
                CallCloudFunctionForAppEvent(this,parameters,false);
            } catch (Exception e2) {
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigns the static field through this, so every screen overwrites it with the same
        // resource value.
        this.APP_SHORT_NAME=getString(R.string.app_short_name);
        initParseUserAndInstallation.SetOnIntiParseUserAndInstallation(this);
        SetupBusy();

        try {
            // When the Facebook rewarded ad is forced, it is set up only if missing or not loaded,
            // so a ready ad survives moving between screens. Otherwise the Google rewarded
            // instance is fetched, bound to this activity's callbacks and preloaded.
            if(config.getBoolean("FORCE_TO_USE_FB_REWARDED_VIDEO_ADS",false)){
                if(rewardedVideoAd ==null){
                    SetupFBRewardedVideoAd();
                }else if(!rewardedVideoAd.isAdLoaded()){
                    SetupFBRewardedVideoAd();
                }

            }else{
                mRewardedVideoAd = com.google.android.gms.ads.MobileAds.getRewardedVideoAdInstance(this);
                mRewardedVideoAd.setRewardedVideoAdListener(this);
                let_rewarded_ad_listener_show_ad_on_load=false;
                loadRewardedVideoAd();
            }
            let_fb_ad_listener_show_ad_on_load=false;

            // The Facebook interstitial is prepared in either case, because it serves as the
            // fallback when Google interstitials fail.
            SetupFBInterstitialAd();
        } catch (Exception e) {
        }

        // Push handling elsewhere broadcasts PUSH_RECEIVED, and every open screen refreshes its
        // badge through OnRecivingPushMsg.
        broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AbstractLevel1Activity.this.OnRecivingPushMsg(context, intent);
            }
        };
        registerReceiver(broadcastReceiver,new IntentFilter("PUSH_RECEIVED"));
        if(is_user_admin_){
            // For admins, the device is registered as a Facebook ad test device, using the
            // upper-case MD5 hex of ANDROID_ID.
            AdSettings.addTestDevice(md5(Settings.Secure.getString(getContentResolver(),                Settings.Secure.ANDROID_ID)).toUpperCase());

        }

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_image)
                .showImageOnFail(R.drawable.blank)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        // thumbnail options, built but not kept
        DisplayImageOptions.Builder thumbnailBuilder = new DisplayImageOptions.Builder();
        thumbnailBuilder.cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .postProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        return Bitmap.createScaledBitmap(bitmap,100,100,false);
                    }
                })
                .build();
        // For admins only, the Base64 SHA digest of each signing certificate is logged.
        if(is_user_admin_) {
            try {
                PackageInfo info = getPackageManager().getPackageInfo(
                        getPackageName(),
                        PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    String key_hash= Base64.encodeToString(md.digest(), Base64.DEFAULT);
                    Log.d("KeyHash:",key_hash);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            Uri data = getIntent().getData();
            if (data != null) {
                // A launch URL carrying request_ids only reads the post card info with no view;
                // nothing further is done with it here.
                String request_id = data.getQueryParameter("request_ids");
                if (request_id != null) {
                    GetMsgInfoFromMsgBox(null);
                }
            }
        } catch (Exception e3) {
        }
        // The screen's own names are used, for example AD_ID_ and AD_FEQ_ followed by the class
        // name, so each screen can have its own ad unit and frequency.
        LoadFullScreenAdIfAllowed(FullscreenAdIDName(), GetAdFrequencyTellerName());
        // Only the first screen to be created sets the shared analytics instance.
        if(mFirebaseAnalytics==null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }

    }

    private void LoadFBInterstitalAd(String placement_id) {
        Log.d("LoadFullscreenAd","LoadFBInterstitalAd");
        try {
            // A ready ad is shown at once. Otherwise the flag asks onAdLoaded to show the ad that
            // SetupFBInterstitialAd is about to load.
            if(fb_interstitialAd!=null && fb_interstitialAd.isAdLoaded()) {
                let_fb_ad_listener_show_ad_on_load=false;
                fb_interstitialAd.show();
            }else{
                let_fb_ad_listener_show_ad_on_load=true;
                if(fb_interstitialAd==null || !fb_interstitialAd.isAdLoaded()){

                    SetupFBInterstitialAd();
                }

            }
        } catch (Exception e) {
        }

    }

    /**
     * Creates the shared Facebook interstitial if it is missing, always installs a new listener
     * and starts a load unless an ad is already loaded. The placement id comes from the config key
     * FB_AD_DEFAULT_INTERSTITIAL, falling back to the resource.
     */
    private void SetupFBInterstitialAd() {

        try {
            String default_interstitial_ad_id=config.getString("FB_AD_DEFAULT_INTERSTITIAL", getString(R.string.fb_default_interstitial_ad_id));
            if(fb_interstitialAd==null) {
                fb_interstitialAd = new InterstitialAd(this, default_interstitial_ad_id);
            }
            // Set listeners for the Interstitial Ad
            fb_interstitialAd.setAdListener(new InterstitialAdListener() {
                // The click and impression state belongs to this listener, so it resets when the
                // ad is rebuilt after a dismiss.
                boolean ad_clicked=false;
                boolean ad_logged=false;
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    AbstractLevel1Activity.let_fb_ad_listener_show_ad_on_load=false;
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    if(!ad_clicked){
                        showToast("Ad Dismissed. No coins earned.");
                    }
                    AbstractLevel1Activity.let_fb_ad_listener_show_ad_on_load=false;
                    ad_clicked=false;
                    ad_logged=false;
                    // A Facebook interstitial is single use, so after each dismiss it is destroyed
                    // and a fresh one is set up and preloaded.
                    if(fb_interstitialAd!=null) fb_interstitialAd.destroy();
                    fb_interstitialAd=null;
                    SetupFBInterstitialAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    AbstractLevel1Activity.let_fb_ad_listener_show_ad_on_load=false;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed

                    try {
                        if(AbstractLevel1Activity.let_fb_ad_listener_show_ad_on_load &&
                                fb_interstitialAd!=null
                                ){
                            AbstractLevel1Activity.let_fb_ad_listener_show_ad_on_load=false;

                            fb_interstitialAd.show();
                        }
                    } catch (Exception e) {
                    }

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    AbstractLevel1Activity.let_fb_ad_listener_show_ad_on_load=false;
                    // A click pays only after an impression was logged, and only once per display.
                    // A second click on the same ad earns nothing.
                    if(ad_logged && !ad_clicked){
                        ad_clicked=true;
                        RewardWithCoins("FB_AD_CLICK",config.getInt("FB_AD_CLICK_REWARD_AMOUNT",25));
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    ad_logged=true;
                }
            });

            // load the Interstitial Ad
            if(fb_interstitialAd!=null && !fb_interstitialAd.isAdLoaded()) {
                fb_interstitialAd.loadAd();
            }

        } catch (Exception e2) {
        }
    }

    /**
     * Amounts below 1 are ignored, which also covers a negative difference in the
     * click-after-watch reward. The success message appears before the server answers. If
     * reward_coins fails, a toast says so, and in either case the user is fetched again so the
     * local COINS balance follows the server.
     */
    private void RewardWithCoins(String sAction,int amount) {
        if(amount<1){
            return;
        }
        try {
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("ACTION", sAction);
            parameters.put("AMOUNT", amount);
            try {
                parameters.put("this_user", ParseUser.getCurrentUser().getObjectId());
            } catch (Exception e1) {
            }
            // A singular noun is used for exactly 1, for example "+1 coin" but "+25 coins".
            tryShowMsg("Awesome!","You have earned +"+amount+(amount==1 ? " coin" : " coins "));
            ParseCloud.callFunctionInBackground("reward_coins", parameters, new FunctionCallback<String>() {
                @Override
                public void done(String result, ParseException e) {
                    if (e != null) showToast("Coins not credited: " + e.getMessage());
                    // refresh the user so the new coin balance is picked up
                    ParseUser.getCurrentUser().fetchInBackground();
                }
            });
            Bundle params = new Bundle();
            params.putString("method", sAction);
            params.putInt("value", 1);
            mFirebaseAnalytics.logEvent("my_earn_coins", params);
        } catch (Exception e) {
        }
    }

    public static void CallCloudFunctionForAppEvent(AbstractLevel1Activity activity,String sEvent,String sOnPost,String sPostCreator,boolean bShowCopyDialog) {
        try {
            // Sends EVENT, ONPOST and, when non-empty, POST_CREATOR, with the current user id as
            // BYUSER. The overload below sends the map and handles the reply.
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("EVENT", sEvent);
            parameters.put("ONPOST", sOnPost);
            if(sPostCreator!=null && !sPostCreator.isEmpty()){
                parameters.put("POST_CREATOR", sPostCreator);
            }
            try {
                parameters.put("BYUSER", ParseUser.getCurrentUser().getObjectId());
            } catch (Exception e1) {
            }
            CallCloudFunctionForAppEvent(activity,parameters,bShowCopyDialog);
        } catch (Exception e) {
        }
    }

    public static void CallCloudFunctionForAppEvent(final AbstractLevel1Activity activity,HashMap<String, Object> parameters,final boolean show_copy_dialog) {
        try {
            // The cloud reply is JSON that can drive the app. redirect_url opens in the internal
            // web view, any finish_activity key closes this screen, and message, with an optional
            // title defaulting to "Message", shows a dialog. A failed call or a non-JSON reply
            // does nothing beyond a printed stack trace.
            ParseCloud.callFunctionInBackground("app_event", parameters, new FunctionCallback<String>() {
                @Override
                public void done(String result, ParseException e) {
                    // Admins can inspect the raw reply in a dialog whose text can be copied.
                    if(show_copy_dialog){
                        AbstractLevel1Activity.ShowCopyableMsgDebug(activity,"Cloud  app_event",result);
                    }
                    if(e==null){
                        try {
                            JSONObject object=new JSONObject(result);
                            if(object.has("redirect_url")){
                                String redirect_url=object.getString("redirect_url");
                                if(redirect_url!=null && !redirect_url.isEmpty()){
                                    activity.LoadUrlWithInternalWebview(activity,redirect_url);
                                }
                            }
                            if(object.has("finish_activity")){
                                activity.finish();
                            }
                            if(object.has("message")){
                                String message=object.getString("message");
                                String title="Message";
                                if(object.has("title")){
                                    title=object.getString("title");
                                }
                                if(message!=null && !message.isEmpty()){
                                    activity.tryShowMsg(title,message);
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Callback used by the Parse error handlers. OkToGo runs when there is nothing to report.
     * AllowBack picks the Back or Cancel label and decides whether cancelling finishes the screen.
     * Retry runs from the Retry button.
     */
    public interface OnBusyServerCheck{
        public void OkToGo();
        public boolean AllowBack();
        public void Retry();
    }

    public void HideBusy() {
        try {
            // Cancelling is wrapped in a try, so it is harmless when the dialog was never shown or
            // the activity is gone.
            busy.cancel();
        } catch (Exception e) {

        }
    }

    public void ShowBusy() {
        ShowBusy("Loading", "Hide");
    }

    public void ShowBusy(String sTitle) {
        ShowBusy(sTitle, "Hide");
    }

    public void ShowBusyUpdate(String sTitle){
        try {
            // Retitles and reshows the current dialog without rebuilding it, unlike ShowBusy.
            busy.setTitleText(sTitle);
            busy.show();
        } catch (Exception e) {
        }
    }

    private void ShowBusy(String sTitle,String sConfirmText) {
        // The old dialog is hidden and a fresh spinner is built every time. This is needed because
        // HandleParseException_ may have replaced busy with a warning dialog.
        HideBusy();
        try {
            SetupBusy();
            busy.setTitleText(sTitle);
            busy.setCancelable(true);
            busy.setCancelText(sConfirmText);
            busy.show();
        } catch (Exception e) {
        }

    }

    public void HandleBusyServer(ParseException e,final OnBusyServerCheck cb) {
        // Only connection failures, timeouts and request-limit errors count as a server problem. A
        // null error or any other code goes straight to cb.OkToGo. For example, an
        // OBJECT_NOT_FOUND error proceeds, while a TIMEOUT shows a Retry dialog with the error
        // code.
        HandleParseException_((e != null && (e.getCode()==ParseException.CONNECTION_FAILED || e.getCode() == ParseException.TIMEOUT||e.getCode() == ParseException.REQUEST_LIMIT_EXCEEDED)), e,"Can't connect to App server","Kindly check your internet or retry after some time! "+(e==null ? "" : "Error code: "+e.getCode()), cb);

    }

    public void HandleAllParseException(ParseException e,String sTitle,String sContent,final OnBusyServerCheck cb) {
        // Any non-null error shows the dialog; only a null error proceeds.
        HandleParseException_((e !=null), e,sTitle,sContent, cb);
    }

    private void HandleParseException_(boolean bCondition,ParseException e,String sTitle,String sContent,final OnBusyServerCheck cb) {

        if (!bCondition) {
            cb.OkToGo();
            return;
        }
        HideBusy();
        try {
            // Overwrites the busy field, so the next HideBusy also closes this warning dialog.
            busy=new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.WARNING_TYPE);
            busy.setTitleText(sTitle);
            busy.setContentText(sContent);
            if(cb.AllowBack()) {
                busy.setCancelText("Back");
            }
            else{
                busy.setCancelText("Cancel");
            }
            busy.setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                    try {
                        sweetAlertDialog.cancel();
                    } catch (Exception e) {
                    }
                    // Cancelling finishes the screen only when AllowBack is true, which matches
                    // the Back label set above.
                    if(cb.AllowBack()) {
                        AbstractLevel1Activity.this.finish();
                    }
                }
            });

            busy.setConfirmText("Retry");
            busy.setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                    try {
                        sweetAlertDialog.cancel();
                    } catch (Exception e) {
                    }
                    cb.Retry();

                }
            });
            busy.setCancelable(true);
            busy.show();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void SetupBusy() {
        try {
            // PROGRESS_TYPE with a green bar. The dialog is only built here; ShowBusy shows it.
            busy=new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.PROGRESS_TYPE);
            busy.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            busy.setTitleText("Loading");
            busy.setCancelable(true);

        } catch (Exception e) {
        }
    }

    /**
     * Sets this activity as the drawer listener and fills the header from the current user. A real
     * account gets its picture, name, email, username, edit button and Logout. An auto-created
     * account gets those views hidden and a Sign In button. A null drawer returns at once.
     */
    public void SetupNavigationDrawer(NavigationView navigationView) {


        try {
            if (navigationView == null)
                return;
            navigationView.setNavigationItemSelectedListener(this);


            View nav_header_layout = navigationView.getHeaderView(0);

            ImageView creator_dp = (ImageView) nav_header_layout.findViewById(R.id.drawer_image);
            TextView creator_name = (TextView) nav_header_layout.findViewById(R.id.drawer_name);
            BootstrapButton btnEditProfile = (BootstrapButton) nav_header_layout.findViewById(R.id.edit_my_profile);
            BootstrapButton btnLogout = (BootstrapButton) nav_header_layout.findViewById(R.id.logout);
            TextView tvFollowersCount = (TextView) nav_header_layout.findViewById(R.id.drawer_followers);
            TextView tvCreatorId = (TextView) nav_header_layout.findViewById(R.id.drawer_email);
            boolean enable_all_comments = false;
            try {
                enable_all_comments = config.getBoolean("ENABLE_ALL_COMMENTS", true);
            } catch (Exception ign) {
            }
            // The comments item is only ever made visible here, never hidden, so its default comes
            // from the menu resource.
            if (enable_all_comments) {
                try {
                    navigationView.getMenu().findItem(R.id.di_item_comments).setVisible(true);
                } catch (Exception ign) {
                }
            }
            try {
                Menu menu = navigationView.getMenu();
                menu.findItem(R.id.di_item_catalogue).setVisible(false);
                menu.findItem(R.id.di_item_logout).setVisible(true);
                // Cache cleaning and the admin page are added for admins only.
                if (is_user_admin_) {
                    menu.findItem(R.id.di_item_clean_cache).setVisible(true);
                    menu.findItem(R.id.di_item_adminpage).setVisible(true);
                }
            } catch (Exception ign) {
            }


            ParseUser pu = ParseUser.getCurrentUser();
            if (pu != null) {
                if (!IsAutoCreatedUser()) {
                    creator_dp.setVisibility(View.VISIBLE);
                    creator_name.setVisibility(View.VISIBLE);
                    btnEditProfile.setVisibility(View.VISIBLE);
                    tvFollowersCount.setVisibility(View.VISIBLE);
                    tvCreatorId.setVisibility(View.VISIBLE);
                    ImagePagerAdapter.SetCreatorDP(this, creator_dp, pu, 0);
                    ImagePagerAdapter.SetCreatorName(creator_name, pu);
                    tvCreatorId.setText("(" + pu.getEmail() + ")");
                    // Despite the field name, this view shows the username.
                    tvFollowersCount.setText(ParseUser.getCurrentUser().getUsername());


                    btnLogout.setText("Logout");
                    btnLogout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            initParseUserAndInstallation.ShowLoginDialogBox(true); //user click on logout
                        }


                    });

                } else {
                    creator_dp.setVisibility(View.GONE);
                    creator_name.setVisibility(View.GONE);
                    btnEditProfile.setVisibility(View.GONE);
                    tvFollowersCount.setVisibility(View.GONE);
                    tvCreatorId.setVisibility(View.GONE);

                    btnLogout.setText("Sign In");

                    btnLogout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            initParseUserAndInstallation.ShowLoginDialogBox(false); //user click on sign in
                        }


                    });
                }
            }

            // The edit button's listener is installed for every user. For auto-created users the
            // button is hidden above, so it cannot be clicked.
            btnEditProfile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(AbstractLevel1Activity.this, UserEditProfileActivity.class);
                        intent.putExtra("PROFILE_USER_ID", ParseUser.getCurrentUser().getObjectId());
                        startActivityWithInternet(intent, true);
                    } catch (Exception ign)
                    {
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    private void ToggleFBButtonsAndNotify(int newValue) {
        // Counts a Facebook share for the user and then flips both Facebook buttons between shown
        // and hidden.
        UserUpdate("Facebook");

        ImageButton fbBtn = (ImageButton) findViewById(R.id.s_facebook);
        ImageButton finvBtn = (ImageButton) findViewById(R.id.s_facebook_invite);

        ToggleVisibility(fbBtn);
        ToggleVisibility(finvBtn);


    }


    /**
     * The buttons labelled "D" and "C" are left alone. Any other tag button flips its outline, and
     * then the view three levels up is clicked so that the card handles the new selection.
     */
    public void ToggleTagButton(View view) {
        BootstrapButton Tagbutton = (BootstrapButton) view;
        String current_tag_str = Tagbutton.getText().toString();

        if (current_tag_str.equals("D")) //If its Delete button then do nothing.
            return;

        if (current_tag_str.equals("C")) //If its "C" button then do nothing.
            return;


        if (!Tagbutton.isShowOutline()) {
            //set outline on
            Tagbutton.setShowOutline(true);
            ((View) view.getParent().getParent().getParent()).performClick();
        } else {
            Tagbutton.setShowOutline(false);
            ((View) view.getParent().getParent().getParent()).performClick();

        }


    }

    /**
     * Refuses to delete a broadcast post, a post with 50 or more shares, or a post with more than
     * 5 comments; it marks the button !A, !S or !C and returns true. Otherwise it returns false at
     * once and checks the creator in the background. The creator must have at least 5 followers
     * (!F) and 3 posts (!P) before the post is deleted.
     */
    private boolean DeletePostConfitionaly(final ParseObject Post, final BootstrapButton button) {

        if (Post.getString("channel_hint") != null && Post.getString("channel_hint").equals("ALL")) {
            showToast("A Broadcast msg");
            button.setText("!A");
            return true;
        }
        if (ParseUtils.GetInt(Post, "ShareCount") >= 50) {
            showToast("High Sharecount " + ParseUtils.GetInt(Post, "ShareCount"));
            button.setText("!S");
            return true;
        }
        if (ParseUtils.GetInt(Post, "CommentsCount") > 5) {
            showToast("High CommentsCount " + ParseUtils.GetInt(Post, "CommentsCount"));
            button.setText("!C");
            return true;
        }

        ParseUser creator = Post.getParseUser("Creator");
        ParseQuery query_creator = ParseQuery.getQuery(creator.getClassName());
        SetQueryCachePolocyStatic(query_creator);

        // Two fetches in sequence: first the creator, then the UserPublicInfo object it points to,
        // since the follower and post counts live on the second.
        query_creator.getInBackground(creator.getObjectId(), new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject creator_po, ParseException e) {
                // A failed fetch or a creator without public info leaves the post as it is.
                if (e != null || creator_po.getParseObject("UserPublicInfo") == null) return;
                ParseObject public_info = creator_po.getParseObject("UserPublicInfo");
                ParseQuery query = ParseQuery.getQuery(public_info.getClassName());
                SetQueryCachePolocyStatic(query);

                query.getInBackground(public_info.getObjectId(), new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject parseObject, ParseException e) {
                        if (e == null) {

                            if (ParseUtils.GetInt(parseObject, "followersCount") < 5) {
                                showToast("Low followersCount " + ParseUtils.GetInt(parseObject, "followersCount"));
                                button.setText("!F");
                            } else if (ParseUtils.GetInt(parseObject, "postCount") < 3) {
                                showToast("Low posts of this user " + ParseUtils.GetInt(parseObject, "postCount"));
                                button.setText("!P");
                            } else
                            //DELETE POST
                            {
                                Post.deleteInBackground(new DeleteCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            showToast("Deleted");
                                        }
                                    }
                                });
                                // The outline is cleared as soon as the delete is sent, before the
                                // server confirms it.
                                button.setShowOutline(false);
                            }

                        }
                    }

                });
            }
        });


        return false;
    }

    public void FacebookInvite(View view) {
        GetMsgInfoFromMsgBox(view);
    }


    /**
     * share_count_delta is +1 by default. Buttons hinted "-" push a large negative update instead.
     */
    public void IncrShareCount(View view) {
        // The "-" hint maps to -9999, which UpdateLikeCount treats as a reset to 0 rather than a
        // subtraction.
        int share_count_delta = 1;

        // a "-" hint sends a large negative share-count update instead of +1
        share_count_delta = (((BootstrapButton) view).getHint().toString().equals("-")) ? -9999 : share_count_delta;

        final MessageInfo msg_info = GetMsgInfoFromMsgBox(view);


        PackageManager pm = getPackageManager();

        try {

            // The arguments mean: table Posts_v1, row matched by objectId equal to the card's
            // message id, no extra columns, column ShareCount changed by the delta, toasts on,
            // busy spinner on and one vote per user. A user who already shared is refused.
            setRatingOnParse(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parsePost, ParseException e) {
                    try {
                        if (e == null) {
                            showToast("new share count " + ParseUtils.GetInt(parsePost, "ShareCount"));
                        } else
                            showToast("Error1: Share count not updated");

                    } catch (Exception e1) {
                        showToast("Error2: Share count not updated");
                    }
                }
            }, "Posts_v1", "objectId", msg_info.msg_object_id, null, "ShareCount", share_count_delta, true, true, false);
        } catch (Exception e) {
        }

    }

    private MessageInfo GetMsgInfoFromMsgBox(View view) {
        return GetMsgInfoFromMsgBox(view, false);
    }

    /**
     * Starts from the config SHARE_MSG text and, given a view, overwrites it with the fields of
     * the post card four levels above the button. A null view, for example from the drawer,
     * returns the default message with an empty id. Any missing view stops the copying at that
     * point without an error.
     */
    private MessageInfo GetMsgInfoFromMsgBox(View view, boolean showToast) {
        if (showToast)
            showToast("Sharing...");

        MessageInfo msg_info = new MessageInfo();
        msg_info.post = config.getString("SHARE_MSG", getString(R.string.share_msg));
        if (view != null) {
            try {
                // the post's fields sit four levels above the clicked button
                TextView tv_post = (TextView) ((View) view.getParent().getParent().getParent().getParent()).findViewById(R.id.post_text_view);
                TextView tv_action = (TextView) ((View) view.getParent().getParent().getParent().getParent()).findViewById(R.id.action_text_view);
                TextView tv_resource_url = (TextView) ((View) view.getParent().getParent().getParent().getParent()).findViewById(R.id.resource_url);
                TextView tv_resource_type = (TextView) ((View) view.getParent().getParent().getParent().getParent()).findViewById(R.id.resource_type);
                TextView msg_object_id = (TextView) ((View) view.getParent().getParent().getParent().getParent()).findViewById(R.id.msg_object_id);
                TextView tv_creator_name = (TextView) ((View) view.getParent().getParent().getParent().getParent()).findViewById(R.id.user_name);
                TextView tv_creator_id = (TextView) ((View) view.getParent().getParent().getParent().getParent()).findViewById(R.id.user_id);

                if (msg_object_id != null) {
                    msg_info.msg_object_id = msg_object_id.getText().toString();
                }
                if (tv_post != null) {
                    msg_info.post = tv_post.getText().toString();

                    // Placeholder bodies are shared as empty text.
                    if (msg_info.post.equals("media file"))
                        msg_info.post = "";
                    if (msg_info.post.equals("Surprise..."))
                        msg_info.post = "";

                    // Long posts are cut to 1596 characters plus "...", which gives 1599
                    // characters in all.
                    if (msg_info.post.length() > 1600)
                        msg_info.post = msg_info.post.substring(0, 1600 - 4) + "...";
                    msg_info.post = removeActionLinkFromText(msg_info.post);
                    try {
                        // A non-empty action text is added on its own line after the trailing link
                        // has been stripped.
                        String ExtraLink = tv_action.getText().toString();
                        if (ExtraLink.isEmpty() == false)
                            msg_info.post = msg_info.post + "\n" + ExtraLink;
                    } catch (Exception e) {
                    }

                }
                // An empty resource URL leaves the message without an image, so _ShareByIntent
                // shares text only.
                msg_info.SetURLString(tv_resource_url.getText().toString(), tv_resource_type.getText().toString());



                msg_info.creator_id = tv_creator_id.getText().toString();
                if (tv_creator_name != null)
                    msg_info.creator_name = tv_creator_name.getText().toString();


            } catch (Exception e) {
            }

        }

        return msg_info;
    }


    // Strips a trailing link line and known promo links from the text
    public String removeActionLinkFromText(String InputStr) {
        try {
            String extractedLink = null;
            try {
                if (InputStr.lastIndexOf("\n") > 0)
                    extractedLink = InputStr.substring(InputStr.lastIndexOf("\n"), InputStr.length());
                if (extractedLink != null && !(extractedLink.startsWith("\nhttp://") || extractedLink.startsWith("\nhttps://")))
                    extractedLink = null;   //reset
                Log.d("removeAction", "'" + extractedLink + "'");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (extractedLink == null) {
                // Each pattern removes from its match to the end of that line, because "." does
                // not cross line breaks.
                return InputStr.replaceAll("Buy : http.*", "").replaceAll("http://zeenews.india.com.*", "")
                        .replaceAll("http://abpnews.abplive.in.*", "").trim();
            }

            return InputStr.replaceAll("Buy : http.*", "").replaceAll("http://zeenews.india.com.*", "")
                    .replaceAll("http://abpnews.abplive.in.*", "").replace(extractedLink, "").trim();

        } catch (Exception e) {
            return InputStr;
        }
    }
    public String GetShareFooterString()
    {
        // Sellers get SHARE_FOOTER_SELLER2 instead of SHARE_FOOTER2. An empty footer or any
        // failure returns "", so MakeShareIntent never appends "null".
        try {
            String footer = null;
            footer = config.getString("SHARE_FOOTER2", "*Link* ");
            if (ParseUser.getCurrentUser().getBoolean("is_seller"))
                footer = config.getString("SHARE_FOOTER_SELLER2", "*Link* ");
            if (footer.isEmpty() == false)
            return footer;
        } catch (Exception ign) {
        }
        return "";

    }

    interface OnShareIntentReady {
        void IntentReady(Intent sharingIntent);
    }

    private void GetShareIntentInBackground(final MessageInfo msg_info, final OnShareIntentReady callback) {

        // The intent is built off the UI thread because _ShareByIntent loads the image
        // synchronously and writes a file. The callback then runs on the UI thread, where starting
        // activities is allowed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Intent i = _ShareByIntent(msg_info);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.IntentReady(i);
                    }
                });
            }
        }).start();
    }

    public void AnyShareClick(View view) {
        MessageInfo msg_info = GetMsgInfoFromMsgBox(view);
        ShareAnyInBackground(msg_info);
    }


    public void ShareAnyInBackground(final MessageInfo msg_info) {
        if (msg_info == null)
            return;
        // The progress dialog covers the time taken to scale and save the image, and is dismissed
        // when the intent is ready.
        final ProgressDialog dialog = new ProgressDialog(this);
        try {
        dialog.setMessage("Optimizing image to share/save");
        dialog.show();
        } catch (Exception ign)
        {

        }
        GetShareIntentInBackground(msg_info, new OnShareIntentReady() {
            @Override
            public void IntentReady(Intent sharingIntent) {
                try {
                dialog.dismiss();
                } catch (Exception ign)
                {

                }

                // With image sharing off, the stream extra is dropped and only text is sent.
                if (config.getBoolean("ALLOW_IMAGE_SAHRE", true) == false) {
                    sharingIntent.setType("text/plain");
                    sharingIntent.removeExtra(Intent.EXTRA_STREAM);
                }
                if (config.getBoolean("ALLOW_TEXT_SAHRE", true) == false) {
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, sharingIntent.getStringExtra(Intent.EXTRA_TEXT).replaceAll("\n","").replaceAll(".*http","http"));
                }

                // Because only_one_vote is true, the delayed second call for the same id is
                // refused once the first has saved this user in ShareCountUsers.
                IncrPostShareCount(msg_info.msg_object_id, +1, false, false, true);
                GenericShare.AllShareNoFilter(AbstractLevel1Activity.this, sharingIntent, INTENT_COMMON_SHARE);

                if (msg_info.msg_object_id != null)
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (msg_info.msg_object_id != null) {
                                    if (msg_info.msg_object_id != null && msg_info.msg_object_id.isEmpty() == false) {
                                        IncrPostShareCount(msg_info.msg_object_id, +1, false, false, true);
                                    }
                                }
                                AppRater.showRateDialog_OwnerDontShowAgain(AbstractLevel1Activity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 3000);
            }

        });
    }


    public void TwitterShareClick(View view) {
        final MessageInfo msg_info = GetMsgInfoFromMsgBox(view);
        IncrPostShareCount(msg_info.msg_object_id, +1, false, false, true);
        GetShareIntentInBackground(msg_info, new OnShareIntentReady() {
                    @Override
                    public void IntentReady(Intent sharingIntent) {
                        try
                        {
                            // getPackageInfo throws NameNotFoundException when the app is missing.
                            // The null check covers the same case explicitly.
                            PackageInfo info = getPackageManager().getPackageInfo("com.twitter.android", PackageManager.GET_META_DATA);
                            if (info == null)
                            {
                                throw new PackageManager.NameNotFoundException();
                            }
                        sharingIntent.setPackage("com.twitter.android");
                        String msgFake = "I found this amazing app '" + getString(R.string.app_name) + "'. Must download\nhttps://play.google.com/store/apps/details?id=" + getPackageName();

                            // Posts over 140 characters are replaced by a short app invitation
                            // with the store link. The image extra is kept.
                            if (msg_info.post.length() > 140)
                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, msgFake);

                        startActivityForResult(Intent.createChooser(sharingIntent, "Share with"), INTENT_TWITTER_SHARE);
                        }

                        catch(PackageManager.NameNotFoundException e)
                        {
                            tryShowError("Twitter App not Installed, choose other app to share");
                            ShareAnyInBackground(msg_info);
                        }
                    }

                }
        );

    }
    public void FacebookShareClick(View view) {
        final MessageInfo msg_info = GetMsgInfoFromMsgBox(view);
        // Counts as empty only when both the resource URI and the post text are null.
        boolean isURLEmpty = msg_info.resource_uri == null && msg_info.post == null;
        if (msg_info != null && !isURLEmpty) {
            // The share count is sent before the target app is checked, so it is counted even when
            // the fallback chooser is used.
            IncrPostShareCount(msg_info.msg_object_id, +1, false, false, true);

            GetShareIntentInBackground(msg_info, new OnShareIntentReady() {
                        @Override
                        public void IntentReady(Intent sharingIntent) {
                            PackageManager pm = getPackageManager();

                              if (sharingIntent!=null)
                              {
                                try
                                {
                                    PackageInfo info = pm.getPackageInfo("com.facebook.katana", PackageManager.GET_META_DATA);
                                    if (info == null)
                                    {
                                        throw new PackageManager.NameNotFoundException();
                                    }
                            sharingIntent.setPackage("com.facebook.katana");
                            startActivityForResult(Intent.createChooser(sharingIntent, "Share with"), INTENT_FACEBOOK_SHARE);
                                }

                            catch(PackageManager.NameNotFoundException e)
                            {
                                tryShowError("Facebook App not Installed, choose other app to share");
                                ShareAnyInBackground(msg_info);
                            }
                              }

                        }

                    }
            );
        }
    }


    public void FacebookPostOnWallClick(View view) {
        FacebookPostOnWallClick(GetMsgInfoFromMsgBox(view));
    }

    public void FacebookPostOnWallWithConformation(final MessageInfo msg_info) {
        boolean has_publish_permission = false;
        try {
            // Posts directly only when the current Facebook token has publish_actions and
            // AUTO_POST_ON_FACEBOOK is on. Otherwise a dialog offers coins for posting. The
            // analytics label records which path was taken.
            if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"))
                has_publish_permission = true;
        } catch (Exception ign) {
        }

        boolean AUTO_POST_ON_FACEBOOK = config.getBoolean("AUTO_POST_ON_FACEBOOK", true);

        if (has_publish_permission && AUTO_POST_ON_FACEBOOK) {
            FacebookPostOnWallClick(msg_info);

            RecordGoogleAnalytics("Like", "Auto - Share on FB");
        } else {

            cn.pedant.SweetAlert.SweetAlertDialog pDialog = new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText("Saved in Favourites!")
                    .setContentText(
                            "You have a chance to 'Earn Coins' by listing this post on your Facebook Wall!\n\n" +
                                    "Note: You must have to manually paste the text.")
                    .setConfirmText("Earn Coins!")
                    .setCancelText("Skip")
                    .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                            try {
                                sDialog.dismiss();
                            } catch (Exception ign) {
                            }
                            FacebookPostOnWallClick(msg_info);

                            RecordGoogleAnalytics("Like", "Yes - Share on FB");
                        }
                    })
                    .setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                            RecordGoogleAnalytics("Like", "No - Share on FB");
                            try {
                                sDialog.dismiss();
                            } catch (Exception ign) {
                            }

                        }
                    });

            pDialog
                    .show();
        }


    }

    public void FacebookPostOnWallClick(final MessageInfo msg_info) {
        // Asks for publish permission, builds the share intent in the background and then loads
        // its image, or the bundled playstore drawable when there is none. With a granted
        // permission and ENABLE_AUTOMATIC_FB_POST_ON_LIKE it posts directly; with
        // SHOW_FB_SHARE_NATIVE_DIALOG it opens the Facebook share dialog. Both paths reward
        // FB_POST_REWARDED coins on success.
        if (msg_info == null) {
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(this);
        try {
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.logInWithPublishPermissions(
                    this,
                    Arrays.asList("publish_actions"));
        } catch (Exception e) {
        }

        String tempMessage = "";
        try {
            // Without publish permission the progress dialog tells the user that the caption was
            // copied. MakeShareIntent puts it on the clipboard.
            if (AccessToken.getCurrentAccessToken() == null || !AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
                tempMessage = "Caption copied to clipboard for you to paste manually";
                dialog.setMessage(tempMessage);
                dialog.show();
            }
        } catch (Exception e) {
        }


        GetShareIntentInBackground(msg_info, new OnShareIntentReady() {
            @Override
            public void IntentReady(final Intent shareIntent) {
                Uri temp_uri = null;
                try {
                    temp_uri = (Uri) shareIntent.getExtras().get(Intent.EXTRA_STREAM);
                } catch (Exception e) {

                }

                final String image_path = (temp_uri == null) ? Uri.parse("drawable://" + R.drawable.playstore).toString() : temp_uri.toString();
                imageLoader.loadImage(image_path, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                        showToast("Image Loading Failed");
                        if (is_user_admin_)
                            tryShowError("image loading failed: " + image_path);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try {
                            shareIntent.getExtras().getString(Intent.EXTRA_TEXT);
                        } catch (Exception e) {
                        }

                        try {
                            String protocol = config.getString("PROTOCOL", "http://");
                            String domain = config.getString("DOMAIN", "share.example");
                            String path = "/" + getString(R.string.app_short_name).toLowerCase();
                            String share_link = protocol + domain + path;
                            String linck = "";
                            try {
                                linck = share_link + "?p=";
                                linck += msg_info.msg_object_id;
                                linck += "&u=";
                                linck += msg_info.creator_id;
                                linck += "&ru=";
                                linck += ParseUser.getCurrentUser().getObjectId();
                                linck += "&r=app_share";
                            } catch (Exception e) {
                            }
                            SharePhoto photo = new SharePhoto.Builder()
                                    .setBitmap(loadedImage)
                                    .build();

                            SharePhotoContent content = new SharePhotoContent.Builder()
                                    .addPhoto(photo)
                                    .build();

                            if (config.getBoolean("ENABLE_AUTOMATIC_FB_POST_ON_LIKE", false)) {
                                if (AccessToken.getCurrentAccessToken() != null
                                        && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                    // The direct post goes through the Graph API without any UI.
                                    // The progress dialog is closed first, because no further
                                    // callback closes it.
                                    ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
                                        @Override
                                        public void onSuccess(Sharer.Result result) {
                                            showToast("Saved! ");
                                            RecordGoogleAnalytics("Share - Successful FB", "Automatic");
                                            RewardWithCoins("FB_POST_REWARDED", config.getInt("FB_POST_REWARDED_AMOUNT", 5));

                                            Bundle bundle = new Bundle();
                                            bundle.putString("method", "Facebook_Auto");
                                            mFirebaseAnalytics.logEvent("my_share", bundle);
                                        }

                                        @Override
                                        public void onCancel() {
                                            showToast("FB Save Canceled");
                                        }

                                        @Override
                                        public void onError(FacebookException error) {
                                            showToast("FB Save Error: " + error.getMessage());
                                            if (is_user_admin_)
                                                tryShowError("FB Error: " + error.getMessage());
                                        }
                                    });
                                    return;
                                }
                            }

                            // When this flag is set and the dialog can show the photo, the method
                            // returns and the dialog's callbacks close the progress dialog;
                            // otherwise the dismiss below is reached.
                            if (config.getBoolean("SHOW_FB_SHARE_NATIVE_DIALOG", false)) {
                                if (ShareDialog.canShow(SharePhotoContent.class)) {

                                    // The dialog is hosted by the screen on top, which is the one
                                    // that will receive the activity result for callbackManager.
                                    final ShareDialog shareDialog = new ShareDialog(activity_on_top_);
                                    shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                                        @Override
                                        public void onSuccess(Sharer.Result result) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                            }
                                            showToast("Saved: " + shareDialog.toString());
                                            RecordGoogleAnalytics("Share - Successful FB", "ViaFBDialogBox");
                                            // The default amount here is 1, not the 5 used for the
                                            // direct post above.
                                            RewardWithCoins("FB_POST_REWARDED", config.getInt("FB_POST_REWARDED_AMOUNT", 1));


                                            Bundle bundle = new Bundle();
                                            bundle.putString("medium", "Facebook Dialog");
                                            bundle.putString("content_type", "Post Like");
                                            bundle.putString("content", result.getPostId());

                                        }

                                        @Override
                                        public void onCancel() {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                            }
                                            showToast("FB Save Canceled");
                                        }

                                        @Override
                                        public void onError(FacebookException error) {
                                            showToast("FB Save Error: " + error.getMessage());
                                            if (is_user_admin_)
                                                tryShowError("FB Error: " + error.getMessage());
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                    shareDialog.show(content);
                                    return;
                                }
                            }

                            // Neither posting path was taken: just close the progress dialog.
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                dialog.dismiss();
                            } catch (Exception ex) {
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        showToast("Save Canceled");
                    }
                });


            }
        });

    }

    /**
     * Logs the event "my_" + recordAction, with one parameter named by userMetric whose value is
     * the username. For example, ("Like", "Auto - Share on FB") logs "my_Like". Analytics failures
     * are ignored.
     */
    public void RecordGoogleAnalytics(String recordAction,String userMetric)
    {

        try {
            Bundle bundle = new Bundle();
            bundle.putString(userMetric,ParseUser.getCurrentUser().getUsername());

            mFirebaseAnalytics.logEvent("my_"+recordAction, bundle);
        }   catch (Exception e) {
        }

    }

    public void WhatsappShareClick(View view) {
        MessageInfo msg_info = GetMsgInfoFromMsgBox(view);
        GetShareIntentInBackground(msg_info, new OnShareIntentReady() {
            @Override
            public void IntentReady(Intent whatsappIntent) {
                PackageManager pm = getPackageManager();
                try {
                    // The share count is sent first. getPackageInfo then throws if the app is not
                    // installed, which leads to the fallback below.
                    IncrPostShareCount(msg_info.msg_object_id, 1, false, false, true);
                    // Throws when WhatsApp is not installed.
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                    whatsappIntent.setPackage("com.whatsapp");

                    // Images are dropped by default, since ALLOW_WHATSAPP_IMAGE_SAHRE defaults to
                    // false. Text-only trimming works as in ShareAnyInBackground.
                    if (!config.getBoolean("ALLOW_WHATSAPP_IMAGE_SAHRE", false)) {
                        whatsappIntent.setType("text/plain");
                        whatsappIntent.removeExtra(Intent.EXTRA_STREAM);
                    }

                    if (!config.getBoolean("ALLOW_WHATSAPP_TEXT_SAHRE", true)) {
                        whatsappIntent.setType("text/plain");
                        String old_text = whatsappIntent.getStringExtra(Intent.EXTRA_TEXT);
                        old_text = old_text.replaceAll("\n", "");
                        old_text = old_text.replaceAll(".*http", "http");
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, old_text);
                    }

                    startActivityForResult(
                            Intent.createChooser(whatsappIntent, "Share with"), INTENT_WHATSAPP_SHARE);

                } catch (Exception e) {
                    tryShowError("WhatsApp not Installed, choose other app to share");
                    ShareAnyInBackground(msg_info);
                }
            }
        });


    }

    public File getShareableFile() {
        // One fixed file in the app's files directory, named after the app label with spaces as
        // underscores, for example "My App" gives "My_App.jpg". Each share overwrites the previous
        // image.
        File files_folder = new File(getApplicationContext().getFilesDir(), ".");
        File final_file = new File(files_folder, this.GetAppName().replace(" ", "_") + ".jpg");
        return final_file;
    }

    public Uri getShareableUri() {
        // The authority is the package name plus ".fileprovider", and it must match the provider
        // declared in the manifest for the URI to resolve.
        return FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", getShareableFile());
    }

    /**
     * Loads the image synchronously, scales and stamps it, and writes it as JPEG at quality 80. It
     * must run off the UI thread, which is why only the background _ShareByIntent calls it.
     */
    private void saveCurrentImageLocally(String resource_path, String author, boolean add_promo_stamp) {
        Log.d("BASE_ACRIVITY1", "saveCurrentImageLocally");
        try {
            File final_file = getShareableFile();
            if (final_file.exists())
                final_file.delete();
            final_file.createNewFile();

            FileOutputStream ostream = new FileOutputStream(final_file);
            Bitmap bmap = imageLoader.loadImageSync(resource_path);

            if (bmap != null) {
                bmap = GenericShare.GenerateScaledImage(this, author, bmap, add_promo_stamp);
                bmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
            }

            ostream.close();

            // When the image could not be loaded, the empty file is deleted. The caller's exists
            // check then leaves the intent as text only.
            if (bmap == null)
                final_file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            ;
        }
    }

    /**
     * Builds the text intent first. For image posts it then deletes the old shareable file, saves
     * the new image and, if the file now exists, switches the intent to image/jpeg with a readable
     * content URI. Any failure in the image part leaves a valid text intent.
     */
    private Intent _ShareByIntent(MessageInfo msg) {

        final Intent shareIntent = MakeShareIntent(msg.post, msg, true);

        // Only a resource_type of exactly "image" attaches a picture; other types share text only.
        if (msg.resource_uri != null && msg.resource_type.equals("image")) {
            File fs = getShareableFile();
            if (fs.exists()) {
                Log.d("BASE_ACRIVITY1", "File exists: " + fs.getAbsolutePath());
                try {
                    fs.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    ;
                }
            }

            try {

                saveCurrentImageLocally(msg.resource_path, msg.creator_name, msg.add_promo_stamp);
                fs = getShareableFile();
                if (fs.exists()) {

                    shareIntent.setType("image/jpeg");
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The read grant lets the receiving app open the FileProvider URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, getShareableUri());

                }
            } catch (Exception e) {

            }
        }

        return shareIntent;

    }


    /**
     * Adds a deep link and footer when asked, turns line breaks into <br>, splits the text into
     * subject and body at the first heading or <br>, converts both from HTML to plain text and
     * copies the result to the clipboard. It returns an ACTION_SEND text/plain intent. If anything
     * fails the intent may be missing extras, and it stays null only if creating it failed.
     */
    public Intent MakeShareIntent(String share_text, MessageInfo msg_info, boolean add_footer) {
        Intent shareIntent = null;
        try {
            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            String share_link = "";
            try {
                if (Boolean.valueOf(config.getBoolean("ENABLE_DEEPLINK", true))) {
                    String protocol = config.getString("PROTOCOL", "http://");
                    String domain = config.getString("DOMAIN", "share.example");
                    String path = "/" + getString(R.string.app_short_name).toLowerCase();
                    share_link = protocol + domain + path;

                    share_link = share_link.concat("?r=appShare");

                    if (msg_info.msg_object_id != null)
                        share_link = share_link.concat("&p=" + msg_info.msg_object_id);
                    if (msg_info.creator_id != null)
                        share_link = share_link.concat("&u=" + msg_info.creator_id);

                    share_link = share_link.concat("&ru=" + ParseUser.getCurrentUser().getObjectId());
                }
            } catch (Exception ex) {
            }
            if (add_footer) {
                // Messages longer than LARGE_MSG_COUNT (200) also get the header string in front,
                // with a blank line between.
                int large_msg_count = config.getInt("LARGE_MSG_COUNT", 200);
                if (share_text.length() > large_msg_count)
                    share_text = GetShareHeaderString() + "<br><br>" + share_text + "<br>" + GetShareFooterString() + share_link;
                else
                    share_text = share_text + "<br>" + GetShareFooterString() + share_link;
            }

            String sharePrefix = "";

            String lineSeparator = System.getProperty("line.separator");
            // After this step "<br>" is the only line marker, which the subject split below relies
            // on.
            share_text = share_text.replaceAll(lineSeparator, "<br>");
            // The first heading or line becomes the subject, the rest the body.
            java.util.regex.Matcher heading_end = java.util.regex.Pattern.compile("</h[1-3]>").matcher(share_text);
            if (heading_end.find() && heading_end.start() > 0) {
                // The body starts right after the closing tag of the first h1, h2 or h3. Only a
                // tag found after position 0 splits the text.
                sharePrefix = share_text.substring(0, heading_end.start());
                share_text = share_text.substring(heading_end.end());
            } else if (share_text.indexOf("<br>") > 0) {
                // Otherwise the first line is the subject. For example, "Red saree<br>Price 500"
                // gives the subject "Red saree" and the body "Price 500". The +4 skips the tag
                // itself, and a leading <br> at index 0 leaves the text unsplit.
                sharePrefix = share_text.substring(0, share_text.indexOf("<br>"));
                share_text = share_text.substring(share_text.indexOf("<br>") + 4);
            }

            Log.d("BASE_ACRIVITY1", "ShareByIntent: (html-subject) " + sharePrefix);
            Log.d("BASE_ACRIVITY1", "ShareByIntent: (html-body) " + share_text);

            // Html.fromHtml drops the tags, turns <br> back into line breaks and decodes entities.
            sharePrefix = Html.fromHtml(sharePrefix).toString();
            share_text = Html.fromHtml(share_text).toString();

            Log.d("BASE_ACRIVITY1", "ShareByIntent: (text-subject) " + sharePrefix);
            Log.d("BASE_ACRIVITY1", "ShareByIntent: (text-body) " + share_text);


            final String sub_body = sharePrefix + "\n" + share_text;
            Handler mainHandler = new Handler(Looper.getMainLooper());


            // Posted to the main looper because this method also runs on the background share
            // thread, and the clipboard is set from the UI thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("UI thread", "I am the UI thread");
                    try {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(GetShareFooterString(), sub_body);
                        clipboard.setPrimaryClip(clip);
                    } catch (Exception ce) {
                        Log.e("BASE_ACRIVITY1", "ShareByIntent: Caught Clipboard exception: " + ce.getMessage());
                    }
                }
            });

            // Text only at this point; _ShareByIntent later switches the type to image/jpeg when
            // it attaches a file.
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sharePrefix);
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharePrefix + "\n" + share_text);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BASE_ACRIVITY1", "ShareByIntent: Caught " + e.getMessage());
        }
        return shareIntent;
    }


    /**
     * Calls with count above 5 return at once. Otherwise the Google banner is hidden and loaded
     * through ShowAdmobBannerAdd, unless banners are off, a different provider is forced, or the
     * coin flip skips it.
     */
    public void loadBanneAd(int count) {

        if (count > 5)
            return;

        boolean show_banner_ad = config.getBoolean("SHOW_BANNER_AD", true);


        Boolean show_mopb_only = config.getBoolean("ONLY_SHOW_MOPUB_BANNER_AD", false);
        boolean force_show_banner_google_only = config.getBoolean("REPLACE_GOOGLE_AD_WITH_SA_AD", false);
        // Forcing the replacement provider skips the Google banner entirely, provided banners are
        // on and the MoPub-only mode is off.
        Boolean show_startapp_too = (show_banner_ad && !show_mopb_only && force_show_banner_google_only);

        try {
            // Randomly skip the Google banner for about half of the calls.
            if (Boolean.valueOf(config.getBoolean("SHOW_RANDOM_BANNER_AD", false))) {
                // nextInt(2) yields 0 or 1, so on average half of the loads skip the Google banner
                // when SHOW_RANDOM_BANNER_AD is on.
                int i = random_for_ad.nextInt(2);
                Log.d("BANNER_AD_RAMDOM", "VALUE=" + i);
                if (i == 1)
                    show_startapp_too = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        com.google.android.gms.ads.AdView admobAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.ad_view_SMART_BANNER);
        // The Google banner stays hidden until onAdLoaded decides which banner to show.
        if (admobAdView != null)
            admobAdView.setVisibility(View.GONE);

        if (!show_banner_ad) {
            //nothing to do.
            return;
        } else {


            if (show_mopb_only) {
                return;
            }


            if (!show_mopb_only && !show_startapp_too) {

                ShowAdmobBannerAdd(admobAdView);

            }

        }
    }


    /**
     * Installs the listener and requests a Google banner. If a Facebook banner already sits in the
     * layout it keeps priority. If the Google banner fails, a Facebook banner is created once in
     * banner_ad_view and loaded. Clicks can pay coins once per banner load.
     */
    private void ShowAdmobBannerAdd(com.google.android.gms.ads.AdView admobAdView) {

        final Boolean try_showing_startapp_if_google_fail = Boolean.valueOf(config.getBoolean("SHOW_STARTAPP_AD_IF_GOOGLE_BANNER_FAIL", false));
        final Boolean try_showing_fb_if_google_fail = Boolean.valueOf(config.getBoolean("SHOW_FB_AD_IF_GOOGLE_FAIL", true));

        if (null != admobAdView) {
            try {
                admobAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

                    boolean ad_clicked = false;

                    @Override
                    public void onAdLoaded() {

                        LinearLayout banner_ad_layout = (LinearLayout) findViewById(R.id.banner_ad_view);
                        int child_count = banner_ad_layout.getChildCount();
                        // A Facebook banner tagged FB_AD that was added after an earlier failure
                        // takes precedence, so the Google banner stays hidden.
                        adView = null;
                        for (int i = 0; i < child_count; i++) {
                            View v = banner_ad_layout.getChildAt(i);
                            if (v.getTag() != null && v.getTag().toString().equals("FB_AD")) {
                                adView = (com.facebook.ads.AdView) v;
                                break;
                            }
                        }

                        if (adView != null) {
                            adView.setVisibility(View.VISIBLE);
                            admobAdView.setVisibility(View.GONE);
                        } else
                            admobAdView.setVisibility(View.VISIBLE);

                        ad_clicked = false;
                    }


                    @Override
                    public void onAdLeftApplication() {
                        // Leaving the app counts as a click and pays once. ad_clicked then blocks
                        // further rewards until the next load or close resets it.
                        if (config.getBoolean("SHOW_FULLSCREEN_AD", true) && config.getBoolean("ENABLE_FULLSCREEN_AD_REWARDS", true) && !ad_clicked) {
                            RewardWithCoins("ADMOB_REWARDED_BAD_CLICK", config.getInt("ADMOB_REWARDED_BAD_CLICK_AMOUNT", 5));
                        }
                        ad_clicked = true;
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {


                        Log.e("AD_FAILED", "IN FAILED");
                        try {
                            LinearLayout banner_ad_layout;
                            if (try_showing_fb_if_google_fail) {
                                banner_ad_layout = (LinearLayout) findViewById(R.id.banner_ad_view);
                                int child_count = banner_ad_layout.getChildCount();
                                adView = null;
                                for (int i = 0; i < child_count; i++) {
                                    View v = banner_ad_layout.getChildAt(i);
                                    if (v.getTag() != null && v.getTag().toString().equals("FB_AD")) {
                                        adView = (com.facebook.ads.AdView) v;
                                        break;
                                    }
                                }

                                // Fall back to a Facebook banner, created once and reused.
                                if (adView == null) {
                                    adView = new com.facebook.ads.AdView(AbstractLevel1Activity.this,
                                            getString(R.string.fb_default_banner_ad_id),
                                            com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                                    adView.setTag("FB_AD");
                                    banner_ad_layout.addView(adView);
                                }

                                adView.loadAd();
                            }
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        // A closed banner is replaced at once by a new request.
                        com.google.android.gms.ads.AdRequest adRequest;
                        adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                        admobAdView.loadAd(adRequest);

                        if (config.getBoolean("SHOW_FULLSCREEN_AD", true) && config.getBoolean("ENABLE_FULLSCREEN_AD_REWARDS", true))
                            showToast("Ad Dismissed. No coins earned.");

                        ad_clicked = false;
                    }
                });

                com.google.android.gms.ads.AdRequest adRequest;
                adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                admobAdView.loadAd(adRequest);
            } catch (Exception ex) {
                Log.e("AD_FAILED", "IN EXCEPTION");
            }
        }
    }


    public int GetQueryLimit() {
        // Key built from the class name, for example a subclass Foo reads QUERY_LIMIT_FOO, with a
        // default of 20.
        String config_key = "QUERY_LIMIT_" + this.getClass().getSimpleName().toUpperCase();
        int lim = config.getInt(config_key, 20);
        Log.d("LoadFullScreenAdIf", config_key + " : " + lim);
        return lim;
    }
    public String GetAdFrequencyTellerName() {
        return "AD_FEQ_" + this.getClass().getSimpleName().toUpperCase();
    }
    public String FullscreenAdIDName() {
        return "AD_ID_" + this.getClass().getSimpleName().toUpperCase();
    }

	private boolean IsValidTimeIntervalForAd(){
		boolean ret = true;
		try {
			long crnt_time = System.currentTimeMillis();
			// Stores the time of the last fullscreen ad in the "Main" preferences under
			// AdShownAtTime. A passing check also records the current time, so the check itself
			// reserves the slot. AD_TIME_DIFF_SEC defaults to 120, that is 120000 ms. Any failure
			// lets the ad through.
			SharedPreferences prefs = getSharedPreferences("Main", 0);
			long last_ad_shown_time = prefs.getLong("AdShownAtTime", 0);
			long time_diff = crnt_time - last_ad_shown_time;
			long ad_time_diff = 120000;
			try{ ad_time_diff = config.getInt("AD_TIME_DIFF_SEC", 120) * 1000; }catch (Exception ee){}
			// For example, an ad shown 90 seconds ago fails with the default 120, while one shown
			// 150 seconds ago passes and sets the new timestamp.
			if (time_diff < ad_time_diff) {
				Log.d("LoadFullScreenAdIf", "FAIL ad_time_diff : " + (int) (time_diff/1000) + "sec");
				ret = false;
			} else {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putLong("AdShownAtTime", crnt_time);
					editor.apply();
				}
				Log.d("LoadFullScreenAdIf", "PASS ad_time_diff : " + (int) (time_diff/1000) + "sec");
			}
		}catch (Exception e){
			Log.d("LoadFullScreenAdIf", "Exception PASS: "+e.getMessage());
			if(is_user_admin_)
				tryShowError("Admin debug msg", "In function IsValidTimeIntervalForAd: "+e.getMessage());
		}
		return ret;
	}

	public boolean LoadFullScreenAdIfAllowed(String where_from, String name){
		// Counts calls per frequency name and shows an ad every ad_frequency-th call. With
		// frequency 3 and no first-ad option, the counts go 0 to 1, 1 to 2, 2 to 3, and at 3 the
		// ad shows and the count resets to 1, so ads come on every third call after the first. A
		// frequency of 1 turns the first-ad option on, so every call shows. A frequency of 0 or
		// less never shows.
		try{ default_ad_frequency = config.getInt("AD_FEQ_ALL_DEFAULT", default_ad_frequency); }catch (Exception ee){}
		int ad_frequency = default_ad_frequency;
		boolean enable_first_ad_button = false;
		try {
			ad_frequency = GetAdFrequency(name);
			enable_first_ad_button = IsFirstAdAllowed(name);
			if(ad_frequency == 1)
				enable_first_ad_button = true;
			Log.d("LoadFullScreenAdIf", name + " : " + ad_frequency);
			Log.d("LoadFullScreenAdIf", name + "_ENABLE_FIRST : " + enable_first_ad_button);
		}catch (Exception e){}
		if(ad_frequency > 0) {
			if(activity_open_count_map == null){
				activity_open_count_map = new HashMap<>();
			}
			int activity_open_count = 0;
			try{
				// A name not yet in the map unboxes null, which throws; the catch leaves the count
				// at 0.
				activity_open_count = activity_open_count_map.get(name);
			}catch (Exception e){}

			if ((activity_open_count >= ad_frequency) || (activity_open_count == 0 && enable_first_ad_button)) {
				if(IsValidTimeIntervalForAd()) {
					Log.d("LoadFullScreenAd", where_from + ": LoadFullscreenAd =======================>>>> Loading Ad\n");
					LoadFullscreenAd(where_from);
					// The count is reset only when an ad actually started. A time-interval refusal
					// leaves it at the threshold, so the next call tries again.
					activity_open_count_map.put(name, 1);
					return true;
				}else{
					Log.d("LoadFullScreenAd", where_from + ": >> Back-to-Back Ads not Allowed ");
				}
			}else{
				Log.d("LoadFullScreenAdIf", where_from + ": " + activity_open_count + ">=" + ad_frequency);
				activity_open_count_map.put(name, activity_open_count+1);
			}
		}else{
			Log.d("LoadFullScreenAdIf", "No Ad for "+where_from+" as "+name+" is "+ad_frequency);
		}
		return false;
	}

	public void PrepareFullscreenAd(String name){
		// Preloads without showing, unless ENABLE_AD_PREPARATION turns this off.
		Boolean prepare_ad = false;
		try {
			prepare_ad = config.getBoolean("ENABLE_AD_PREPARATION", true);
		}catch (Exception ee){}

		if(prepare_ad)
			_LoadFullscreenAd_(false, name);

	}

	private void LoadFullscreenAd(String name){
		_LoadFullscreenAd_(true, name);
	}

	/**
	 * When show is true, the Facebook or replacement provider can take over first. Otherwise the
	 * cached Google interstitial for this ad unit is shown if ready. A stale entry, neither loaded
	 * nor loading, is dropped and a new preload starts, with the Facebook ad as the stand-by when
	 * show was asked. With no entry, a new ad is created, cached and requested, and its listener
	 * shows it on load when show is true.
	 */
	private void _LoadFullscreenAd_(Boolean show, String name){
		Log.d("LoadFullscreenAd", "show: "+show+"  name: "+name);
		final Boolean show_ad = config.getBoolean("SHOW_FULLSCREEN_AD", true);
		if(!show_ad){
			Log.e("LoadFullscreenAd", "show_ad: "+show_ad);
			return;
		}
		final Boolean only_show_mopub_ad = config.getBoolean("ONLY_SHOW_MOPUB_FULLSCREEN_AD", false);
		Boolean replace_google_ad_with_sa_ad =  config.getBoolean("REPLACE_GOOGLE_AD_WITH_SA_AD", false);
		Boolean replace_google_ad_with_fb_ad =  config.getBoolean("REPLACE_GOOGLE_AD_WITH_FB_AD", false);
		Boolean show_random_ad =  config.getBoolean("SHOW_RANDOM_AD", false);
		Boolean show_sa_ad_as_alternier_on_fail =  config.getBoolean("SHOW_STARTAPP_AD_IF_GOOGLE_FAIL", false);
		Boolean show_fb_ad_as_alternier_on_fail =  config.getBoolean("SHOW_FB_AD_IF_GOOGLE_FAIL", true);
			// A coin flip can switch a single call to the replacement provider.
			if(show_random_ad && random_for_ad.nextInt(2) == 1)
				replace_google_ad_with_sa_ad = true;
			if (show) {
				if(replace_google_ad_with_fb_ad) {
					LoadFBInterstitalAd(name);
					return;
				}else if(replace_google_ad_with_sa_ad) {
					LoadSAInterstitalAd(name);
					return;
				}
			}
			try {
				String main_ad_id = GetAdId(name);
				Log.d("LoadFullscreenAd", "Try From Admob");
				// Show if Present
				if (interstitialAdMap.containsKey(main_ad_id)) {
					final com.google.android.gms.ads.InterstitialAd interstitialAd = interstitialAdMap.get(main_ad_id);
					// An ad that is still loading is left alone. Its listener shows it on load
					// only if it was created with show true.
					if (show && !interstitialAd.isLoading() && interstitialAd.isLoaded()){
						interstitialAd.show();
					}
					if (!interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
						interstitialAdMap.remove(main_ad_id);
						if (show) {
							PrepareFullscreenAd(name);
							if (show_fb_ad_as_alternier_on_fail)
								LoadFBInterstitalAd(name);
							else if (show_sa_ad_as_alternier_on_fail)
								LoadSAInterstitalAd(name);
						}else{
							Log.d("LoadFullscreenAd", "show = false");
						}
					} else {
						Log.d("LoadFullscreenAd", "!interstitialAd.isLoaded(): " + !interstitialAd.isLoaded() + "   !interstitialAd.isLoading(): " + !interstitialAd.isLoading());
					}
				} else {
					Log.d("LoadFullscreenAd", "requestInterstital  name: "+name);
					// The ad is cached before its request, so a second call during loading finds
					// it and does not start another request.
					com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
					interstitialAdMap.put(main_ad_id, interstitialAd);
					interstitialAd.setAdUnitId(main_ad_id);
					SetListeners(name, interstitialAd, show);
					requestInterstital(interstitialAd);
				}
			} catch (Exception e) {
				tryShowDebug(e.getMessage());
				if (show_sa_ad_as_alternier_on_fail)
					LoadSAInterstitalAd(name);
			}
	}

	private void SetListeners(final String name, final com.google.android.gms.ads.InterstitialAd interstitialAd, final Boolean show){
		// Per-ad listener state. prepare_ad marks a preload, show_ad_just_afetr_loading shows once
		// on the first load, trys counts retries and ad_clicked limits the click reward to one per
		// display.
		interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
			int trys = 0;
			Boolean prepare_ad = !show;
			Boolean show_ad_just_afetr_loading = show;
			Boolean ad_clicked = false;
			@Override
			public void onAdLoaded() {
				if (show_ad_just_afetr_loading) {
					interstitialAd.show();
					show_ad_just_afetr_loading = false;
				}
			}

			@Override
			public void onAdOpened() {
				Log.d("LoadFullscreenAd", "Admob Ad onAdOpened");
			}

			@Override
			public void onAdClosed() {
				Log.d("LoadFullscreenAd", "Admob Ad Closed");
				// After a close the cache entry is dropped and a new ad for the same unit is
				// preloaded, ready for the next show.
				ShowAdApologize(true);
				String main_ad_id = GetAdId(name);
				interstitialAdMap.remove(main_ad_id);
				PrepareFullscreenAd(name);

				if (config.getBoolean("SHOW_FULLSCREEN_AD", true) && config.getBoolean("ENABLE_FULLSCREEN_AD_REWARDS", true) && !ad_clicked) {
					showToast("Ad Dismissed. No coins earned.");
				}
			}

			@Override
			public void onAdLeftApplication() {
				if (config.getBoolean("SHOW_FULLSCREEN_AD", true) && config.getBoolean("ENABLE_FULLSCREEN_AD_REWARDS", true) && !ad_clicked) {
					RewardWithCoins("ADMOB_AD_CLICK", config.getInt("ADMOB_AD_CLICK_REWARD_AMOUNT", 25));
				}
				ad_clicked = true;
			}

			@Override
			public void onAdFailedToLoad(int error_code) {
				Log.d("LoadFullscreenAd", "Failed to load Admob Ad Error code: " + error_code + "   prepare_ad: " + prepare_ad);
				int ad_on_fail_retry_count = 0;
				if (prepare_ad) {
					try{ ad_on_fail_retry_count = config.getInt("AD_ON_FAIL_RETRY_COUNT_PREPARE", 0); }catch (Exception ee){}
				} else {
					try{ ad_on_fail_retry_count = config.getInt("AD_ON_FAIL_RETRY_COUNT_SHOW", 0); }catch (Exception ee){}
				}
				// Retries go up to the configured count, AD_ON_FAIL_RETRY_COUNT_PREPARE or
				// AD_ON_FAIL_RETRY_COUNT_SHOW, both 0 by default. The delay uses trys before
				// incrementing, so with 3 retries they run after 0, 2000 and 4000 ms.
				if (trys < ad_on_fail_retry_count) {
					tryShowDebug("Will try reload Admob Ad in 2sec.");
					new Handler().postDelayed(new Runnable() {
											  @Override
											  public void run() {
												  reloadNewInterstitial(interstitialAd, name);
											  }
										  },
							2000 * trys++
					);
				} else if (!prepare_ad) {
					// Once retries are used up, a failed show falls back to the Facebook
					// interstitial. A failed preload just stays failed.
					Boolean show_fb_ad_as_alternier_on_fail = config.getBoolean("SHOW_FB_AD_IF_GOOGLE_FAIL", true);
					if (show_fb_ad_as_alternier_on_fail)
						LoadFBInterstitalAd(name);
				}
			}
		});
	}

	private int GetAdFrequency(String name){
		try{ default_ad_frequency = config.getInt("AD_FEQ_ALL_DEFAULT", default_ad_frequency); }catch (Exception ee){}
		// Reads AD_FREQUENCY[name] from the config JSON. A missing object or key leaves the
		// default frequency.
		int ad_frequency = default_ad_frequency;
		try{
			JSONObject AD_FREQUENCIES = config.getJSONObject("AD_FREQUENCY", null);
			ad_frequency = AD_FREQUENCIES.getInt(name);
			Log.d("LoadFullScreenAdIf", "From AD_FREQUENCY->  " + name + " = '" + ad_frequency + "'");
		}catch (Exception e) {}
		return ad_frequency;
	}

	private boolean IsFirstAdAllowed(String name){
		// Reads AD_FREQUENCY[name + "_ENABLE_FIRST"]; missing means false.
		boolean enable_first_ad_button = false;
		try{
			JSONObject AD_FREQUENCIES = config.getJSONObject("AD_FREQUENCY", null);
			enable_first_ad_button = AD_FREQUENCIES.getBoolean(name+"_ENABLE_FIRST");
			Log.d("LoadFullScreenAdIf", "From AD_FREQUENCY->  " + name + "_ENABLE_FIRST = '" + enable_first_ad_button + "'");
		}catch (Exception e) {}
		return enable_first_ad_button;
	}

	private String GetAdId(String name){
		String main_ad_id;
		// Looks up AD_IDS[name]. On a miss, a name ending in one digit retries with the digit
		// removed, for example AD_ID_MHWSWAPVIEWACTIVITY_MORE3 falls back to
		// AD_ID_MHWSWAPVIEWACTIVITY_MORE. Anything else uses the interstitial_ad_id resource, as
		// does an empty value.
		try {
			JSONObject AD_IDS = config.getJSONObject("AD_IDS", null);
			main_ad_id = AD_IDS.getString(name);
			Log.d("LoadFullScreenAdIf", "From AD_IDS->  " + name + " = '" + main_ad_id + "'");
		}catch (Exception e) {
			if(name.matches("AD_ID_MHWMSGSWAPVIEWACTIVITY_MORE[0-9]"))
				return GetAdId("AD_ID_MHWMSGSWAPVIEWACTIVITY_MORE");
			if(name.matches("AD_ID_MHWSWAPVIEWACTIVITY_MORE[0-9]"))
				return GetAdId("AD_ID_MHWSWAPVIEWACTIVITY_MORE");
			main_ad_id = getString(R.string.interstitial_ad_id);
		}
		if(main_ad_id == null || main_ad_id.isEmpty())
			main_ad_id = getString(R.string.interstitial_ad_id);

		if(main_ad_id.equals(getString(R.string.interstitial_ad_id))) {
			if (is_user_admin_ || true)
				Log.d("LoadFullScreenAdIf", "Error getting AD_IDS->  " + name + " = " + main_ad_id + "  Using default ID");
		}
		return main_ad_id;
	}

	public String GetFBAdId(String name){
		String ad_id;
		// FB_AD_IDS[name] is an array whose element 0 is the placement id and element 1 is the
		// count read by GetFBAdCount. A missing or empty id falls back to the default native id,
		// and admins see an error dialog.
		try {
			JSONObject AD_IDS = config.getJSONObject("FB_AD_IDS", null);
			JSONArray array = AD_IDS.getJSONArray(name);
			ad_id = array.getString(0);
			Log.d("LoadFullScreenFBAdIf", "From FB_AD_IDS->  " + name + " = '" + ad_id + "'");
		}catch (Exception e) {
			ad_id = getString(R.string.fb_default_native_ad_id);
		}
		if(ad_id == null || ad_id.isEmpty()) {
			ad_id = getString(R.string.fb_default_native_ad_id);
			if(is_user_admin_)
				tryShowError("Error: Config 'FB_AD_IDS' does not have id for '"+name+"'");
			Log.d("LoadFullScreenAdIf", "Error getting FB_AD_IDS->  " + name + " = " + ad_id + "  Using default FB ID");
		}
		return ad_id;
	}

	public int GetFBAdCount(String name){
		int ad_count = 0;
		// Returns element 1 of the FB_AD_IDS entry, or 0 when absent.
		try {
			JSONObject AD_IDS = config.getJSONObject("FB_AD_IDS", null);
			JSONArray array = AD_IDS.getJSONArray(name);
			ad_count = array.getInt(1);
			Log.d("LoadFullScreenFBAdIf", "From FB_AD_IDS->  " + name + " = '" + ad_count + "'");
		}catch (Exception e) {}
		return ad_count;
	}

	private void reloadNewInterstitial(com.google.android.gms.ads.InterstitialAd interstitialAd, String name){
		// A retry is requested only when the ad is idle. Names ending in the numbered MORE suffix
		// are never retried.
		if (!interstitialAd.isLoaded() && !interstitialAd.isLoading() ){
			if(name.matches("AD_ID_MHWMSGSWAPVIEWACTIVITY_MORE[0-9]") || name.matches("AD_ID_MHWSWAPVIEWACTIVITY_MORE[0-9]"))
				return;
			else
				requestInterstital(interstitialAd);
		}
	}

	private void requestInterstital(com.google.android.gms.ads.InterstitialAd interstitialAd){
		com.google.android.gms.ads.AdRequest.Builder interstitial_ad_request = new com.google.android.gms.ads.AdRequest.Builder();
		// Admin devices request test ads, using the same MD5 device hash as in onCreate.
		if(is_user_admin_) {
			String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			android_id = md5(android_id).toUpperCase();
			interstitial_ad_request.addTestDevice(android_id);
		}

		com.google.android.gms.ads.AdRequest ad_request = interstitial_ad_request.build();
		interstitialAd.loadAd(ad_request);
	}

	private void LoadSAInterstitalAd(final String name) {
		try {
			// Only logs the request on the UI thread after a 1 second delay
			final Runnable setImageRunnable = new Runnable() {
				@Override
				public void run() {
					Log.d("LoadFullscreenAd", "From StartApp after 1sec delay: " + name);
				}
			};
			final Timer timer = new Timer();
			TimerTask delayed_task = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(setImageRunnable);
					// the timer's thread ends with its only task
					timer.cancel();
				}
			};
			timer.schedule(delayed_task, 1000);
		} catch (Exception e) {}
	}

	private void ShowAdApologize(Boolean appologize){
		// Shows an apology toast after an interstitial closes, only when SHOW_AD_APOLOGIZE is on.
		// The count is raised before the comparison, so only the first four closes show it, since
		// counts 1 to 4 are below 5. resetSettings sets the count back to 0.
		Boolean show_ad_appologize = Boolean.valueOf(config.getBoolean("SHOW_AD_APOLOGIZE", false));
		if(!show_ad_appologize)
			return;
		try {
			final String KEY_AD_APOLOIZE_COUNT = "AdApologizeCount";
			SharedPreferences prefs = getSharedPreferences("ad", 0);
			int ad_apologize_count = prefs.getInt(KEY_AD_APOLOIZE_COUNT, 0);
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(KEY_AD_APOLOIZE_COUNT, ++ad_apologize_count);
				editor.apply();
			}
			int max_ad_apologize_count = 5;
			if(ad_apologize_count < max_ad_apologize_count)
				showToast("We apologize for showing Ads. It help us pay our server costs.");
		}catch (Exception e){}
	}

	public boolean autoUpdateHotCount() {
		try{
			// Reads the unread count saved under NOTIFICATIONS_UNREAD_COUNT and returns whether
			// the badge text changed.
			int hot_count = getSharedPreferences("Main", 0).getInt("NOTIFICATIONS_UNREAD_COUNT", 0);
			Log.i("BASE_ACRIVITY1", "reading NOTIFICATIONS_UNREAD_COUNT: "+hot_count);
			return updateHotCount(hot_count);
		}catch (Exception e){ return false; }
	}

	public boolean updateHotCount(int new_hot_count) {
		// A count of 0 hides the badge and returns false. Otherwise the badge shows the number,
		// and the method returns true only if the previous text was a different number; unparsable
		// text counts as 0.
		if (ui_hot == null) return false;
		if (new_hot_count == 0) {
			ui_hot.setVisibility(View.INVISIBLE);
			return false;
		} else {
			ui_hot.setVisibility(View.VISIBLE);
		}
		int old_hot_count = 0;
		try {
			old_hot_count = Integer.parseInt(ui_hot.getText().toString());
		}catch (Exception ee){}
		ui_hot.setText(Integer.toString(new_hot_count));
		return (old_hot_count != new_hot_count);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);

		// The hotlist item uses a custom action view, so clicks are wired on the view itself
		// rather than through onOptionsItemSelected.
		View view = menu.findItem(R.id.menu_hotlist).getActionView();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startNotificationsActivity(null);
			}
		});
		ui_hot = (TextView) view.findViewById(R.id.hotlist_hot);

		autoUpdateHotCount();
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			MenuItem item = menu.findItem(R.id.item_msg);
			// item_msg is always hidden. Its show-as-action setting matters only if a subclass
			// makes it visible again.
			item.setVisible(false);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}catch (Exception e){
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The cache items return true to mark the event handled. Messages, like unknown ids,
		// returns false.
		if (id == R.id.item_clear_memory_cache) {
			imageLoader.clearMemoryCache();
			return true;
		}
		if (id == R.id.item_clear_disc_cache) {
			imageLoader.clearDiskCache();
			return true;
		}
		if (id == R.id.item_msg) {
			startMessagesActivity(null);
		}
		return false;
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		if ( id == R.id.di_item_home ) {

		} else if ( id == R.id.di_item_my_profile ) {
			// Auto-created users are sent to the login dialog instead of a profile. A real user's
			// profile opens with the id "SELF".
			if (IsAutoCreatedUser()) {
				initParseUserAndInstallation.ShowLoginDialogBox(false);
			} else {
				Intent profile_intent = new Intent(this, UserProfileActivity.class);
				profile_intent.putExtra("PROFILE_USER_ID", "SELF");
				startActivityWithInternet(profile_intent, true);
			}

		} else if ( id == R.id.di_item_live_feed ) {
			startMessagesActivity(null);

		} else if ( id == R.id.di_item_post ) {
			startActivityWithInternet(new Intent(this, SellProductActivity.class).putExtra("MESSAGE", ""), true);

		} else if ( id == R.id.di_item_comments ) {
			startCommentsActivity(null);

		} else if ( id == R.id.di_item_adminpage ) {
			startAdminActivity(null);

		} else if ( id == R.id.di_item_clean_cache ) {
			clearDiscCache();

		} else if ( id == R.id.di_item_fb ) {
			if (!isNetworkAvailable(this)) {
				tryShowError("Check your Internet Connection!");
			} else {
				GetMsgInfoFromMsgBox(null);
			}
		} else if ( id == R.id.di_item_users ) {
			startPeopleActivity();

		} else if ( id == R.id.di_item_settings ) {
			startSettingsActivity();

		} else if ( id == R.id.di_item_contact_us ) {
			contactUs();

		} else if ( id == R.id.di_item_blog ) {
			LoadAppWebPage();

		} else if ( id == R.id.di_item_catalogue ) {

		} else if ( id == R.id.di_item_logout ) {
			initParseUserAndInstallation.ShowLoginDialogBox(true);
		}

		// The drawer closes after every selection, handled or not.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	public void startPeopleActivity() {
		Intent intent = new Intent(this, UserListActivity.class);
		startActivityWithInternet(intent, true);
	}

	public void startPeopleActivity(View view) {
		Intent intent = new Intent(this, UserListActivity.class);
		intent.putExtra("USER_TYPE", "NEW_USERS");
		startActivityWithInternet(intent, true);
	}

	public void startCommentsActivity(View view) {
		Intent intent = new Intent(this, MHWCommentsActivity.class);
		intent.putExtra("ALL_COMMENTS", true);
		startActivityWithInternet(intent, true);
	}

	public void startNotificationsActivity(View view) {
		Intent intent = new Intent(this, NotificationsActivity.class);
		// SINGLE_TOP reuses the notifications screen when it is already on top instead of stacking
		// another.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityWithInternet(intent, true);
	}

	private void startAdminActivity(View view) {
		Intent intent = new Intent(this, AdminActivity.class);
		intent.putExtra("ALL_COMMENTS", true);
		startActivityWithInternet(intent, true);
	}

	private void startSettingsActivity() {
		startActivity(new Intent(this, MHWSettingsActivity.class));
	}

	public void StartFullscreenImageActivity(String img_url, String profile_username, String profile_image_url_resource){
		Intent fullscreen_intent = new Intent(this, MHWFullscreenImageViewActivity.class);
		fullscreen_intent.putExtra("com.generic.library.photowebviewer.IMAGE", img_url);
		fullscreen_intent.putExtra("IMAGE_RESOURCE", profile_image_url_resource);
		fullscreen_intent.putExtra("FROM_PROFILE", profile_username);
		startActivity(fullscreen_intent);
	}

	public void startActivityWithInternet(Intent intent, boolean with_net){
		startActivity(intent);
	}

    public void startWebviewActivityForGoogleImageSearch(Activity activity, String imageUrl, String localPath){
        try{
            // A file-share image with a local copy is skipped. Otherwise the image-search URL
            // loads in place when the current screen is the web view, or opens a new web view
            // screen.
            if(imageUrl != null){
                if(imageUrl.contains("file.core.windows.net") && localPath!= null && localPath.startsWith("/")){
                    // file-share images with a local copy are not searched
                }else {
                    if(activity.getClass().getCanonicalName().contains("MHWWebViewActivity"))
                        ((MHWWebViewActivity) activity).webView.loadUrl("http://images.google.com/searchbyimage?image_url="+imageUrl);
                    else
                        LoadUrlWithInternalWebview(activity, "http://images.google.com/searchbyimage?image_url="+imageUrl);
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Three routes. The web view screen loads the URL itself. A non-network URL starting with
     * "intent" is parsed into an Intent, while other non-network URLs, such as "tel:123", open
     * through ACTION_VIEW. An http or https URL opens the internal web view screen. Any failure,
     * including an unresolved intent, shows only as an admin debug message.
     */
    public void LoadUrlWithInternalWebview(Activity activity, String urlIdent) {
        if(urlIdent != null) {
            try {
                Log.e("TO_WEBVIEW", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                Log.e("TO_WEBVIEW", urlIdent);

                if(activity. getClass().getCanonicalName().contains("MHWWebViewActivity")){
                    ((MHWWebViewActivity) activity).webView.loadUrl(urlIdent);
                }else if (!URLUtil.isNetworkUrl(urlIdent)) {
                    Intent intent = Intent.parseUri(urlIdent, 0);
                    if(urlIdent.startsWith("intent"))
                        startActivity(intent);
                    else
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlIdent)));
                } else {
                    Intent myIntent = new Intent(activity, MHWWebViewActivity.class);
                    myIntent.putExtra("LOAD_TYPE", "URL");
                    myIntent.putExtra("LOAD", urlIdent);
                    startActivityWithInternet(myIntent, false);
                }
            } catch (Exception e) {
                tryShowDebug("LoadUrlWithInternalWebview: "+e.getMessage());
            }
        }
    }

    private void LoadAppWebPage() {
        String url = "";
        try {
            config.getString("APP_WEBPAGE_MENU", "");
            // An empty APP_WEBPAGE is passed on, and LoadUrlWithInternalWebview then fails quietly
            // on it.
            url = config.getString("APP_WEBPAGE", "");
        } catch (Exception e) {
        }
        LoadUrlWithInternalWebview(this, url);
    }
    /**
     * Fills the gallery tree from the storage's index (one image path a line), kept as
     * <app name>/index.txt until resetSettings deletes it, then opens the first list.
     */
    public void StartFirstListView(final boolean forceReset){
        final File dir = new File(Constants.STORAGE_ROOT + "/" + GetAppName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File index = new File(dir, Constants.INDEX_FILE);
                    if (forceReset || !index.isFile()) {
                        dir.mkdirs();
                        File index_new = new File(dir, "index_new.txt");
                        // The index is downloaded into index_new.txt and renamed only after the
                        // copy completes, so an interrupted download never replaces a good index.
                        java.io.InputStream in = new java.net.URL(com.generic.library.Helper.BuyableUtil.DropboxToAzureLink("/" + Constants.INDEX_FILE)).openStream();
                        FileOutputStream out = new FileOutputStream(index_new);
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                        out.close();
                        in.close();
                        index_new.renameTo(index);
                    }
                    java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader(index));
                    // The tree is cleared and refilled on this background thread. The UI thread
                    // gets the reference only afterwards, in the runnable below.
                    Constants.DIR_TREE.clear();
                    for (String path; (path = reader.readLine()) != null; ) {
                        // A folder's list holds its own images and the first image of each sub-folder,
                        // keyed by the lowercased folder path.
                        boolean new_dir = !path.trim().isEmpty();
                        // For example, "/g/a/b/x.jpg" adds x.jpg to "/g/a/b", then, while each
                        // folder is new, to "/g/a" and "/g". The walk stops after the first folder
                        // that already existed, which still gets the path, and it never keys the
                        // root "/" itself.
                        for (File d = new File(path.trim()).getParentFile(); new_dir && d != null && d.getParent() != null; d = d.getParentFile()) {
                            List<String> files = Constants.DIR_TREE.get(d.getPath().toLowerCase());
                            new_dir = files == null;
                            if (new_dir) Constants.DIR_TREE.put(d.getPath().toLowerCase(), files = new ArrayList<String>());
                            files.add(path.trim());
                        }
                    }
                    reader.close();
                } catch (Exception e) {
                    Log.e("GALLERY", "Index not loaded: " + e.getMessage());
                }
                // Runs even when loading failed, so a partial or empty tree still reaches
                // StartFirstListView_.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fileTreeMap = Constants.DIR_TREE;
                        StartFirstListView_(forceReset);
                    }
                });
            }
        }).start();
    }
    private void StartFirstListView_(boolean forceReset){
        List<String> listImgs = null;
        if(AbstractLevel1Activity.fileTreeMap != null) {
            if (AbstractLevel1Activity.fileTreeMap != null && AbstractLevel1Activity.fileTreeMap.size() > 0) {
                // fileTreeMap is a TreeMap, so the first entry is the lowest lowercased path,
                // which is usually the top gallery folder.
                Iterator<Map.Entry<String, List<String>>> entries = AbstractLevel1Activity.fileTreeMap.entrySet().iterator();
                if (entries.hasNext()) {
                    listImgs = entries.next().getValue();
                }
            }

            if (listImgs != null && listImgs.size() > 0) {
                Constants.IMAGES = listImgs.toArray(new String[listImgs.size()]);
                ShowImageListClick(Constants.IMAGES,forceReset);
            }
        }
    }
    private void ShowImageListClick(String images[],boolean forceReset) {
        String listTitle = getString(R.string.GALLERY);

        // An empty list or an empty first path shows a retry toast instead of opening the list
        // screen.
        if(images != null && images.length > 0 && !images[0].equals(""))  {
            Intent intent = new Intent(this, MHWListViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("com.generic.library.photowebviewer.GALLERY", listTitle);
            intent.putExtra("com.generic.library.photowebviewer.IMAGES", images);
            startActivity(intent);
        }else{
            showToast("No products info found. Retry after some time.");
        }

    }

    private void contactUs(){
        String user = null;
        try {
            // When CONTACT_US_USER names a user, that profile opens. Otherwise an email chooser
            // opens, addressed to the email_id resource.
            user = config.getString("CONTACT_US_USER", null);
        } catch (Exception e) {

        }
        if(user != null && !user.isEmpty() ){
            Intent myIntent = new Intent(this, UserProfileActivity.class);
            myIntent.putExtra("PROFILE_USER_ID", user);
            startActivityWithInternet(myIntent, true);
        }else {
            String email = getString(R.string.email_id) ;

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name) + ": <edit your subject line>");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Dear Sir, \n\t");

            PackageManager pm = this.getPackageManager();
            try {
                // Uses the mail package named here only when its label matches. Otherwise the
                // chooser offers every app that handles message/rfc822.
                PackageInfo pi = pm.getPackageInfo("com.google.android.gm", PackageManager.GET_META_DATA);
                String app_label = String.valueOf(pi.applicationInfo.loadLabel(getPackageManager()));
                if (app_label.toLowerCase().equals("gmail")) {
                    emailIntent.setPackage("com.google.android.gm");
                }
            } catch (Exception e) {
                // gmail is not installed, the chooser offers the other mail apps
            }

            try {
                showToast("Sending e-mail to '" + email+"'");
                startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), INTENT_EMAIL);
            } catch (ActivityNotFoundException ex) {
            }
        }
    }


    public void clearDiscCache(View view) {
        clearDiscCache();
    }

    public void clearDiscCache() {
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
        showToast("Cached images are deleted");
    }

    public void resetSettings(View view) {
        try {

            // Turns the rate prompt back on and sets the ad apology count to 0. Deleting both
            // index files forces StartFirstListView to download a fresh index next time.
            SharedPreferences.Editor prefs = getSharedPreferences("apprater", Context.MODE_PRIVATE).edit();
            if (prefs != null) {
                prefs.putBoolean("dontshowagain", false);
                prefs.apply();
            }
        } catch (Exception e) {
        }
        try {
            SharedPreferences.Editor prefs = getSharedPreferences("ad", Context.MODE_PRIVATE).edit();
            if (prefs != null) {
                prefs.putInt("AdApologizeCount", 0);
                prefs.apply();
            }
        } catch (Exception e1) {
        }
        try {
            File f = new File(Constants.STORAGE_ROOT + "/" + GetAppName(), "index.txt");
            File ff = new File(Constants.STORAGE_ROOT + "/" + GetAppName(), "index_new.txt");
            f.delete();
            ff.delete();
        } catch (Exception e) {

        }
    }

    public String GetAppName() {
        String appName;
        PackageManager appPackageManager = getApplicationContext().getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = appPackageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            appInfo = null;
        }
        // Returns "Unknown" when the package cannot be found.
        appName = (String) (appInfo != null ? appPackageManager.getApplicationLabel(appInfo) : "Unknown");
        return appName;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        if(ctx == null)return false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Requires an active network that is both available and connected. A null context or
            // any failure returns false.
            return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
        } catch (Exception e) {
             return false;
        }
    }


    public void HideKeyboard() {
        View view = this.getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token, so the soft keyboard is toggled instead.
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 1);
        }
    }

    public void ShowKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }
    public void showToastD(String msg){
        // Shows only for admins, as a debug aid.
        if(is_user_admin_)showToast(msg);
    }
    public void showToast(String msg) {
        showToast(msg, Gravity.BOTTOM);
    }

    private void showToast(String msg, int gravity) {
        // Uses a Snackbar with a HIDE action at the requested gravity when the content view
        // exists, and a long Toast otherwise. The keyboard is hidden first so it does not cover
        // the Snackbar.
        View parentLayout = findViewById(android.R.id.content);
        if (parentLayout == null) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else {
            HideKeyboard();
            // The gravity is applied by casting the Snackbar's layout params to FrameLayout
            // params, so the cast only works when the content parent is a FrameLayout. Any failure
            // propagates to the caller.
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG)
                    .setAction("HIDE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view.setVisibility(View.GONE);
                        }
                    });
            View snackbarView = snackbar.getView();
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
            frameLayoutParams.gravity = gravity;
            snackbarView.setLayoutParams(frameLayoutParams);
            snackbar.show();
        }
    }

    public void tryShowDebug(String msg) {
        if (is_user_admin_) {
            tryShowMsg("DEBUG: " + msg);
        }
    }

    public void tryShowError(String msg) {
        try {
            new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Oops...")
                    .setContentText(msg)
                    .show();
        } catch (Exception e) {

        }

    }

    public void tryShowErrorFinish(String title, String msg) {
        tryShowErrorForcedFinish(title, msg, false);
    }

    /**
     * The error dialog closes this screen from both Back and dismiss, unless the screen is an
     * AbstractHomeActivity. For any other class the cast throws, the catch leaves the variable
     * null and finish() runs.
     */
    public void tryShowErrorForcedFinish(String title, String msg, boolean isAdditioan) {
        try {
            cn.pedant.SweetAlert.SweetAlertDialog alert = new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(title)
                    .setContentText(msg)
                    .setConfirmText("Back");

            alert.setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                    try {
                        sweetAlertDialog.cancel();
                    } catch (Exception e) {

                    }
                    AbstractHomeActivity activityHome = null;
                    try {
                        activityHome = (AbstractHomeActivity) AbstractLevel1Activity.this;
                    } catch (Exception e) {
                    }
                    if (activityHome == null) {
                        finish();
                    }
                }
            });
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    AbstractHomeActivity activityHome = null;
                    try {
                        activityHome = (AbstractHomeActivity) AbstractLevel1Activity.this;
                    } catch (Exception e) {
                    }
                    if (activityHome == null) {
                        finish();
                    }
                }
            });

            alert.show();
        } catch (Exception e) {
        }
    }

    public void tryShowError(String title, String msg) {
        try {
            new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(title)
                    .setContentText(msg)
                    .show();
        } catch (Exception e) {

        }

    }

    public void tryShowMsg(String msg) {
        try {
            new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText("Awesome!")
                    .setContentText(msg)
                    .show();
        } catch (Exception e) {

        }

    }

    public void tryShowMsg(String title, String msg) {
        try {
            new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText(title)
                    .setContentText(msg)
                    .show();
        } catch (Exception e) {

        }

    }

    public cn.pedant.SweetAlert.SweetAlertDialog showError(String msg) {
        // These return the dialog without showing it, so the caller must call show().
        return new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Oops...")
                .setContentText(msg);
    }

    public cn.pedant.SweetAlert.SweetAlertDialog showError(String title, String msg) {
        return new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(msg);
    }

    public cn.pedant.SweetAlert.SweetAlertDialog showMsg(String msg) {
        return new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Awesome!")
                .setContentText(msg);
    }

    public cn.pedant.SweetAlert.SweetAlertDialog showMsg(String title, String msg) {
        return new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(title)
                .setContentText(msg);
    }
    public static void dLog(String msg){
        // Appends only in debug builds and only once mText has been set; otherwise the call does
        // nothing.
        if (Constants.DEBUG) {
            if (mText!= null) {
                mText.append(msg+"\n");
            }
        }
    }

    public void showAboutAppMsg() {
        RecordGoogleAnalytics("App Interaction", "Read Cause Details");
        // An empty ABOUT_THE_APP value falls back to the about_app resource, as does a missing
        // one.
        String html = config.getString("ABOUT_THE_APP", getString(R.string.about_app));
        if (html.isEmpty())
            html = getString(R.string.about_app);

        Log.e("AAYA", "33");
        ShareMsgDialog(html);
    }
    public void StartFirstActivityAfterHome() {

        // HOME_BUTTON_CLICK_ACTION is compared without case. SHOW_GALLERY opens the gallery,
        // SHOW_PEOPLE (the default) the user list and SHOW_POSTS the feed. Any other value does
        // nothing.
        String SHOW_ACTION= "SHOW_PEOPLE";

        if(AbstractLevel1Activity.config != null) {
            SHOW_ACTION = config.getString("HOME_BUTTON_CLICK_ACTION", "SHOW_PEOPLE");
        }


        if(SHOW_ACTION.toUpperCase().equals("SHOW_GALLERY")) {
            StartFirstListView(false);
        }else if(SHOW_ACTION.toUpperCase().equals("SHOW_PEOPLE")) {
            startPeopleActivity();
        }else if(SHOW_ACTION.toUpperCase().equals("SHOW_POSTS")) {
            startMessagesActivity(null);
        }


    }
    public void ShareMsgDialog(String html) {
        Log.d("_TRACE_", "========== AbstractHomeActivity.ShareMsgDialog");
        try {
            // Reuses the published-post layout with everything but the text hidden, so HTML links
            // in the message are clickable. "Earn Coins" starts the referral share. Dismissing can
            // open the home action when ON_DIALOG_DISMISS_OPEN_DEFAULT_ACTIVITY is set.
            final String htmlmsg = html.replaceAll(System.getProperty("line.separator"), "<br>");
            final AlertDialog.Builder alertD = new AlertDialog.Builder(this);

            alertD.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            LayoutInflater inflater = this.getLayoutInflater();
            View dialog_view = inflater.inflate(R.layout.dyn_published_post, null);
            ((LinearLayout) dialog_view.findViewById(R.id.user_info_layout)).setVisibility(View.GONE);
            ((LinearLayout) dialog_view.findViewById(R.id.share_comment_layout)).setVisibility(View.GONE);
            dialog_view.findViewById(R.id.image_relative_layout).setVisibility(View.GONE);
            dialog_view.findViewById(R.id.native_ad_media).setVisibility(View.GONE);
            dialog_view.findViewById(R.id.comment_button_div).setVisibility(View.GONE);
            dialog_view.findViewById(R.id.like_button_div).setVisibility(View.GONE);
            dialog_view.findViewById(R.id.admin_div).setVisibility(View.GONE);
            dialog_view.findViewById(R.id.delete_msg_button).setVisibility(View.GONE);
            dialog_view.findViewById(R.id.plus_ten).setVisibility(View.GONE);

            TextView post_text_view = (TextView) dialog_view.findViewById(R.id.post_text_view);

            post_text_view.setText(Html.fromHtml(htmlmsg));
            post_text_view.setMovementMethod(new ScrollingMovementMethod());
            // The second movement method replaces the first, so the text view handles link taps.
            post_text_view.setMovementMethod(LinkMovementMethod.getInstance());

            alertD.setPositiveButton("Earn Coins",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ShareReferral();
                        }
                    });

            android.app.AlertDialog ad = alertD.create();
            ad.setView(dialog_view);

            ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if(
                            AbstractLevel1Activity.config.getBoolean("ON_DIALOG_DISMISS_OPEN_DEFAULT_ACTIVITY", false)
                            ){
                        StartFirstActivityAfterHome();

                    }
                }
            });

            ad.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String FirstLetterToUpperCase(String text) {
        // Removes a leading number and space, and " <digits>+" groups, then upper-cases the first
        // character and every character after a space, slash, hyphen or opening bracket. For
        // example, "12 red silk-saree" becomes "Red Silk-Saree". The first pattern also removes a
        // single leading space.
        text = text.replaceAll("^[0-9]* ", "").replaceAll(" [0-9]*\\+", "");
        int flag = 0;
        StringBuilder sb = new StringBuilder(text.length());
        try {
            for (int i = 0, c = text.length(); i < c; i++) {
                char ch = text.charAt(i);
                if (ch == ' ' || ch == '/' || ch == '-' || ch == '(' || ch == '[') {
                    flag = i + 1;
                }
                if (flag == i) {
                    sb.append(Character.toUpperCase(ch));
                } else {
                    sb.append(ch);
                }
            }
            text = sb.toString();
        } catch (Exception e) {

        }
        return text;
    }

    public void SubscribeNotifications() {

        if (!isNetworkAvailable(this)) return;
        // Subscribes this installation to the Updates push channel, and only when online.
        ParsePush.subscribeInBackground("Updates");
    }


    public void UploadParseFile(String downloadFileLocalPath, OnUploadFile on_file_upload) {

        // A null or empty path returns without calling on_file_upload. A missing MIME type leaves
        // isImage true, so the decode result decides. A non-image such as "video/mp4", or a file
        // that cannot be decoded, reports "Unsupported media type!".
        if(downloadFileLocalPath != null && !downloadFileLocalPath.isEmpty()) {

            boolean isImage = true;
            String mimeType = null;
            try {
                mimeType = PostUtils.getMimeType(downloadFileLocalPath);
                if (mimeType.contains("image"))
                    isImage = true;
                else
                    isImage = false;
            } catch (Exception e) {

            }

            BitmapFactory.Options bmOptionsBig = new BitmapFactory.Options();
            Bitmap myMiniBitmap = BitmapFactory.decodeFile(downloadFileLocalPath, bmOptionsBig);
            if (isImage && myMiniBitmap != null) {
                UploadParseFileBitmap(myMiniBitmap, on_file_upload, true);
            } else {
                on_file_upload.Done("Unsupported media type!", null);
            }
        }
    }

    public void UploadParseFileBitmap(final Bitmap bitmap, final OnUploadFile on_file_upload, boolean compress) {

        // Compress image to lower quality scale 1 - 100
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // With compress on, images wider than UPLOAD_IMAGE_WIDTH (720) are scaled down
        // proportionally and saved at UPLOAD_IMAGE_QUALITY (20). For example, 1440x1080 becomes
        // 720x540 because the ratio is 0.5. Narrower images keep their size. Without compress,
        // quality 100 is used at the original size.
        if (compress) {

            int UPLOAD_IMAGE_WIDTH = config.getInt("UPLOAD_IMAGE_WIDTH", 720);
            int UPLOAD_IMAGE_QUALITY = config.getInt("UPLOAD_IMAGE_QUALITY", 20);

            float width = UPLOAD_IMAGE_WIDTH;
            float oldwidth = bitmap.getWidth();
            float widthRatio = width / oldwidth;

            if (oldwidth <= width) widthRatio = 1;

            Bitmap matrixBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * widthRatio), (int) (bitmap.getHeight() * widthRatio), false);
            matrixBitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_IMAGE_QUALITY, stream);

        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        }
        UploadParseFileByteStream(stream, on_file_upload);
    }

    private void UploadParseFileByteStream(final ByteArrayOutputStream stream, final OnUploadFile on_file_upload) {
        // Create the ParseFile
        final byte[] image = stream.toByteArray();

        ParseUser myUser = ParseUser.getCurrentUser();
        // The file name uses the current username, so a null current user makes this throw before
        // any upload starts. The file is stored as the latest upload before it is saved.
        final ParseFile file = new ParseFile("POST_" + myUser.getUsername() + ".jpeg", image);
        this.latest_post_parse_file = file;
        // Upload the image into Parse Cloud
        file.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                if (e == null) {
                    // ParseFile saved successfully.
                    on_file_upload.Done(null, file.getUrl());
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                } else {
                    // The save was unsuccessful.
                    String error_msg = "Failed to upload: " + e.getMessage();
                    on_file_upload.Done(error_msg, null);
                }
            }
        }, new ProgressCallback() {
            public void done(Integer percentDone) {
            }
        });
    }

    public void startMessagesActivity(View view) {
        // Opens the feed with no post on top and the grid size taken from settings.
        BringGivenNotificationOnTop(null, null,false,  -1);
    }
    public void BringGivenNotificationOnTop(final String objectId, String USER_FILTER, boolean FORCE_RESET, int use_grid){
        BringGivenNotificationOnTopSearch(objectId, USER_FILTER, null, FORCE_RESET, use_grid);
    }
    public void BringGivenNotificationOnTopSearch(final String objectId, String USER_FILTER, String SEARCH_FILTER, boolean FORCE_RESET, int use_grid) {
        // topObjID is static, keeps its previous value when no id is given, and is visible to the
        // feed screen.
        if(objectId != null && !objectId.isEmpty())topObjID = objectId;
        Log.e("BASE_ACRIVITY1", "BringGivenNotificationOnTop 1(objectId): "+AbstractLevel1Activity.topObjID);

        Intent myIntent = new Intent(this, MHWMsgSwapViewActivity.class);
        if(objectId != null && !objectId.isEmpty())
        myIntent.putExtra("TOPOBJID", objectId);
        if(USER_FILTER != null && !USER_FILTER.isEmpty())
            myIntent.putExtra("USER_FILTER", USER_FILTER);

        // Only a feed without a target post gets a grid size. -1 means the settings spinner
        // position plus one, for example position 0 gives "1". A positive value is used as it is,
        // and 0 sends none.
        if(objectId == null) {
            if(use_grid == -1)
                myIntent.putExtra("USE_GRID", (MHWSettingsActivity.NT_SPINNER_POSITION_INT+1)+"");
            else if (use_grid > 0) {
                myIntent.putExtra("USE_GRID", (use_grid)+"");
            }
        }

        if(FORCE_RESET == true)
            myIntent.putExtra("FORCE_RESET", true);
        startActivity(myIntent);

        Log.e("BASE_ACRIVITY1", "BringGivenNotificationOnTop 2(objectId): "+AbstractLevel1Activity.topObjID);
    }


    public void NewPost(HashMap<String, String> extraColumns, Boolean isPublishToServer, GetCallback<ParseObject> post_callback) {
        // The objectId "-should-never-match-" finds no row, so setRatingOnParse creates a new
        // Posts_v1 row with the given columns and ShareCount 1. only_one_vote is irrelevant
        // because no existing row is checked.
        setRatingOnParse(post_callback, "Posts_v1", "objectId", "-should-never-match-", extraColumns, "ShareCount", 1, false, isPublishToServer, true);
    }

    public void IncrPostShareCount(String objectId, int byAmount, boolean showToast, boolean isPublishToServer, boolean throwExceptions) {
        // The throwExceptions argument is passed on as only_one_vote, so true limits each user to
        // one count per post.
        setRatingOnParse(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {

                try{
                    if (e == null) {
                        if(showToast)showToast("ShareCount "+parseObject.getNumber("ShareCount"));
                    }
                }catch (Exception ex){}
            }
        }, "Posts_v1", "objectId", objectId, null, "ShareCount", byAmount, showToast, isPublishToServer, throwExceptions);
    }

    /**
     * Finds the first row where select_column_name equals select_cell_value. If there is none, it
     * creates one with the extra columns and applies the increment. If there is one and
     * only_one_vote is set, the row's "<column>Users" relation is checked for the current username
     * and a repeat voter is refused. Nothing happens offline, and then the callback is never
     * called.
     */
    public void setRatingOnParse(final com.parse.GetCallback<ParseObject> callback, final String tableName, final String select_column_name, final String select_cell_value, final HashMap<String, String> setTheseColumnsMap, final String incr_this_column, final int incr_by, final Boolean show_toasts, final Boolean show_wait_glass, final boolean only_one_vote) {
        if (!isNetworkAvailable(this)) {
            return;
        }

        try {
            if (show_wait_glass) ShowBusy("Please wait....");
            ParseQuery<ParseObject> query = ParseQuery.getQuery(tableName);
            query.whereEqualTo(select_column_name, select_cell_value);
            SetQueryCachePolocy(query);

            query.getFirstInBackground(new com.parse.GetCallback<ParseObject>() {
                @Override
                public void done(final ParseObject masterItem, ParseException e) {
                    try {
                        if (show_wait_glass) HideBusy();
                        // no matching row: a new one is created below
                        if (e != null && e.getCode() != ParseException.OBJECT_NOT_FOUND) {
                            Log.w("setRatingOnParse", "Error Code: " + e.getCode());
                            return;
                        }
                        if (masterItem == null) {
                            Log.d("setRatingOnParse", "Creating new entry in Table: " + tableName);
                            ParseObject _masterItem = new ParseObject(tableName);
                            // objectId cannot be set by the client, so it is copied into the new
                            // row only for other columns.
                            if (!"objectId".equals(select_column_name))
                                _masterItem.put(select_column_name, select_cell_value);
                            if (setTheseColumnsMap != null) {
                                for (Map.Entry<String, String> entry : setTheseColumnsMap.entrySet()) {
                                    _masterItem.put(entry.getKey(), entry.getValue());
                                }
                            }
                            UpdateLikeCount(callback, _masterItem, incr_this_column, incr_by, show_toasts);
                        } else {
                            Log.d("setRatingOnParse", "Item Popularity row: Update existing");
                            ParseQuery<ParseObject> _query = masterItem.getRelation(incr_this_column + "Users").getQuery();
                            _query.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());
                            _query.getFirstInBackground(new com.parse.GetCallback<ParseObject>() {
                                @Override
                                public void done(ParseObject parseObject, ParseException e) {
                                    if (only_one_vote && parseObject != null) {
                                        Log.d("setRatingOnParse", "You have already voted for this item!");
                                        if (show_toasts)
                                            showToast("You have already voted for this item!");
                                    } else {
                                        Log.d("setRatingOnParse", "Update new user rating==========");
                                        UpdateLikeCount(callback, masterItem, incr_this_column, incr_by, show_toasts);
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void SetQueryCachePolocy(ParseQuery query) {
        // The activity version can show an offline toast. The static version passes a null
        // activity, for which isNetworkAvailable returns false, so it always gets
        // CACHE_ELSE_NETWORK without a toast.
        SetQueryCachePolocy(query, this);
    }
    public static void SetQueryCachePolocyStatic(ParseQuery query) {
        SetQueryCachePolocy(query, null);
    }

    private static void SetQueryCachePolocy(ParseQuery query, AbstractLevel1Activity activity) {
        try {
            if (config != null && isNetworkAvailable(activity)) {
                String cache_policy = "CACHE_ELSE_NETWORK";
                try {
                    // Maps the CACHE_POLICY config string onto the Parse policy of the same name.
                    // Unknown strings give NETWORK_ELSE_CACHE, as does any failure.
                    cache_policy = config.getString("CACHE_POLICY", "NETWORK_ELSE_CACHE");
                } catch (Exception ex) { }
                if (cache_policy.equals("IGNORE_CACHE")) {
                    query.setCachePolicy(ParseQuery.CachePolicy.IGNORE_CACHE);
                } else if (cache_policy.equals("CACHE_ONLY")) {
                    query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ONLY);
                } else if (cache_policy.equals("NETWORK_ONLY")) {
                    query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
                } else if (cache_policy.equals("CACHE_ELSE_NETWORK")) {
                    query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
                } else if (cache_policy.equals("CACHE_THEN_NETWORK")) {
                    query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
                } else
                    query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
            } else {
                if(activity != null)
                    activity.showToast("Check your Internet connection! App is running on saved information");
                query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
            }
        } catch (Exception ex) {
            query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        }
    }

    public static void ReFollowToSetChennal(final ParseObject current_user_public_info) {
        // Clears the installation's push channels, and only after that save succeeds rebuilds them
        // from the follow list. Without the clear, channels of users no longer followed would
        // remain.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.remove("channels");
        installation.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    ReFollowToSetChennal(current_user_public_info, 0);
                }
            }
        });
    }

    private static void ReFollowToSetChennal(final ParseObject current_user_public_info, final int skip) {
        if (current_user_public_info != null) {
            // Reads one page of the Following relation starting at skip. It adds Updates and one
            // channel per followed user's email, then continues from skip plus the page size. An
            // empty page ends the walk and hides the busy dialog on the top screen. A query error
            // stops the walk without hiding it.
            ParseQuery<ParseObject> relationQuery = current_user_public_info.getRelation("Following").getQuery();
            relationQuery.setSkip(skip);
            SetQueryCachePolocyStatic(relationQuery);

            // Users followed, fetched page by page starting at skip
            relationQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> itemlist, ParseException e) {
                    if (e != null) {
                        return;
                    }
                    int count = 0;
                    Collection<String> new_channels = new ArrayList<>();
                    new_channels.add("Updates");
                    for (ParseObject parseObject : itemlist) {
                        count++;
                        String email = ((ParseUser) parseObject).getEmail();
                        String channel_name = PostUtils.EmailToChannelName(email);
                        new_channels.add(channel_name);
                    }

                    ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                    // addAllUnique keeps Updates from being added twice across pages.
                    installation.addAllUnique("channels", new_channels);
                    final int final_count = count;
                    installation.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            Log.d("ReFollowToSetChennal", "------------- installation.saveInBackground C H A N N E L S  S A V E D -----------------");
                            if (final_count > 0) {
                                ReFollowToSetChennal(current_user_public_info, skip + final_count);
                            } else {
                                activity_on_top_.HideBusy();
                            }
                        }
                    });
                }
            });
        }
    }

    private void UpdateLikeCount(final com.parse.GetCallback<ParseObject> callback, final ParseObject masterItem, String column, int by, Boolean show_toasts) {
        try {
            if (!isNetworkAvailable(this)) {
                return;
            }

            // With an empty column, a positive delta increments Like by 1 and Likes by the delta,
            // and a negative one increments Dislike by 1 and Likes by -1; the relation used is
            // then "Users". Otherwise the named column is incremented by the delta, except that
            // -9999 sets it to 0.
            if (column.isEmpty()) {
                if (by > 0) {
                    masterItem.increment("Like");
                    masterItem.increment("Likes", by);
                    if (show_toasts) showToast("+1");
                } else if (by < 0) {
                    masterItem.increment("Dislike");
                    masterItem.increment("Likes", -1);
                    if (show_toasts) showToast("-1");
                }
            } else {
                // -9999 resets the column instead of incrementing it
                if (by == -9999) {
                    masterItem.put(column, 0);
                } else {
                    masterItem.increment(column, by);
                }
            }

            Log.d("setRatingOnParse", "Saving... entry in background");
            // Adding the current user to "<column>Users" is what lets setRatingOnParse refuse a
            // second vote later.
            masterItem.getRelation(column + "Users").add(ParseUser.getCurrentUser());
            masterItem.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        Log.e("setRatingOnParse", e.getMessage() + "   \ncode: " + e.getCode());
                        e.printStackTrace();
                    } else {
                        Log.d("setRatingOnParse", "Entry saved successfully");
                    }
                    // The callback runs after the save whether or not it failed, receiving the
                    // same error.
                    if (callback != null) callback.done(masterItem, e);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void UserUpdate(final String key) {
        if (!isNetworkAvailable(this)) {
            return;
        }

        // Increments the user's counter named after the share channel, for example WhatsApp.
        // CountAppUsage later sums Chooser and WhatsApp from these counters.
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null) {
            user.increment(key);
            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(final ParseException e) {
                    // Show Rate us dialog if it's not owner's chooser update
                    if (e == null && !key.equals("Chooser")) {
                        try {
                            AppRater.showRateDialog_OwnerDontShowAgain(AbstractLevel1Activity.this);
                        } catch (Exception ex) {
                        }
                    }
                }
            });
        }
    }

    public void RotateFabAfterDelay(final FloatingActionButton fab) {
        try {
            // Starts the rotate animation on the UI thread after a one-second delay.
            final Runnable setImageRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        fab.startAnimation(AnimationUtils.loadAnimation(AbstractLevel1Activity.this, R.anim.anim_rotate));
                    } catch (Exception ex) {
                    }
                }
            };
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(setImageRunnable);
                }
            };
            new Timer().schedule(task, 1000);
        } catch (Exception ex) {
        }
    }

    public int GetDeviceLevelUsageCount() {
        int installation_usage_count = 0;
        // Takes the larger of the installation's usageCount and the AppUsageCount saved in
        // preferences, which defaults to the installation value. For example, installation 4 and
        // preferences 7 give 7.
        try {
            installation_usage_count = ParseInstallation.getCurrentInstallation().getInt("usageCount");
            Log.e("BASE_ACRIVITY1", "from installation installation_usage_count : " + installation_usage_count);
        } catch (Exception ex) {
        }
        int local_AppUsageCount = 0;
        try {
            SharedPreferences settings = getSharedPreferences("Main", MODE_PRIVATE);
            local_AppUsageCount = settings.getInt("AppUsageCount", installation_usage_count);
            Log.e("BASE_ACRIVITY1", "from prefs AppUsageCount installation_usage_count : " + local_AppUsageCount);
        } catch (Exception ex) {
        }
        if (local_AppUsageCount < installation_usage_count)
            local_AppUsageCount = installation_usage_count;
        return local_AppUsageCount;
    }
    public void CountAppUsage() {
        // App Usage Update
        if (!isNetworkAvailable(this)) {
            return;
        }

        try {
            // The server counter is bumped and an invalid session signs the user out. Locally, the
            // device usage count and the Chooser plus WhatsApp share total are stored in the
            // "Main" preferences.
            ParseUser.getCurrentUser().increment("usageCount");
            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    SignOutIfInvalidSession(e);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int local_ShareOutsideCount = 0;
        try {
            local_ShareOutsideCount += ParseUser.getCurrentUser().getInt("Chooser");
            local_ShareOutsideCount += ParseUser.getCurrentUser().getInt("WhatsApp");
        } catch (Exception ex) {
        }
        try {
            SharedPreferences settings = getSharedPreferences("Main", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("AppUsageCount", GetDeviceLevelUsageCount());
                editor.putInt("ShareOutsideCount", local_ShareOutsideCount);
                editor.apply();
            }
        } catch (Exception ex) {
        }
    }

    public static String md5(String in) {
        MessageDigest digest;
        try {
            // Produces lowercase hex with two digits per byte, for example byte 0x0A gives "0a",
            // so an MD5 digest is 32 characters. If MD5 is unavailable, the input comes back
            // unchanged.
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(in.getBytes());
            byte[] bytes = digest.digest();
            int len = bytes.length;
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                String hex = Integer.toHexString(bytes[i] & 0xFF);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return in;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public String GetClipBoardText() {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            // An empty clipboard, or a clip with no text, returns "".
            return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        } catch (Exception ex) {
        }
        return "";
    }

    public boolean isFriendsApp(String packagename) {
        // Uses substring matching, so any package name containing one of these strings counts.
        if (packagename.contains("com.dec.indian.brands"))
            return true;
        if (packagename.contains("com.fashion.and.style.designer.blouses"))
            return true;
        if (packagename.contains("com.example.pics.wall.mehndidesigns"))
            return true;
        if (packagename.contains("com.fashion.and.style.tattoo"))
            return true;
        if (packagename.contains("app.designer.suits"))
            return true;
        return false;
    }

    public String GetUserGroupName(ParseUser userFound) {
        // Returns the creator's display name, replaced by the FBName of the group entry under
        // APP_ACTIONS.GALLERY[GroupId] when one exists. A DP_URL in that entry is written onto the
        // passed user object, which is changed locally and not saved.
        String CreatorName= ImagePagerAdapter.SetCreatorName(null, userFound);
        try {
            String GroupId = userFound.getString("GroupId");
            if (GroupId != null && !GroupId.isEmpty()) {
                JSONObject group_app_info = config.getJSONObject("APP_ACTIONS", null).getJSONObject("GALLERY").getJSONObject(GroupId);
                try {
                    String group_app_name = group_app_info.getString("FBName");
                    if (group_app_name != null && !group_app_name.isEmpty())
                        CreatorName = group_app_name;
                } catch (Exception ex) {
                }
                try {
                    String group_app_dp_url = group_app_info.getString("DP_URL");
                    if (group_app_dp_url == null || group_app_dp_url.isEmpty()) {
                    } else {
                        // found
                        userFound.put("DP_URL", group_app_dp_url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
        }
        return CreatorName;
    }

    public boolean TakeActionIfUserIsGroup(ParseUser userFound) {
        // Runs the ACTIVITY named in APP_ACTIONS.GALLERY[GroupId]. It can open a profile by
        // USER_ID, a feed with the optional filter keys copied as extras, the internal web view,
        // or a browser that prefers the package named below. It returns true when one of these
        // ran. An unknown action or a missing entry shows an error toast and returns false.
        try {
            String GroupId = userFound.getString("GroupId");
            JSONObject UserTaps_config = config.getJSONObject("APP_ACTIONS", null).getJSONObject("GALLERY").getJSONObject(GroupId);
            String action = UserTaps_config.getString("ACTIVITY");
            RecordGoogleAnalytics("App Interaction", action);
            if (action.equals("UserProfileActivity")) {
                String USER_ID = UserTaps_config.getString("USER_ID");
                Intent profileIntent = new Intent(this, UserProfileActivity.class);
                profileIntent.putExtra("PROFILE_USER_ID", USER_ID);
                startActivity(profileIntent);
                return true;
            } else if (action.equals("MHWMsgSwapViewActivity")) {
                Intent feedIntent = new Intent(this, MHWMsgSwapViewActivity.class);
                if (UserTaps_config.has("SEARCH"))
                    feedIntent.putExtra("SEARCH", UserTaps_config.getString("SEARCH"));
                if (UserTaps_config.has("USE_GRID"))
                    feedIntent.putExtra("USE_GRID", UserTaps_config.getString("USE_GRID"));
                if (UserTaps_config.has("TAGS"))
                    feedIntent.putExtra("TAGS", UserTaps_config.getString("TAGS"));
                if (UserTaps_config.has("ORDER_BY"))
                    feedIntent.putExtra("ORDER_BY", UserTaps_config.getString("ORDER_BY"));
                if (UserTaps_config.has("ORDER"))
                    feedIntent.putExtra("ORDER", UserTaps_config.getString("ORDER"));
                if (UserTaps_config.has("DAYS"))
                    feedIntent.putExtra("DAYS", UserTaps_config.getString("DAYS"));

                startActivity(feedIntent);
                return true;
            } else if (action.equals("MHWWebViewActivity")) {
                if (UserTaps_config.has("URL"))
                    LoadUrlWithInternalWebview(this, UserTaps_config.getString("URL"));
                return true;
            } else if (action.equals("CHROME")) {
                String url = "";
                if (UserTaps_config.has("URL"))
                    url = UserTaps_config.getString("URL");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // Chrome browser presumably not installed so allow user to choose instead
                    intent.setPackage(null);
                    startActivity(intent);
                }
                return true;
            }
            showToast("Error: Loading cached images..");
        } catch (Exception ex) {
            showToast("Error: Loading cached images.");
        }
        return false;
    }

    // Reads the data of a push notification or of an opened link and shows what it points to.
    // Returns true when a user profile or the comments of a post have been opened.
    public boolean ShowNotificationMsg(Intent intent, boolean let_users_com_to_post) {

        Log.d("_TRACE_", "ShowNotificationMsg ========== AbstractHomeActivity.ShowNotificationMsg");
        String alertMsg = "";
        String objectId = null;
        String commenter_id = null;
        String following_user_id = null;
        String user_profile_id = null;
        String ref_user_id = null;
        String extras = null;
        String referrer = null;
        String push_type = "";
        Boolean ad_on_msg_read = false;

        int usage_count = 0;
        String versionName = "";
        try {
            usage_count = ParseUser.getCurrentUser().getInt("usageCount");
        } catch (Exception ignored) {
        }
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }

        try {
            if (intent != null) {
                if ((intent.getDataString()) != null) {
                    Log.i("BASE_ACRIVITY1", "_intent intent.toString() : " + intent.toString());
                }
                Log.i("BASE_ACRIVITY1", "_intent getDataString()   : " + intent.getDataString());
            }
            // Push payloads carry their JSON under the extra com.parse.Data. Missing keys read as
            // "" through optString, not null.
            String msg_from_parse = intent.getStringExtra("com.parse.Data");
            if (msg_from_parse == null) {
                Log.e("BASE_ACRIVITY1", "ShowNotificationMsg: msg_from_parse is NULL....");
            } else {
                JSONObject jsonData = new JSONObject(msg_from_parse);
                alertMsg = jsonData.optString("alert");
                objectId = jsonData.optString("objectId");
                commenter_id = jsonData.optString("commenter_id");
                following_user_id = jsonData.optString("following_user_id");
                ad_on_msg_read = jsonData.optBoolean("ad_on_msg_read", false);
                push_type = jsonData.optString("push_type");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Uri data = intent.getData();
            boolean is_supported_url = false;

            // Links whose host is listed in EXCLUDED_HOSTS open in an outside browser, which
            // prefers the package named below. This screen then finishes and the method returns
            // false. An intent without data throws here and skips this step.
            for (String item : config.<String>getList("EXCLUDED_HOSTS")) {
                if (item.equals(data.getHost())) {
                    is_supported_url = true;
                    break;
                }
            }
            if (is_supported_url) {
                Intent openURL = new Intent(android.content.Intent.ACTION_VIEW);
                openURL.setData(Uri.parse(intent.getDataString()));
                openURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openURL.setPackage("com.android.chrome");
                try {
                    startActivity(openURL);

                } catch (ActivityNotFoundException ignored) {
                    openURL.setPackage(null);
                    try {
                        startActivity(openURL);
                    } catch (Exception ex) {
                    }
                }
                try {
                    finish();
                    return false; // Nothing more to do
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        // *********************** BEGIN - GET REFERRAL *******************************
        boolean from_referrer = false;
        try {
            Uri data;
            // A pending install referrer wins over the intent's own link and marks the visit as
            // coming from the referrer.
            if (REFERRER == null) {
                data = intent.getData();
            } else {
                Log.d("BASE_ACRIVITY1", "APP INSTALL REFERRER: " + REFERRER);
                data = Uri.parse(REFERRER);
                from_referrer = true;
            }

            if (data != null) {
                // The app's own share links carry p (post), ru (referring user) and r (referrer).
                objectId = data.getQueryParameter("POST") != null ? data.getQueryParameter("POST") : data.getQueryParameter("p");
                user_profile_id = data.getQueryParameter("PROFILE");
                ref_user_id = data.getQueryParameter("USER") != null ? data.getQueryParameter("USER") : data.getQueryParameter("ru");
                extras = data.getQueryParameter("EXTRAS");
                referrer = data.getQueryParameter("REFERRER") != null ? data.getQueryParameter("REFERRER") : data.getQueryParameter("r");

                // A link without a referring user just opens in the internal web view. With one,
                // the visit is reported to save_referrer, unless users open their own link, and to
                // analytics as my_campaign.
                if (ref_user_id == null) {
                    LoadUrlWithInternalWebview(this, data.toString());
                } else {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("referred_by_user", ref_user_id);
                    if (extras != null) {
                        params.put("extras", extras);
                    }
                    if (objectId != null) {
                        params.put("post", objectId);
                    }
                    if (referrer != null) {
                        params.put("referrer", referrer);
                    }
                    params.put("versionName", versionName);
                    try {
                        params.put("this_user_uc", usage_count);
                        params.put("this_user_dluc", GetDeviceLevelUsageCount());
                        params.put("this_user", ParseUser.getCurrentUser().getObjectId());
                    } catch (Exception ignore) {
                    }
                    tryShowDebug("save_referrer " + params.toString());
                    if (ParseUser.getCurrentUser().getObjectId().equals(ref_user_id)) {
                        tryShowDebug("Same user has opened the post");
                    } else {
                        ParseCloud.callFunctionInBackground("save_referrer", params, new FunctionCallback<String>() {
                            @Override
                            public void done(String object, ParseException e) {
                                if (e == null) {
                                    tryShowDebug(object);
                                } else {
                                    tryShowDebug(e.getMessage());
                                }
                            }
                        });
                    }

                    Bundle bundle = new Bundle();
                    // Only Integer, String and Boolean values fit the analytics bundle; other
                    // types are skipped.
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        String key = "";
                        try {
                            key = entry.getKey();
                            Object value = entry.getValue();

                            if (value instanceof Integer)
                                bundle.putInt(key, (int) value);
                            if (value instanceof String)
                                bundle.putString(key, (String) value);
                            if (value instanceof Boolean)
                                bundle.putBoolean(key, (boolean) value);

                        } catch (Exception ignored) {
                        }
                    }

                    mFirebaseAnalytics.logEvent("my_campaign", bundle);
                }

                // "undefined" placeholders are cleared only after the cloud call and analytics, so
                // they are still reported there but not used for navigation.
                REFERRER = null;
                if (objectId != null && objectId.equals("undefined")) {
                    objectId = null;
                }
                if (user_profile_id != null && user_profile_id.equals("undefined")) {
                    user_profile_id = null;
                }
                if (ref_user_id != null && ref_user_id.equals("undefined")) {
                    ref_user_id = null;
                }
                if (extras != null && extras.equals("undefined")) {
                    extras = null;
                }
                if (referrer != null && referrer.equals("undefined")) {
                    referrer = null;
                }
            }
        } catch (Exception ex) {
            tryShowDebug("" + ex.getMessage());
        }
        // **************************** END- GET REFERRAL *******************************

        try {
            // On a fresh install, where both usage counts are at most 1, the about dialog is
            // shown.
            if (GetDeviceLevelUsageCount() <= 1 && usage_count <= 1) {
                String abt_text = config.getString("ABOUT_THE_APP", getString(R.string.about_app));
                if (abt_text.isEmpty())
                    abt_text = getString(R.string.about_app);

                Log.e("BASE_ACRIVITY1", "New Installation logged");
                ShareMsgDialog(abt_text);
            }
        } catch (Exception ex) {
        }

        boolean showPrompt = false;

        try {

            Log.e("BASE_ACRIVITY1", "_intent alertMsg         : " + alertMsg);
            Log.e("BASE_ACRIVITY1", "_intent objectId         : " + objectId);
            Log.e("BASE_ACRIVITY1", "_intent commenter_id     : " + commenter_id);
            Log.e("BASE_ACRIVITY1", "_intent following_user_id: " + following_user_id);
            Log.e("BASE_ACRIVITY1", "_intent user_profile_id  : " + user_profile_id);
            Log.e("BASE_ACRIVITY1", "_intent ref_user_id      : " + ref_user_id);
            Log.e("BASE_ACRIVITY1", "_intent extras           : " + extras);
            Log.e("BASE_ACRIVITY1", "_intent referrer         : " + referrer);
            Log.e("BASE_ACRIVITY1", "_intent ad_on_msg_read   : " + ad_on_msg_read);

            if (ad_on_msg_read) {
                LoadFullScreenAdIfAllowed("AD_ID_ON_MSG_READ", "AD_FEQ_ON_MSG_READ");
            }

            if (let_users_com_to_post) {

                // MESSAGE and COINS_EARNED pushes and follow pushes open the notifications screen.
                // Otherwise a profile link opens that profile, a post or profile id brings the
                // feed with that post on top, and a commenter on a post opens its comments, or the
                // login dialog for auto-created users.
                if (push_type.equals("MESSAGE") || push_type.equals("COINS_EARNED")) {
                    // When user clicks, coins earned, bring user to notification page
                    startNotificationsActivity(null);

                } else if (following_user_id != null && (!following_user_id.isEmpty())) {

                    Log.e("BASE_ACRIVITY1", "Loading following user profile id" + following_user_id);

                    startNotificationsActivity(null);

                } else {
                    if (user_profile_id != null && (!user_profile_id.isEmpty())) {

                        Log.e("BASE_ACRIVITY1", "Loading following user profile id" + user_profile_id);

                        Intent i = new Intent(this, UserProfileActivity.class);
                        i.putExtra("PROFILE_USER_ID", user_profile_id);
                        showPrompt = true;
                        startActivity(i);
                    }

                    // Marks the opening as coming from a push unless the payload has a commenter
                    // or the data came from the install referrer.
                    if ((commenter_id == null || commenter_id.isEmpty()) && !from_referrer) {
                        from_push_notification = true;
                    }
                    int use_grid = -1;
                    try {
                        use_grid = Integer.parseInt(intent.getStringExtra("USE_GRID"));
                    } catch (Exception ex) {
                    }
                    if (objectId != null || user_profile_id != null)
                        BringGivenNotificationOnTop(objectId, user_profile_id, false, use_grid);

                    if (commenter_id != null) {
                        Intent i;
                        if (!commenter_id.isEmpty() && objectId != null) {
                            if (IsAutoCreatedUser()) {
                                initParseUserAndInstallation.ShowLoginDialogBox(false);
                            } else {
                                i = new Intent(this, MHWCommentsActivity.class);
                                i.putExtra("POST_ID", objectId);
                                showPrompt = true;
                                startActivity(i);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The referrer is cleared on every path that reaches this point, so it is never handled
        // twice.
        REFERRER = null;
        return showPrompt;
    }


    static public void ShowCopyableMsgDebug(Context context, String title, String msg) {
        if (is_user_admin_) {
            ShowCopyableMsg(context, title, msg);
        }
    }

    static public void ShowCopyableMsg(Context context, String title, String msg) {
        // The message is selectable so that the user can copy it. The dialog has no buttons and
        // closes by cancelling.
        TextView input = new TextView(context);
        input.setPadding(10, 10, 10, 10);
        input.setText(msg);
        input.setTextIsSelectable(true);
        new AlertDialog.Builder(context)
                .setView(input)
                .setTitle(title)
                .setCancelable(true)
                .show();
    }

    static public void LOG_D(String header, String msg) {
    }

    static public void LOG_E(String header, String msg) {
    }

    public boolean IsAutoCreatedUser() {
        return IsAutoCreatedUser(ParseUser.getCurrentUser());
    }

    public boolean IsAutoCreatedUser(ParseUser user) {
        try {
            // Accounts without an email, or with an email containing "@not.set", count as
            // auto-created. A null user makes this throw, and the catch returns false.
            return (user.getEmail() == null) || (user.getEmail().contains("@not.set"));
        } catch (Exception ex) {
        }
        return false;
    }

    public void IncrCoins(int incr) {

        // The change is scaled by CM, truncated back to int by the compound assignment. For
        // example, 10 with CM 1.5 becomes 15. A result at or below zero stores 0 instead of a
        // negative balance, so 5 coins minus 10 saves 0. The toast then reports final_coins +
        // incr, which shows -5 in that case.
        if (ParseUser.getCurrentUser().has("CM"))
            incr *= ParseUser.getCurrentUser().getNumber("CM").floatValue();

        final int final_coins = ParseUser.getCurrentUser().getInt("COINS");
        if (final_coins + incr <= 0) {
            ParseUser.getCurrentUser().put("COINS", 0);
        } else {
            ParseUser.getCurrentUser().increment("COINS", incr);
        }

        final int final_incr = incr;

        SaveCallback save_callback = new SaveCallback() {
            @Override
            public void done(ParseException e) {

                if (final_incr != 0) {
                    if (final_incr < 0) {
                        showToast((final_incr * -1) + " coins used. " + (final_coins + final_incr) + " coins remaining.");
                    } else {
                        showToast(final_incr + " coins added. " + (final_coins + final_incr) + " in total");
                    }
                }
            }
        };

        ParseUser.getCurrentUser().saveInBackground(save_callback);
    }

    public void SendPrivateMessage(final ParseUser to_user, final String push_type, final boolean to_unknown_user) {
        final EditText input = new EditText(this);

        String to_user_name = ImagePagerAdapter.SetCreatorName(null, to_user);
        final String from_user_name = ImagePagerAdapter.SetCreatorName(null, ParseUser.getCurrentUser());

        int selStart = 0;
        input.setSingleLine(false);
        input.setLines(3);
        input.setMaxLines(5);
        input.setGravity(Gravity.BOTTOM);
        String starter_msg = "Hi, What's up?";
        input.setText(starter_msg);
        input.setSelection(selStart, starter_msg.length());

        cn.pedant.SweetAlert.SweetAlertDialog dlg = new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.NORMAL_TYPE).setTitleText("Send Private Message to - " + to_user_name).setCancelText("Close")
                .setCustomView(input).setConfirmText("Send")
                .setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                        try {
                            sDialog.cancel();
                        } catch (Exception ignored) {
                        }
                    }
                }).setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                        int min_coins_needed = 2;
                        try {
                            // Cost per message: 50 by default to an unknown user, 1 for a reply to
                            // a MESSAGE push, otherwise 10 by default. If the config read fails,
                            // the cost stays 2.
                            min_coins_needed = to_unknown_user ? config.getInt("COINS_FOR_DIRECT_MESSAGE_TO_UNKNOWN", 50) : push_type.equals("MESSAGE") ? 1 : config.getInt("COINS_FOR_DIRECT_MESSAGE", 10);
                        } catch (Exception ignore) {
                        }
                        // The coin check runs before the dialog closes, so when coins are short
                        // the not-enough-coins dialog opens over this one.
                        if (!HasRequiredCounsShowNotEnoughCoinsDialog(min_coins_needed, false))
                            return;
                        try {
                            sDialog.cancel();
                            showToast("Sending");
                        } catch (Exception ignored) {
                        }
                        String message = input.getText().toString();
                        if (message.isEmpty()) {
                            showToast("Message is empty!");
                            return;
                        }
                        // Messages with listed abusive words are dropped silently; only admins see
                        // the reason.
                        String abusive_words = PostUtils.GetAbusingWords(message);
                        if (!abusive_words.isEmpty()) {
                            if (is_user_admin_) {
                                showToast("Reply rejected!\n(It contains abusing words '" + abusive_words + "')");
                            }
                            return;
                        }
                        try {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("to_user", to_user.getObjectId());
                            params.put("from_user", ParseUser.getCurrentUser().getObjectId());
                            params.put("from_user_dp", ParseUser.getCurrentUser().getString("DP_URL"));
                            params.put("from_user_name", from_user_name);
                            params.put("message", message);
                            params.put("last_push_type", push_type);

                            final int final_min_coins_needed = min_coins_needed;
                            ParseCloud.callFunctionInBackground("notify_user", params, new FunctionCallback<String>() {
                                @Override
                                public void done(String object, ParseException e) {
                                    HideBusy();
                                    if (e == null) {
                                        showToast(object);
                                        // Coins are deducted only after notify_user succeeds, so a
                                        // failed send costs nothing.
                                        IncrCoins(final_min_coins_needed * -1);
                                    } else
                                        tryShowError("Error(32): " + e.getMessage());
                                }
                            });
                        } catch (Exception ex) {
                        }
                    }
                }
        );
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dlg.show();


    }

    public void ShowDeviceID(View view) {
        // The device id is shown to admins only, in a dialog whose text can be copied.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        ShowCopyableMsgDebug(this, "Device ID", android_id);
    }

    public void GoogleShareClick(View view) {
    }


    public void StartProductsGalleryView(View viewToMoveUpWards) {
    }

    /**
     * Share data read from a post card. Empty strings mean no value, while creator_name,
     * creator_id and resource_uri stay null until set. add_promo_stamp defaults to true.
     */
    public static class MessageInfo {
        public String msg_object_id = "";
        public String post = "";
        public String resource_path = "";
        public String creator_name = null;
        public String creator_id = null;
        public String resource_type = "";
        public Uri resource_uri = null;
        public boolean add_promo_stamp = true;
        public boolean share_on_fb = false;

        public void SetURLString(String new_resource_path, String new_resource_type) {
            // An empty path leaves the previous resource in place. A null type keeps the current
            // resource_type, which defaults to "", and then no image is attached.
            if (new_resource_path == null || new_resource_path.isEmpty())
                return;
            resource_path = new_resource_path;
            resource_uri = Uri.parse(resource_path);
            if (new_resource_type != null)
                resource_type = new_resource_type;
        }

        public void AskUserToStamp(Activity activity) {
            // The choice is stored only when a button is pressed. Dismissing the dialog keeps the
            // previous value.
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
            builder.setTitle("Add Stamp?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int id) {
                            add_promo_stamp = true;
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int id) {
                            add_promo_stamp = false;
                        }
                    });
            builder.create().show();
        }
    }

    public interface OnRequestPermissionsResulsListener {
        public void OnRequestPermissionsDone();
    }


    public interface NotifyWhenDone {
        public void Done(boolean success);
    }

    public interface NotifyWhenParseDone {
        public void Done(ParseObject object);
    }

    public String GetShareHeaderString() {
        // Returns an empty string here. MakeShareIntent puts this header before messages longer
        // than LARGE_MSG_COUNT.
        return "";
    }

    public String ImagePathIfDropboxMakePrivate(String resource_url)
    {
        // Returns the URL unchanged.
        return resource_url;
    }
}
