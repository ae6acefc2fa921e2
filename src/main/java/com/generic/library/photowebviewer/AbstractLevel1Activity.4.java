package com.generic.library.photowebviewer;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.app.e;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.ads.AdView;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.generic.library.Helper.InitParseUserAndInstallation;
import com.generic.library.NotificationUtil.AppLevelParseConfig;
import com.generic.library.Sharing.GenericShare;
import com.google.android.gms.ads.reward.d_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.ParseUser;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;

public abstract class AbstractLevel1Activity extends e
        implements NavigationView.a_2, InitParseUserAndInstallation.OnIntiParseUserAndInstallation, d_2 {
    /**
     * These static fields are shared by every subclass instance, so config and callbacks outlive
     * any single activity.
     */
    public static com.a.a.b.d_2 imageLoader = com.a.a.b.d_2.a();
    public static boolean is_user_admin_ = false;
    private static Random random_for_ad = new Random();
    public static AbstractLevel1Activity activity_on_top_ = null;
    public static CallbackManager callbackManager = CallbackManager.Factory.create();
    public static AppLevelParseConfig config = new AppLevelParseConfig();
    private AdView adView;
    public static FirebaseAnalytics mFirebaseAnalytics;

    interface OnShareIntentReady {
        void IntentReady(Intent shareIntent);
    }

    public void FacebookPostOnWallClick(final MessageInfo msg_info) {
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
            // The progress dialog is shown only when the token is missing or lacks
            // publish_actions. In every other case dismiss is called on a dialog that was never
            // shown.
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

                // When the share intent carries no image stream, the bundled playstore drawable is
                // loaded instead, so a bitmap is always available to post.
                final String image_path = (temp_uri == null) ? Uri.parse("drawable://" + R.drawable.playstore).toString() : temp_uri.toString();
                imageLoader.a(image_path, new com.a.a.b.f.a_2() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.a.a.b.a.b_2 failReason) {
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
                                // The link is built piece by piece inside a try. If there is no
                                // current user, it stops after "&ru=", for example
                                // "...?p=ID&u=UID&ru=".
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

                            // Automatic posting needs both the config flag and a token holding
                            // publish_actions. The return skips the native dialog path.
                            if (config.getBoolean("ENABLE_AUTOMATIC_FB_POST_ON_LIKE", false)) {
                                if (AccessToken.getCurrentAccessToken() != null
                                        && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                    ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
                                        @Override
                                        public void onSuccess(Sharer.Result result) {
                                            showToast("Saved! ");
                                            RecordGoogleAnalytics("Share - Successful FB", "Automatic");
                                            RewardWithCoins("FB_POST_REWARDED", config.getInt("FB_POST_REWARDED_AMOUNT", 5));

                                            Bundle bundle = new Bundle();
                                            bundle.putString("method", "Facebook_Auto");
                                            mFirebaseAnalytics.a("my_share", bundle);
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

                            // When this flag is set, the method returns whether or not the dialog
                            // could be shown, so the dismiss below is reached only when the flag
                            // is off.
                            if (config.getBoolean("SHOW_FB_SHARE_NATIVE_DIALOG", false)) {
                                if (ShareDialog.canShow(ShareLinkContent.class)) {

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
                                            // The default reward here is 1, while the automatic
                                            // post path defaults to 5 for the same config key.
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
                                }
                                return;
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

    public void RecordGoogleAnalytics(String recordAction,String userMetric)
    {

        try {
            Bundle bundle = new Bundle();
            // The bundle key is the metric name and its value is the username. With no logged-in
            // user this throws and nothing is logged.
            bundle.putString(userMetric,ParseUser.getCurrentUser().getUsername());

            // The event name is prefixed with "my_", for example "my_Share - Successful FB".
            mFirebaseAnalytics.a("my_"+recordAction, bundle);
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
                    // The share count is incremented before the WhatsApp check, so it is counted
                    // even when the catch falls back to the generic share.
                    IncrPostShareCount(msg_info.msg_object_id, 1, false, false, true);
                    // Throws when WhatsApp is not installed.
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                    whatsappIntent.setPackage("com.whatsapp");

                    // Image sharing to WhatsApp is off by default. The stream is removed and the
                    // type is set to plain text, so only the text is sent.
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
                            Intent.createChooser(whatsappIntent, "Share with"), 500);

                } catch (Exception e) {
                    tryShowError("WhatsApp not Installed, choose other app to share");
                    // Any failure in the block above, not only a missing WhatsApp, ends in the
                    // generic share.
                    ShareAnyInBackground(msg_info);
                }
            }
        });


    }

    public File getShareableFile() {
        File files_folder = new File(getApplicationContext().getFilesDir(), ".");
        // One fixed file per app is overwritten on every share. An app name "My App" gives
        // "My_App.jpg" in the files directory.
        File final_file = new File(files_folder, this.GetAppName().replace(" ", "_") + ".jpg");
        return final_file;
    }

    public Uri getShareableUri() {
        // The authority must match the FileProvider authority declared for this package, or the
        // call throws.
        return FileProvider.a(this, this.getPackageName() + ".fileprovider", getShareableFile());
    }

    private void saveCurrentImageLocally(String resource_path, String author, boolean add_promo_stamp) {
        Log.d("BASE_ACRIVITY1", "saveCurrentImageLocally");
        try {
            File final_file = getShareableFile();
            // The old file is removed so that a failed save cannot leave a previous image to be
            // shared.
            if (final_file.exists())
                final_file.delete();
            final_file.createNewFile();

            FileOutputStream ostream = new FileOutputStream(final_file);
            Bitmap bmap = imageLoader.a(resource_path);

            if (bmap != null) {
                bmap = GenericShare.GenerateScaledImage(this, author, bmap, add_promo_stamp);
                // JPEG quality 80. The promo stamp and scaling are applied before compression.
                bmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
            }

            ostream.close();

            // When the image was not in the loader, the empty file is deleted, so the caller sees
            // no file and attaches no stream.
            if (bmap == null)
                final_file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            ;
        }
    }

    private Intent _ShareByIntent(MessageInfo msg) {

        final Intent shareIntent = MakeShareIntent(msg.post, msg, true);

        // Only image resources get a stream. Any other type keeps the text-only intent from
        // MakeShareIntent.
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
                // The file's existence after saving is the only sign that saving succeeded. The
                // stream, the JPEG type and the read grant are added only then.
                if (fs.exists()) {

                    shareIntent.setType("image/jpeg");
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, getShareableUri());

                }
            } catch (Exception e) {

            }
        }

        return shareIntent;

    }


    public Intent MakeShareIntent(String share_text, MessageInfo msg_info, boolean add_footer) {
        Intent shareIntent = null;
        try {
            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            String share_link = "";
            try {
                // When deep links are turned off, or building the link throws, share_link stays
                // empty and the footer is followed by nothing.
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

                    // This throws when no user is logged in. The catch then leaves share_link with
                    // the parts already added, ending at the "&u=" value if it was set.
                    share_link = share_link.concat("&ru=" + ParseUser.getCurrentUser().getObjectId());
                }
            } catch (Exception ex) {
            }
            if (add_footer) {
                int large_msg_count = config.getInt("LARGE_MSG_COUNT", 200);
                // The header is added only to long texts. With the default limit of 200, a
                // 250-character post becomes header, two breaks, post, break, footer and link,
                // while a 50-character post gets only the break, footer and link.
                if (share_text.length() > large_msg_count)
                    share_text = GetShareHeaderString() + "<br><br>" + share_text + "<br>" + GetShareFooterString() + share_link;
                else
                    share_text = share_text + "<br>" + GetShareFooterString() + share_link;
            }

            String sharePrefix = "";

            String lineSeparator = System.getProperty("line.separator");
            // Platform line separators become "<br>" so that line breaks survive the Html.fromHtml
            // conversion below, which would otherwise fold raw newlines into spaces.
            String share_text_1 = share_text.replaceAll(lineSeparator, "<br>");
            String share_text_2 = share_text_1.replaceAll(lineSeparator, "<br>");
            share_text = share_text_1;
            // The first heading or line becomes the subject, the rest the body.
            if (share_text.indexOf("</h[1-3]>") > 0) {
                // The offset 9 is the length of the "</h[1-3]>" marker string, so the body starts
                // right after the marker. Only a marker found after position 0 splits the text.
                sharePrefix = share_text.substring(0, share_text.indexOf("</h[1-3]>"));
                share_text = share_text.substring(share_text.indexOf("</h[1-3]>") + 9);
            } else if (share_text.indexOf("<br>") > 0) {
                sharePrefix = share_text.substring(0, share_text.indexOf("<br>"));
                // The offset 4 is the length of "<br>". For example, "Title<br>Body" gives the
                // subject "Title" and the body "Body". A text that starts with "<br>" is not
                // split.
                share_text = share_text.substring(share_text.indexOf("<br>") + 4);
            }

            Log.d("BASE_ACRIVITY1", "ShareByIntent: (html-subject) " + sharePrefix);
            Log.d("BASE_ACRIVITY1", "ShareByIntent: (html-body) " + share_text);

            // The split happens on the HTML text first, and only then are both parts turned into
            // plain text, so markup never reaches the intent extras or the clipboard.
            sharePrefix = Html.fromHtml(sharePrefix).toString();
            share_text = Html.fromHtml(share_text).toString();

            Log.d("BASE_ACRIVITY1", "ShareByIntent: (text-subject) " + sharePrefix);
            Log.d("BASE_ACRIVITY1", "ShareByIntent: (text-body) " + share_text);


            final String sub_body = sharePrefix + "\n" + share_text;
            Handler mainHandler = new Handler(Looper.getMainLooper());


            // The clipboard write is posted to the main looper, so it runs on the UI thread
            // whatever thread built the intent. It runs after this method has returned the intent.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("UI thread", "I am the UI thread");
                    try {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The footer string is used as the clip label, and the clip text is the
                        // same subject plus newline plus body that goes into EXTRA_TEXT.
                        ClipData clip = ClipData.newPlainText(GetShareFooterString(), sub_body);
                        clipboard.setPrimaryClip(clip);
                    } catch (Exception ce) {
                        Log.e("BASE_ACRIVITY1", "ShareByIntent: Caught Clipboard exception: " + ce.getMessage());
                    }
                }
            });

            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sharePrefix);
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharePrefix + "\n" + share_text);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BASE_ACRIVITY1", "ShareByIntent: Caught " + e.getMessage());
        }
        return shareIntent;
    }


    public void loadBanneAd(int count) {

        // Any count above 5 returns at once and shows no banner.
        if (count > 5)
            return;

        boolean show_banner_ad = config.getBoolean("SHOW_BANNER_AD", true);


        Boolean show_mopb_only = config.getBoolean("ONLY_SHOW_MOPUB_BANNER_AD", false);
        boolean force_show_banner_google_only = config.getBoolean("REPLACE_GOOGLE_AD_WITH_SA_AD", false);
        Boolean show_startapp_too = (show_banner_ad && !show_mopb_only && force_show_banner_google_only);

        try {
            // Randomly skip the Google banner for about half of the calls.
            if (Boolean.valueOf(config.getBoolean("SHOW_RANDOM_BANNER_AD", false))) {
                // nextInt(2) returns 0 or 1. A 1 marks the other network for display, which skips
                // the Google banner below.
                int i = random_for_ad.nextInt(2);
                Log.d("BANNER_AD_RAMDOM", "VALUE=" + i);
                if (i == 1)
                    show_startapp_too = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The Google banner starts hidden and is made visible only by onAdLoaded.
        com.google.android.gms.ads.AdView admobAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.ad_view_SMART_BANNER);
        if (admobAdView != null)
            admobAdView.setVisibility(View.GONE);

        if (!show_banner_ad) {
            //nothing to do.
            return;
        } else {


            if (show_mopb_only) {
                return;
            }


            // The Google banner is requested only when banners are on, the other-network-only flag
            // is off and the other network was not chosen.
            if (!show_mopb_only && !show_startapp_too) {

                ShowAdmobBannerAdd(admobAdView);

            }

        }
    }


    private void ShowAdmobBannerAdd(com.google.android.gms.ads.AdView admobAdView) {

        final Boolean try_showing_startapp_if_google_fail = Boolean.valueOf(config.getBoolean("SHOW_STARTAPP_AD_IF_GOOGLE_BANNER_FAIL", false));
        final Boolean try_showing_fb_if_google_fail = Boolean.valueOf(config.getBoolean("SHOW_FB_AD_IF_GOOGLE_FAIL", true));

        if (null != admobAdView) {
            try {
                admobAdView.setAdListener(new com.google.android.gms.ads.b_2() {

                    // This flag is kept per listener. It makes sure that leaving the app rewards
                    // only once between a load or close and the next click.
                    boolean ad_clicked = false;

                    @Override
                    public void onAdLoaded() {

                        LinearLayout acb_ad_layout = (LinearLayout) findViewById(R.id.banner_ad_view);
                        int child_cc = acb_ad_layout.getChildCount();
                        adView = null;
                        for (int i = 0; i < child_cc; i++) {
                            View v = acb_ad_layout.getChildAt(i);
                            if (v.getTag() != null && v.getTag().toString().equals("FB_AD")) {
                                adView = (com.facebook.ads.AdView) v;
                                break;
                            }
                        }

                        // A Facebook banner already in the layout takes precedence, and the Google
                        // banner stays hidden.
                        if (adView != null) {
                            adView.setVisibility(View.VISIBLE);
                            admobAdView.setVisibility(View.GONE);
                        } else
                            admobAdView.setVisibility(View.VISIBLE);

                        ad_clicked = false;
                    }


                    @Override
                    public void onAdLeftApplication() {
                        // The reward is given only for the first click after a load or close, and
                        // only while both fullscreen flags are on.
                        if (config.getBoolean("SHOW_FULLSCREEN_AD", true) && config.getBoolean("ENABLE_FULLSCREEN_AD_REWARDS", true) && !ad_clicked) {
                            RewardWithCoins("ADMOB_REWARDED_BAD_CLICK", config.getInt("ADMOB_REWARDED_BAD_CLICK_AMOUNT", 5));
                        }
                        ad_clicked = true;
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {


                        Log.e("AD_FAILED", "IN FAILED");
                        try {
                            LinearLayout acb_ad_layout;
                            if (try_showing_fb_if_google_fail) {
                                acb_ad_layout = (LinearLayout) findViewById(R.id.banner_ad_view);
                                int child_cc = acb_ad_layout.getChildCount();
                                adView = null;
                                for (int i = 0; i < child_cc; i++) {
                                    View v = acb_ad_layout.getChildAt(i);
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
                                    acb_ad_layout.addView(adView);
                                }

                                adView.loadAd();
                            }
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        com.google.android.gms.ads.d_2 adRequest2;
                        adRequest2 = new com.google.android.gms.ads.d_2.a_2().a();
                        // A new request is made after every close, so the banner keeps refreshing.
                        // The close also resets the click flag.
                        admobAdView.a(adRequest2);

                        if (config.getBoolean("SHOW_FULLSCREEN_AD", true) && config.getBoolean("ENABLE_FULLSCREEN_AD_REWARDS", true))
                            showToast("Ad Dismissed. No coins earned.");

                        ad_clicked = false;
                    }
                });

                com.google.android.gms.ads.d_2 adRequest2;
                adRequest2 = new com.google.android.gms.ads.d_2.a_2().a();
                // The first request is made only after the listener is attached, so its callbacks
                // are not missed.
                admobAdView.a(adRequest2);
            } catch (Exception ex) {
                Log.e("AD_FAILED", "IN EXCEPTION");
            }
        }
    }


    public int GetQueryLimit() {
        // The key depends on the concrete subclass, for example MainActivity gives
        // "QUERY_LIMIT_MAINACTIVITY". It defaults to 20.
        String config_key = "QUERY_LIMIT_" + this.getClass().getSimpleName().toUpperCase();
        int lim = config.getInt(config_key, 20);
        Log.d("LoadFullScreenAdIf", config_key + " : " + lim);
        return lim;
    }
    public String GetAdFrequencyTellerName() {
        // This follows the same naming scheme, for example "AD_FEQ_MAINACTIVITY".
        return "AD_FEQ_" + this.getClass().getSimpleName().toUpperCase();
    }
    public String FullscreenAdIDName() {
        return "AD_ID_" + this.getClass().getSimpleName().toUpperCase();
    }
}
