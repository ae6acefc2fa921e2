package com.generic.library.photowebviewer;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.e;
import android.util.Base64;
import android.util.Log;

import com.a.a.b.c_2;
import com.facebook.CallbackManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.generic.library.Helper.InitParseUserAndInstallation;
import com.generic.library.Helper.PostUtils;
import com.generic.library.NotificationUtil.AppLevelParseConfig;
import com.google.android.gms.ads.reward.d_2;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity with ad handling, coin rewards, cloud event calls, the busy dialog
 * and the handling of parse errors and activity results.
 */
public abstract class AbstractLevel1Activity extends e implements NavigationView.a_2, InitParseUserAndInstallation.OnIntiParseUserAndInstallation,
        d_2 {
    public static FirebaseAnalytics mFirebaseAnalytics;
    public static c_2 options;
    private static RewardedVideoAd rewardedVideoAd;
    public static Uri uri_from_photos = null;
    public static String cached_msg_for_post = "";
    public static String APP_SHORT_NAME = null;
    private static InterstitialAd fb_interstitialAd = null;
    private static boolean let_fb_ad_listener_show_ad_on_load = false;
    private static boolean let_rewarded_ad_listener_show_ad_on_load = false;
    public static boolean is_user_admin_ = false;
    public static CallbackManager callbackManager = CallbackManager.Factory.create();
    public static AppLevelParseConfig config = new AppLevelParseConfig();
    private cn.pedant.SweetAlert.e busy;
    public final InitParseUserAndInstallation initParseUserAndInstallation = new InitParseUserAndInstallation(this);
    private com.google.android.gms.ads.reward.c_2 mRewardedVideoAd = null;
    public BroadcastReceiver broadcastReceiver = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Boolean bFirebaseAnalytics = false;
        String sAction = "Unknown";
        Log.w("","requestCode: "+requestCode);
        Log.w("","resultCode: "+resultCode);
        switch (requestCode) {
            case 100: {
                sAction="Share via 'Chooser' button";
                bFirebaseAnalytics=true;
                UserUpdate("Chooser");
            }
            break;
            case 200: {
                sAction="Share via 'G+' button";
                bFirebaseAnalytics=true;
                UserUpdate("Google+");
            }
            break;
            case 300:
                break;
            case 400: {
            }break;
            case 500: {
                sAction="Share via 'WhatsApp' button";
                bFirebaseAnalytics=true;
                UserUpdate("WhatsApp");
            }break;
            case 600: {
                sAction="Share via 'Twitter' button";
                bFirebaseAnalytics=true;
                UserUpdate("Twitter");
            }
            break;
            case 700: {
                sAction="Share via 'Facebook (Fallback)' button";
                bFirebaseAnalytics=true;
            }break;
            case 800: {
                try {

                    uri_from_photos = data.getData();
                    PostUtils.PostUserMsgWithFloatingDialog(this, cached_msg_for_post, uri_from_photos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 900: {
                String accountName=null;
                try {
                    if (resultCode == RESULT_OK) {
                        accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    } else {
                        boolean bAllow=false;
                        try {
                            bAllow=config.getBoolean("ENABLE_DEVICE_ID_AS_USERNAME",false);
                        } catch (Exception e) {
                        }
                        try {
                            if (bAllow||(GetDeviceLevelUsageCount() > 10)) {
                                    StringBuilder postalAddress = new StringBuilder();
                                    StringBuilder emailAddress = new StringBuilder();
                                    initParseUserAndInstallation.ComposeAutomaticUserName(postalAddress, emailAddress);
                                    accountName = emailAddress.toString();
                                try {
                                    cn.pedant.SweetAlert.e dialog;
                                    (dialog = new cn.pedant.SweetAlert.e(this, 1)).a("Oops...");
                                    dialog.b("You have not chosen any email-id to login. We have created an account for you which is applicable for this device only. To use a common account across devices, it is recommended that you 'Logout' and use a valid email-id to relogin");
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
                                break;
                        }
                    }
                    initParseUserAndInstallation.ChangeUser(initParseUserAndInstallation.EmailToUsername(accountName), accountName);
                } catch (Exception e) {
                }

            }
            break;
            case 1000: {
                try {
                    com.google.android.gms.d.h<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a_2.a(data);
                    try {
                        GoogleSignInAccount account = task.a(com.google.android.gms.common.api.b_2.class);
                        if ( account == null) {
                            String eye="Google sign in failed(1): No acount info. Please retry";
                            tryShowError(eye);
                        } else {
                            initParseUserAndInstallation.firebaseAuthWithGoogle(account);

                        }
                    } catch (com.google.android.gms.common.api.b_2 ex) {
                        String eye="Google sign in failed(2): "+ex;
                        tryShowError(eye);
                    }
                } catch (Exception ex) {
                    String eye="Google sign in failed(3): "+ex;
                    tryShowError(eye);
                }


            }
            break;
            default: {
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
                params.putString("method", sAction.replaceAll(" ","_"));
                mFirebaseAnalytics.a ("my_share", params);
            } catch (Exception exception) {}
        }

        super.onActivityResult(requestCode, resultCode,  data);
    }

    public void SignOutIfInvalidSession(ParseException e) {
        initParseUserAndInstallation.SignOutIfInvalidSession(e);
    }

    public void OnRecivingPushMsg(Context context, Intent intent) {
        autoUpdateHotCount();
    }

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

        this.APP_SHORT_NAME=getString(R.string.app_short_name);
        initParseUserAndInstallation.SetOnIntiParseUserAndInstallation(this);
        SetupBusy();

        try {
            if(config.getBoolean("FORCE_TO_USE_FB_REWARDED_VIDEO_ADS",false)){
                if(rewardedVideoAd ==null){
                    SetupFBRewardedVideoAd();
                }else if(!rewardedVideoAd.isAdLoaded()){
                    SetupFBRewardedVideoAd();
                }

            }else{
                mRewardedVideoAd = com.google.android.gms.ads.i.a (this);
                mRewardedVideoAd.a((d_2) this);
                let_rewarded_ad_listener_show_ad_on_load=false;
                loadRewardedVideoAd();
            }
            let_fb_ad_listener_show_ad_on_load=false;

            SetupFBInterstitialAd();
        } catch (Exception e) {
        }

        broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AbstractLevel1Activity.this.OnRecivingPushMsg(context, intent);
            }
        };
        registerReceiver(broadcastReceiver,new IntentFilter("PUSH_RECEIVED"));
        if(is_user_admin_){
            AdSettings.addTestDevice(md5(Settings.Secure.getString(getContentResolver(),                Settings.Secure.ANDROID_ID)).toUpperCase());

        }

        options = new c_2.a_2()
                .b(R.drawable.ic_image)
                .c(R.drawable.blank)
                .a(true)
                .b(true)
                .c(true)
                .a(Bitmap.Config.RGB_565)
                .d(true)
                .a();
        // thumbnail options, built but not kept
        c_2.a_2 thumbnailBuilder = new c_2.a_2();
        thumbnailBuilder.b(true)
                .c(true)
                .a(com.a.a.b.a.d_2.NONE)
                .a(Bitmap.Config.RGB_565)
                .d(true)
                .a(new com.a.a.b.c.b_2(300))
                .a(new com.a.a.b.g.a_2() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        return Bitmap.createScaledBitmap(bitmap,100,100,false);
                    }
                })
                .a();
        if(is_user_admin_) {
            try {
                PackageInfo info = getPackageManager().getPackageInfo(
                        getPackageName(),
                        PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    String s= Base64.encodeToString(md.digest(), Base64.DEFAULT);
                    Log.d("KeyHash:",s);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            Uri data = getIntent().getData();
            if (data != null) {
                String request_id = data.getQueryParameter("request_ids");
                if (request_id != null) {
                    GetMsgInfoFromMsgBox(null);
                }
            }
        } catch (Exception e3) {
        }
        LoadFullScreenAdIfAllowed(FullscreenAdIDName(), GetAdFrequencyTellerName());
        if(mFirebaseAnalytics==null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }

    }

    private void LoadFBInterstitalAd(String placement_id) {
        Log.d("LoadFullscreenAd","LoadFBInterstitalAd");
        try {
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

    private void SetupFBInterstitialAd() {

        try {
            String default_interstitial_ad_id=config.getString("FB_AD_DEFAULT_INTERSTITIAL", getString(R.string.fb_default_interstitial_ad_id));
            if(fb_interstitialAd==null) {
                fb_interstitialAd = new InterstitialAd(this, default_interstitial_ad_id);
            }
            // Set listeners for the Interstitial Ad
            fb_interstitialAd.setAdListener(new InterstitialAdListener() {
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
            tryShowMsg("Awesome!","You have earned +"+amount+(amount==1 ? " coin" : " coins "));
            ParseCloud.callFunctionInBackground("reward_coins", parameters, new FunctionCallback<String>() {
                @Override
                public void done(String result, ParseException e) {
                    // refresh the user so the new coin balance is picked up
                    ParseUser.getCurrentUser().fetchInBackground();
                }
            });
            Bundle params = new Bundle();
            params.putString("method", sAction);
            params.putInt("value", 1);
            mFirebaseAnalytics.a("my_earn_coins", params);
        } catch (Exception e) {
        }
    }

    public static void CallCloudFunctionForAppEvent(AbstractLevel1Activity activity,String sEvent,String sOnPost,String sPostCreator,boolean bShowCopyDialog) {
        try {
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
            ParseCloud.callFunctionInBackground("app_event", parameters, new FunctionCallback<String>() {
                @Override
                public void done(String result, ParseException e) {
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

    public interface OnBusyServerCheck{
        public void OkToGo();
        public boolean AllowBack();
        public void Retry();
    }

    public void HideBusy() {
        try {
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
            busy.a(sTitle);
            busy.show();
        } catch (Exception e) {
        }
    }

    private void ShowBusy(String sTitle,String sConfirmText) {
        HideBusy();
        try {
            SetupBusy();
            busy.a(sTitle);
            busy.setCancelable(true);
            busy.c(sConfirmText);
            busy.show();
        } catch (Exception e) {
        }

    }

    public void HandleBusyServer(ParseException e,final OnBusyServerCheck cb) {
        HandleParseException_((e != null && (e.getCode()==ParseException.CONNECTION_FAILED || e.getCode() == ParseException.TIMEOUT||e.getCode() == 155)), e,"Can't connect to App server","Kindly check your internet or retry after some time! "+(e==null ? "" : "Error code: "+e.getCode()), cb);

    }

    public void HandleAllParseException(ParseException e,String sTitle,String sContent,final OnBusyServerCheck cb) {
        HandleParseException_((e !=null), e,sTitle,sContent, cb);
    }

    private void HandleParseException_(boolean bCondition,ParseException e,String sTitle,String sContent,final OnBusyServerCheck cb) {

        if (!bCondition) {
            cb.OkToGo();
            return;
        }
        HideBusy();
        try {
            busy=new cn.pedant.SweetAlert.e(this, 3);
            busy.a(sTitle);
            busy.b(sContent);
            if(cb.AllowBack()) {
                busy.c("Back");
            }
            else{
                busy.c("Cancel");
            }
            busy.a(new cn.pedant.SweetAlert.e.a_2() {
                @Override
                public void onClick(cn.pedant.SweetAlert.e sweetAlertDialog) {
                    try {
                        sweetAlertDialog.cancel();
                    } catch (Exception e) {
                    }
                    if(cb.AllowBack()) {
                        AbstractLevel1Activity.this.finish();
                    }
                }
            });

            busy.d("Retry");
            busy.b(new cn.pedant.SweetAlert.e.a_2() {
                @Override
                public void onClick(cn.pedant.SweetAlert.e sweetAlertDialog) {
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
            busy=new cn.pedant.SweetAlert.e(this, 5);
            busy.c().a(Color.parseColor("#A5DC86"));
            busy.a("Loading");
            busy.setCancelable(true);

        } catch (Exception e) {
        }
    }

}
