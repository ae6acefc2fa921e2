package com.generic.library.photowebviewer;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.e;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import com.generic.library.Helper.InitParseUserAndInstallation;
import com.generic.library.Helper.PostUtils;
import com.generic.library.NotificationUtil.AppLevelParseConfig;
import com.generic.library.photowebviewer.Posts.ImagePagerAdapter;
import com.generic.library.photowebviewer.Posts.MHWCommentsActivity;
import com.generic.library.photowebviewer.Users.UserProfileActivity;
import com.google.android.gms.ads.reward.d_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public abstract class AbstractLevel1Activity extends e implements NavigationView.a_2, InitParseUserAndInstallation.OnIntiParseUserAndInstallation, d_2 {
    public static boolean from_push_notification = false;
    public static boolean is_user_admin_ = false;
    public static FirebaseAnalytics mFirebaseAnalytics;
    public static AppLevelParseConfig config = new AppLevelParseConfig();
    public static String REFERRER = null;
    public final InitParseUserAndInstallation initParseUserAndInstallation = new InitParseUserAndInstallation(this);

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

        String CMN = "com.parse.Data";
        try {
            if (intent != null) {
                if ((intent.getDataString()) != null) {
                    Log.i("BASE_ACRIVITY1", "_intent intent.toString() : " + intent.toString());
                }
                Log.i("BASE_ACRIVITY1", "_intent getDataString()   : " + intent.getDataString());
            }
            String msg_from_parse = intent.getStringExtra(CMN);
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

            for (String item : config.getList("EXCLUDED_HOSTS")) {
                if (item.equals(data.getHost())) {
                    is_supported_url = true;
                    break;
                }
            }
            if (is_supported_url) {
                String USUALWAYS_LOAD_IN_CHROME;
                USUALWAYS_LOAD_IN_CHROME = intent.getDataString();

                Intent openURL = new Intent(android.content.Intent.ACTION_VIEW);
                openURL.setData(Uri.parse(USUALWAYS_LOAD_IN_CHROME));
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
            if (REFERRER == null) {
                data = intent.getData();
            } else {
                Log.d("BASE_ACRIVITY1", "APP INSTALL REFERRER: " + REFERRER);
                data = Uri.parse(REFERRER);
                from_referrer = true;
            }

            if (data != null) {
                objectId = data.getQueryParameter("POST");
                user_profile_id = data.getQueryParameter("PROFILE");
                ref_user_id = data.getQueryParameter("USER");
                extras = data.getQueryParameter("EXTRAS");
                referrer = data.getQueryParameter("REFERRER");

                if (ref_user_id == null) {
                    LoadUrlWithInternalWebview(this, REFERRER);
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

                    mFirebaseAnalytics.a("my_campaign", bundle);
                }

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
                    extras = "undefined";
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

        REFERRER = null;
        return showPrompt;
    }


    static public void ShowCopyableMsgDebug(Context context, String title, String msg) {
        if (is_user_admin_) {
            ShowCopyableMsg(context, title, msg);
        }
    }

    static public void ShowCopyableMsg(Context context, String title, String msg) {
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
            return (user.getEmail() == null) || (user.getEmail().contains("@not.set"));
        } catch (Exception ex) {
        }
        return false;
    }

    public void IncrCoins(int incr) {

        if (ParseUser.getCurrentUser().has("CM"))
            incr *= ParseUser.getCurrentUser().getNumber("CM").floatValue();

        final int final_coins = ParseUser.getCurrentUser().getInt("COINS");
        if (final_coins + incr <= 0) {
            ParseUser.getCurrentUser().put("COINS", 0);
        } else {
            ParseUser.getCurrentUser().increment("COINS", incr);
        }

        final int final_incr = incr;

        SaveCallback err_fun = new SaveCallback() {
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

        ParseUser.getCurrentUser().saveInBackground(err_fun);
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

        cn.pedant.SweetAlert.e dlg = new cn.pedant.SweetAlert.e(this, 0).a("Send Private Message to - " + to_user_name).c("Close")
                .a(input).d("Send")
                .a(new cn.pedant.SweetAlert.e.a_2() {
                    @Override
                    public void onClick(cn.pedant.SweetAlert.e sDialog) {
                        try {
                            sDialog.cancel();
                        } catch (Exception ignored) {
                        }
                    }
                }).b(new cn.pedant.SweetAlert.e.a_2() {
                    @Override
                    public void onClick(cn.pedant.SweetAlert.e sDialog) {
                        int min_coins_needed = 2;
                        try {
                            min_coins_needed = to_unknown_user ? config.getInt("COINS_FOR_DIRECT_MESSAGE_TO_UNKNOWN", 50) : push_type.equals("MESSAGE") ? 1 : config.getInt("COINS_FOR_DIRECT_MESSAGE", 10);
                        } catch (Exception ignore) {
                        }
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
                        String NA = PostUtils.GetAbusingWords(message);
                        if (!NA.isEmpty()) {
                            if (is_user_admin_) {
                                showToast("Reply rejected!\n(It contains abusing words '" + NA + "')");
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
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        ShowCopyableMsgDebug(this, "Device ID", android_id);
    }

    public void GoogleShareClick(View view) {
    }


    public void StartProductsGalleryView(View viewToMoveUpWards) {
    }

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
            if (new_resource_path == null || new_resource_path.isEmpty())
                return;
            resource_path = new_resource_path;
            resource_uri = Uri.parse(resource_path);
            if (resource_type != null)
                resource_type = new_resource_type;
        }

        public void AskUserToStamp(Activity activity) {
            android.support.v7.app.d_2.a_2 builder = new android.support.v7.app.d_2.a_2(activity);
            builder.b("Add Stamp?")
                    .a("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int id) {
                            add_promo_stamp = true;
                        }
                    })
                    .b("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int id) {
                            add_promo_stamp = false;
                        }
                    });
            builder.b().show();
        }
    }

    public interface OnBusyServerCheck {
        public boolean AllowBack();

        public void Retry();

        public void OkToGo();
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

    interface OnShareIntentReady {
        public void IntentReady(Intent intent);
    }

    public String GetShareHeaderString() {
        return "";
    }

    public String ImagePathIfDropboxMakePrivate(String resource_url)
    {
        return resource_url;
    }
}
