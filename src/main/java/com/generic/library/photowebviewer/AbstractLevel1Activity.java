package com.generic.library.photowebviewer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v7.app.e;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.a.a.b.c_2;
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
import com.google.android.gms.ads.h;
import com.google.android.gms.ads.reward.d_2;
import com.google.firebase.analytics.FirebaseAnalytics;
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

public abstract class AbstractLevel1Activity extends e
        implements NavigationView.a_2,
        InitParseUserAndInstallation.OnIntiParseUserAndInstallation, d_2 {
    private static final String TAG = "BASE_ACRIVITY1";
    public static final String EMPTY_MSG_STRING = "Surprise...";
    public static FirebaseAnalytics mFirebaseAnalytics;
    public static TreeMap<String, List<String>> fileTreeMap;
    public static c_2 options;
    private static ConcurrentHashMap<String, h> interstitialAdMap = new ConcurrentHashMap<>();
    public static Uri uri_from_photos = null ;
    public static String cached_msg_for_post = "";

    public static int available_app_ver_code;
    public static int current_app_ver_code ;
    public static String APP_SHORT_NAME = null;
    public static boolean from_push_notification = false;

    public static String REFERRER ;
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
    public static com.a.a.b.d_2 imageLoader = com.a.a.b.d_2.a();
    private static InterstitialAd fb_interstitialAd = null ;

    public static String topObjID;

    private static boolean let_fb_ad_listener_show_ad_on_load = false ;
    private static boolean let_rewarded_ad_listener_show_ad_on_load = false ;
    private static TextView mText;
    public static Map<String, ConcurrentHashMap> this_user_map = new HashMap<>();
    public static Map<String,Integer> activity_open_count_map = new HashMap<>();
    public static boolean is_user_admin_ = false ;
    private static Random random_for_ad = new Random() ;
    static boolean show_what_to_link_dialog_full_screen = false;
    static boolean show_what_to_link_dialog = false;
    private AdView adView;
    final public InitParseUserAndInstallation initParseUserAndInstallation = new InitParseUserAndInstallation(this);
    private TextView ui_hot = null ;
    private static RewardedVideoAd rewardedVideoAd;
    private boolean rewarded_ad_was_failed = false ;
    public int default_ad_frequency = 10;
    public NavigationView navigationView = null ;
    private List<OnRequestPermissionsResulsListener> on_request_permissions_resuls_listeners_ = new ArrayList<OnRequestPermissionsResulsListener>() ;
    public ParseFile latest_post_parse_file = null ;
    public String password ="notset" ;

    public static AbstractLevel1Activity activity_on_top_ = null;
    private cn.pedant.SweetAlert.e busy;
    public Timer autoUpdate = null ;
    public static CallbackManager callbackManager = CallbackManager.Factory.create();
    public static AppLevelParseConfig config = new AppLevelParseConfig();
    public Boolean is_web_view = false ;
    private Object googleplay;
    private com.google.android.gms.ads.reward.c_2 mRewardedVideoAd = null;

    public interface OnRequestPermissionsResulsListener{
        void OnRequestPermissionsDone();
    }
    /* Rewarded Video callbacks. */
    @Override
    public void onRewardedVideoCompleted() {
        HideBusy();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        try {
            HideBusy();
            // Ad loaded.
            if (let_rewarded_ad_listener_show_ad_on_load && mRewardedVideoAd != null && mRewardedVideoAd.a()) {
                // The flag is cleared before the ad is shown, so a later load event cannot show a
                // second ad for the same request.
                let_rewarded_ad_listener_show_ad_on_load = false;
                mRewardedVideoAd.b();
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
        // The flag is cleared before the next load is requested, so the ad loaded after closing is
        // kept ready rather than shown at once.
        let_rewarded_ad_listener_show_ad_on_load = false ; //so that re-opening of ad on close may not occur
        // Ad closed, load new ad.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(com.google.android.gms.ads.reward.b_2 reward) {
        // User earned reward.
        HideBusy();
        // This branch is deliberately empty. With fullscreen ads shown and reward-before-click
        // turned off, watching alone earns nothing, and the full amount is paid in
        // onRewardedVideoAdLeftApplication instead.
        if(config.getBoolean("SHOW_FULLSCREEN_AD",true) && !config.getBoolean("ENABLE_REWARD_BEFORE_VIDEO_AD_CLICK",true)){
            //if we have shown fullscreen ad and also we want users to get reward only after he/she clicks on video ad then dont give reward for watching the ad.
        }else{
            RewardWithCoins("ADMOB_REWARDED_VIDEO_WATCH", config.getInt("ADMOB_REWARDED_VIDEO_WATCH_AMOUNT",20));
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        HideBusy();
        if(config.getBoolean("ENABLE_FULLSCREEN_AD_REWARDS",true)) {
            // This condition must stay identical to the one in onRewarded. Otherwise a user could
            // be paid twice, or not at all, for the same ad.
            if (config.getBoolean("SHOW_FULLSCREEN_AD", true) && !config.getBoolean("ENABLE_REWARD_BEFORE_VIDEO_AD_CLICK", true)) {
                // No reward was given for watching, so the click gets the full amount.
                RewardWithCoins("ADMOB_REWARDED_VIDEO_CLICK", config.getInt("ADMOB_REWARDED_VIDEO_CLICK_AMOUNT", 30));
            } else {
                // When rewards are given for watching, a click after watching only adds the
                // difference between the two amounts, so the total for watch plus click equals the
                // click amount. With the defaults that is 30 - 20 = 10 on click, after 20 for
                // watching. If the configured watch amount exceeds the click amount, this passes a
                // negative number.
                RewardWithCoins("ADMOB_REWARDED_VIDEO_CLICK_AFTER_WATCH", config.getInt("ADMOB_REWARDED_VIDEO_CLICK_AMOUNT", 30) - config.getInt("ADMOB_REWARDED_VIDEO_WATCH_AMOUNT", 20));
            }
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        HideBusy();
        // The flag is only set while a user is waiting on an explicit request. Background reloads
        // therefore fail silently, and only a requested ad falls back to a fullscreen ad after one
        // second.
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
        // This is recorded so the next show request knows it must start a new load instead of
        // waiting for one already in flight.
        rewarded_ad_was_failed = true ;
    }


    public void loadRewardedVideoAd() {
        try {
            // The failure flag is reset before loading, so a reload counts as in flight until a
            // callback reports otherwise.
            rewarded_ad_was_failed = false ;
            if (mRewardedVideoAd != null && (!mRewardedVideoAd.a())) {
                mRewardedVideoAd.a(
                        getString(R.string.admob_rewarded_ad_id),
                        new com.google.android.gms.ads.d_2.a_2().a());
            }
        }catch (Exception e){

        }
    }

    /**
     * Three sources are chosen by config, in order of precedence: interstitial replacement, then
     * the Facebook rewarded video, then the default rewarded video. When no ad is ready yet, the
     * show-on-load flag is set, so the load callback shows the ad once it arrives.
     */
    public void showRewardedVideoAd(){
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
                    // Only a failed earlier load triggers a new setup here. Otherwise the load
                    // already running is expected to call onAdLoaded.
                    let_rewarded_ad_listener_show_ad_on_load = true ;
                    if(rewarded_ad_was_failed){
                        // The setup clears the show-on-load flag just set above. So an ad that
                        // finishes loading from this call is not shown automatically.
                        SetupFBRewardedVideoAd();
                    }
                    ShowBusy();
                }
            }catch (Exception e){
                showToast("Error: "+e.getMessage());
            }
        } else {
            try {
                if (mRewardedVideoAd.a()) {
                    HideBusy();
                    showToast("Showing Video Ad... (Try after some time if Ad is not shown)");
                    mRewardedVideoAd.b();
                } else {
                    ShowBusy();
                    let_rewarded_ad_listener_show_ad_on_load = true ;
                    if(rewarded_ad_was_failed){
                        loadRewardedVideoAd();
                    }
                    // The busy indicator is hidden after 10 seconds even if no ad callback
                    // arrives, so the screen is never left blocked.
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
    /**
     * Each call builds a new ad object and listener and replaces the static field, so only the
     * most recent instance is kept.
     */
    private void SetupFBRewardedVideoAd () {
        String fb_default_interstitial_ad_id = config.getString("FB_AD_REWARDED_INTERSTITIAL",getString(R.string.fb_default_interstitial_ad_id));
        // Create the rewarded video unit with a placement ID.
        rewardedVideoAd = new RewardedVideoAd(this, fb_default_interstitial_ad_id);

        // Create the rewarded video ad with an ad listener to capture load and close events
        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                if (let_rewarded_ad_listener_show_ad_on_load){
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
                // Facebook pays a single amount when the video completes, read from its own config
                // key with a default of 25.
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
     * A user marked no_sale is never a seller. Otherwise a seller needs a phone number longer than
     * 8 characters and a non-empty business name. A null no_sale field counts as false.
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
    public void ShareReferral(View v) {
        try {
            String s ;
            String refby ;
            if(!isSeller(ParseUser.getCurrentUser())){
                s = config.getString("SHARE_INVITE","Hi,<br>"+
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
                s = config.getString("SHARE_INVITE_SELLER", "Hi,\n" +
                        "I have opened a digital shop and I need my friends and success wishers support to popularize it \ud83d\ude1b\n" +
                        "Please install the app from my referral link below and also share this message amongst your friends and acquaintances.\n\n" +
                        "I will be much glad to see your valuable feedback about my digital shop.");
                refby = "app_referral_s";
            }
            String protocol = config.getString("PROTOCOL","http://");
            String domain = config.getString("DOMAIN", "marketplace.example");
            String path = "/"+getString(R.string.app_short_name).toLowerCase();
            String url = protocol+domain+path+"?ru="+ ParseUser.getCurrentUser().getObjectId()+"&r="+refby;
            Intent i = this.MakeShareIntent(s+url,null,false);
            GenericShare.AllShareNoFilter(this, i, INTENT_COMMON_SHARE);

        }catch (Exception e){
            tryShowDebug(e.getMessage());
        }
        // The rewarded ad is offered after the share attempt, whether or not sharing succeeded.
        if(config.getBoolean("ENABLE_REWARDED_AD",true)){
            showRewardedVideoAd();
        }
    }

    /**
     * Returns true when the user has enough coins. Otherwise it shows a dialog offering ways to
     * earn coins and returns false. When force_activity_exit_on_close is true, dismissing the
     * dialog finishes the activity.
     */
    public boolean HasRequiredCounsShowNotEnoughCoinsDialog(int required,final boolean force_activity_exit_on_close){

        boolean show_rewarded_ad = config.getBoolean("ENABLE_REWARDED_AD",true);
        if(ParseUser.getCurrentUser().has("CM")){
            // The CM field scales the cost, and the result is truncated toward zero. Example: a
            // cost of 15 with CM 1.5 gives 22.
            required = (int) (required * ParseUser.getCurrentUser().getNumber("CM").floatValue());
        }
        if(ParseUser.getCurrentUser().getInt("COINS")<required){
            String msg ;
            msg = "You need "+required+" coins to use this feature. <br> o. Share and earn from referral.";
            if(show_rewarded_ad){
                msg += "<br>o. Watch rewarded video Ads";
            }
            cn.pedant.SweetAlert.e sw = new cn.pedant.SweetAlert.e (this, 3)
                    .a("Not enough Coins! ("+ ParseUser.getCurrentUser().getInt("COINS")+")")
                    .b(msg)
                    .a(new cn.pedant.SweetAlert.e.a_2() {
                        @Override
                        public void onClick(cn.pedant.SweetAlert.e sDialog) {
                            try {
                                sDialog.cancel();
                            }catch (Exception e){

                            }
                        }
                    });
            sw.d("Earn Coins");
            sw.b(new cn.pedant.SweetAlert.e.a_2() {

                @Override
                public void onClick(cn.pedant.SweetAlert.e sDialog) {
                    try {

                        sDialog.d("Earn More Coins");
                    }catch (Exception e){

                    }
                    // Sharing a referral from this dialog can also lead on to a rewarded ad,
                    // through ShareReferral.
                    ShareReferral();
                }
            });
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
            // Resume, pause and destroy are forwarded to the rewarded ad so it follows this
            // activity's lifecycle.
            if(mRewardedVideoAd!=null){
                mRewardedVideoAd.b(this);
            }
            super.onResume();
            // The static reference tracks whichever activity is currently in the foreground, and
            // it is updated on every resume.
            activity_on_top_ = this;
            NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
            SetupNavigationDrawer(navigationView);
        }catch (Exception E){

        }
    }

    @Override
    public void onFailedUserLogin() {
        loadBanneAd(1);
    }

    @Override
    public void onSuccessfulUserLogin(ParseObject config_object) {
        // The banner is loaded whether login succeeds or fails. Only a successful login goes on to
        // process the intent and set up the timer.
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

    public void SetProgressBar(boolean s){
        try {

            ProgressBar pb = (ProgressBar) findViewById(R.id.init_wait);
            if (s) {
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
            mRewardedVideoAd.a((Context) this);
        }

        // The notification timer is only created after a successful login with
        // AutoUpdateNotificationCount on, so it can be null here.
        if(autoUpdate!=null){
            autoUpdate.cancel();
        }
        super.onPause();
    }
    @Override
    public void onDestroy() {
        // Destroy an ad when you don't need it anymore
        if(fb_interstitialAd!=null) {
            fb_interstitialAd.destroy();
            fb_interstitialAd = null ;
        }
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();

    }



    /**
     * A null view is ignored. The toggle only switches between GONE and VISIBLE, and INVISIBLE
     * counts as visible, so it becomes GONE.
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
        // The shared helper handles the result first, then every registered listener is notified,
        // whatever request code came back.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AddAppPermissions.ProcessOnRequestPermissionsResult(this, requestCode,permissions,grantResults);
        for(OnRequestPermissionsResulsListener x : on_request_permissions_resuls_listeners_){
            x.OnRequestPermissionsDone();
        }
    }
}
