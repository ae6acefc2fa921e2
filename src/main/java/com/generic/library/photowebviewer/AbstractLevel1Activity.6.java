package com.generic.library.photowebviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v7.app.e;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.generic.library.DropBox.OnUploadFile;
import com.generic.library.Helper.Constants;
import com.generic.library.Helper.InitParseUserAndInstallation;
import com.generic.library.Helper.PostUtils;
import com.generic.library.NotificationUtil.AppLevelParseConfig;
import com.generic.library.photowebviewer.Gallery.MHWListViewActivity;
import com.generic.library.photowebviewer.Gallery.MHWWebViewActivity;
import com.generic.library.photowebviewer.Posts.MHWMsgSwapViewActivity;
import com.generic.library.photowebviewer.Users.UserProfileActivity;
import com.google.android.gms.ads.reward.d_2;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseUser;
import com.parse.ProgressCallback;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class AbstractLevel1Activity extends e implements NavigationView.a_2, InitParseUserAndInstallation.OnIntiParseUserAndInstallation, d_2 {
    public static String topObjID;

    public void startWebviewActivityForGoogleImageSearch(Activity activity, String imageUrl, String localPath){
        try{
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
            url = config.getString("APP_WEBPAGE", "");
        } catch (Exception e) {
        }
        LoadUrlWithInternalWebview(this, url);
    }
    private void StartFirstListView_(boolean forceReset){
        List<String> listImgs = null;
        if(AbstractLevel1Activity.fileTreeMap != null) {
            if (AbstractLevel1Activity.fileTreeMap != null && AbstractLevel1Activity.fileTreeMap.size() > 0) {
                Iterator<Map.Entry<String, List<String>>> its = AbstractLevel1Activity.fileTreeMap.entrySet().iterator();
                if (its.hasNext()) {
                    Map.Entry<String, List<String>> ss = its.next();
                    List<String> sss = ss.getValue();
                    listImgs = sss;
                }
            }

            if (listImgs != null && listImgs.size() > 0) {
                String k[] = new String[listImgs.size()];
                k = listImgs.toArray(k);
                Constants.IMAGES = k;
                ShowImageListClick(Constants.IMAGES,forceReset);
            }
        }
    }
    private void ShowImageListClick(String images[],boolean forceReset) {
        String listTitle = getString(R.string.GALLERY);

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
                PackageInfo pi = pm.getPackageInfo("com.google.android.gm", PackageManager.GET_META_DATA);
                CharSequence x = pi.applicationInfo.loadLabel(getPackageManager());
                String str = String.valueOf(x);
                if (str.toLowerCase().equals("gmail")) {
                    emailIntent.setPackage("com.google.android.gm");
                }
            } catch (Exception e) {
                // gmail is not installed, the chooser offers the other mail apps
            }

            try {
                showToast("Sending e-mail to '" + email+"'");
                startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), 400);
            } catch (ActivityNotFoundException ex) {
            }
        }
    }


    public void clearDiscCache(View view) {
        clearDiscCache();
    }

    public void clearDiscCache() {
        imageLoader.b();
        imageLoader.c();
        showToast("Cached images are deleted");
    }

    public void resetSettings(View view) {
        try {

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
        appName = (String) (appInfo != null ? appPackageManager.getApplicationLabel(appInfo) : "Unknown");
        return appName;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        if(ctx == null)return false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
        } catch (Exception e) {
             return false;
        }
    }


    public void HideKeyboard() {
        View view = this.getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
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
        if(is_user_admin_)showToast(msg);
    }
    public void showToast(String msg) {
        showToast(msg, Gravity.BOTTOM);
    }

    private void showToast(String msg, int gravity) {
        View parentLayout = findViewById(android.R.id.content);
        if (parentLayout == null) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else {
            HideKeyboard();
            // duration 0 is the long snackbar duration
            Snackbar snackbar = Snackbar.a(findViewById(android.R.id.content), msg, 0)
                    .a("HIDE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view.setVisibility(View.GONE);
                        }
                    });
            View snackbarView = snackbar.a();
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
            frameLayoutParams.gravity = gravity;
            snackbarView.setLayoutParams(frameLayoutParams);
            snackbar.b();
        }
    }

    public void tryShowDebug(String msg) {
        if (is_user_admin_) {
            tryShowMsg("DEBUG: " + msg);
        }
    }

    public void tryShowError(String msg) {
        try {
            new cn.pedant.SweetAlert.e(this, cn.pedant.SweetAlert.e.ERROR_TYPE)
                    .a("Oops...")
                    .b(msg)
                    .show();
        } catch (Exception e) {

        }

    }

    public void tryShowErrorFinish(String title, String msg) {
        tryShowErrorForcedFinish(title, msg, false);
    }

    public void tryShowErrorForcedFinish(String title, String msg, boolean isAdditioan) {
        try {
            cn.pedant.SweetAlert.e alert = new cn.pedant.SweetAlert.e(this, cn.pedant.SweetAlert.e.ERROR_TYPE)
                    .a(title)
                    .b(msg)
                    .d("Back");

            alert.b(new cn.pedant.SweetAlert.e.a_2() {
                @Override
                public void onClick(cn.pedant.SweetAlert.e sweetAlertDialog) {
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
            new cn.pedant.SweetAlert.e(this, cn.pedant.SweetAlert.e.ERROR_TYPE)
                    .a(title)
                    .b(msg)
                    .show();
        } catch (Exception e) {

        }

    }

    public void tryShowMsg(String msg) {
        try {
            new cn.pedant.SweetAlert.e(this, cn.pedant.SweetAlert.e.SUCCESS_TYPE)
                    .a("Awesome!")
                    .b(msg)
                    .show();
        } catch (Exception e) {

        }

    }

    public void tryShowMsg(String title, String msg) {
        try {
            new cn.pedant.SweetAlert.e(this, cn.pedant.SweetAlert.e.SUCCESS_TYPE)
                    .a(title)
                    .b(msg)
                    .show();
        } catch (Exception e) {

        }

    }

    public cn.pedant.SweetAlert.e showError(String msg) {
        return new cn.pedant.SweetAlert.e(this, cn.pedant.SweetAlert.e.ERROR_TYPE)
                .a("Oops...")
                .b(msg);
    }

    public cn.pedant.SweetAlert.e showError(String title, String msg) {
        return new cn.pedant.SweetAlert.e(this, cn.pedant.SweetAlert.e.ERROR_TYPE)
                .a(title)
                .b(msg);
    }

    public cn.pedant.SweetAlert.e showMsg(String msg) {
        return new cn.pedant.SweetAlert.e(this, cn.pedant.SweetAlert.e.SUCCESS_TYPE)
                .a("Awesome!")
                .b(msg);
    }

    public cn.pedant.SweetAlert.e showMsg(String title, String msg) {
        return new cn.pedant.SweetAlert.e(this, cn.pedant.SweetAlert.e.SUCCESS_TYPE)
                .a(title)
                .b(msg);
    }
    private static TextView mText = null;
    public static void dLog(String msg){
        if (Constants.DEBUG) {
            if (mText!= null) {
                mText.append(msg+"\n");
            }
        }
    }

    public void showAboutAppMsg() {
        RecordGoogleAnalytics("App Interaction", "Read Cause Details");
        String html = config.getString("ABOUT_THE_APP", getString(R.string.about_app));
        if (html.isEmpty())
            html = getString(R.string.about_app);

        Log.e("AAYA", "33");
        ShareMsgDialog(html);
    }
    public void StartFirstActivityAfterHome() {

        String SHOW_ACTION= "SHOW_PEOPLE";

        if(AbstractLevel1Activity.config != null) {
            SHOW_ACTION = config.getString("HOME_BUTTON_CLICK_ACTION", "SHOW_PEOPLE");
        }


        if(SHOW_ACTION.toUpperCase().equals("SHOW_GALLERY")) {
            // nothing is started for the gallery
        }else if(SHOW_ACTION.toUpperCase().equals("SHOW_PEOPLE")) {
            startPeopleActivity();
        }else if(SHOW_ACTION.toUpperCase().equals("SHOW_POSTS")) {
            startMessagesActivity(null);
        }


    }
    public void ShareMsgDialog(String html) {
        Log.d("_TRACE_", "========== AbstractHomeActivity.ShareMsgDialog");
        try {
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

            TextView txtLabel2 = (TextView) dialog_view.findViewById(R.id.post_text_view);

            Spanned sp;
            sp = Html.fromHtml(htmlmsg);
            txtLabel2.setText(sp);
            txtLabel2.setMovementMethod(new ScrollingMovementMethod());
            txtLabel2.setMovementMethod(LinkMovementMethod.getInstance());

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
        ParsePush.subscribeInBackground("Updates");
    }


    public void UploadParseFile(String downloadFileLocalPath, OnUploadFile on_file_upload) {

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
            if (isImage) {
                UploadParseFileBitmap(myMiniBitmap, on_file_upload, true);
            } else {
                on_file_upload.Done("Unsupported media type!", null);
            }
        }
    }

    public void UploadParseFileBitmap(final Bitmap bitmap, final OnUploadFile on_file_upload, boolean compress) {

        // Compress image to lower quality scale 1 - 100
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (compress) {

            int UPLOAD_IMAGE_WIDTH = config.getInt("UPLOAD_IMAGE_WIDTH", 720);
            int UPLOAD_IMAGE_QUALITY = config.getInt("UPLOAD_IMAGE_QUALITY", 20);

            float width = UPLOAD_IMAGE_WIDTH;
            float oldwidth = bitmap.getWidth();
            float widthRatio = width / oldwidth;

            if (oldwidth <= width) widthRatio = 1;

            Bitmap matrixBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * widthRatio), (int) (bitmap.getHeight() * widthRatio), false);
            matrixBitmap.compress(Bitmap.CompressFormat.WEBP, UPLOAD_IMAGE_QUALITY, stream);

        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        }
        UploadParseFileByteStream(stream, on_file_upload);
    }

    private void UploadParseFileByteStream(final ByteArrayOutputStream stream, final OnUploadFile on_file_upload) {
        // Create the ParseFile
        final byte[] image = stream.toByteArray();

        ParseUser myUser = ParseUser.getCurrentUser();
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
        BringGivenNotificationOnTop(null, null,false,  -1);
    }
    public void BringGivenNotificationOnTop(final String objectId, String USER_FILTER, boolean FORCE_RESET, int I){
        BringGivenNotificationOnTopSearch(objectId, USER_FILTER, null, FORCE_RESET, I);
    }
    public void BringGivenNotificationOnTopSearch(final String objectId, String USER_FILTER, String SEARCH_FILTER, boolean FORCE_RESET, int I) {
        if(objectId != null && !objectId.isEmpty())topObjID = objectId;
        Log.e("BASE_ACRIVITY1", "BringGivenNotificationOnTop 1(objectId): "+AbstractLevel1Activity.topObjID);

        Intent myIntent = new Intent(this, MHWMsgSwapViewActivity.class);
        if(objectId != null && !objectId.isEmpty())
        myIntent.putExtra("TOPOBJID", objectId);
        if(USER_FILTER != null && !USER_FILTER.isEmpty())
            myIntent.putExtra("USER_FILTER", USER_FILTER);

        if(objectId == null) {
            if(I == -1)
                myIntent.putExtra("USE_GRID", (MHWSettingsActivity.NT_SPINNER_POSITION_INT+1)+"");
            else if (I > 0) {
                myIntent.putExtra("USE_GRID", (I)+"");
            }
        }

        if(FORCE_RESET == true)
            myIntent.putExtra("FORCE_RESET", true);
        startActivity(myIntent);

        Log.e("BASE_ACRIVITY1", "BringGivenNotificationOnTop 2(objectId): "+AbstractLevel1Activity.topObjID);
    }


    public void NewPost(HashMap<String, String> extraColumns, Boolean isPublishToServer, GetCallback<ParseObject> post_callback) {
        setRatingOnParse(post_callback, "Posts_v1", "objectId", "-should-never-match-", extraColumns, "ShareCount", 1, false, isPublishToServer, true);
    }

    public void IncrPostShareCount(String objectId, int byAmount, boolean showToast, boolean isPublishToServer, boolean throwExceptions) {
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

    public static boolean is_user_admin_ = false;
    public static AppLevelParseConfig config = new AppLevelParseConfig();

    public static com.a.a.b.d_2 imageLoader = com.a.a.b.d_2.a();

    public static TreeMap<String, List<String>> fileTreeMap;

    public ParseFile latest_post_parse_file = null;
}
