/*
 * Composes, checks and saves user posts to the Parse class Posts_v1 from an Android activity.
 * PostUserMsgWithFloatingDialog takes the text and an optional shared media URI. It turns that URI
 * into a local file through UriToLocalFilePathConvertor and CopyLocally, shows the compose dialog
 * and, on Submit, uploads the media before handing a key/value map to
 * PostWithReviewAndUpdateDialogBox. That method charges coins, makes at most five attempts and
 * calls PostWithReview, which applies the text rules before FetchPostAndSave, SaveOnParse and
 * SavePostInBackground write the map onto a new or existing ParseObject. Static state on
 * AbstractLevel1Activity is read throughout, such as is_user_admin_, config and
 * latest_post_parse_file.
 */
package com.generic.library.Helper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.util.Linkify;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.generic.library.DropBox.OnUploadFile;
import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.generic.library.photowebviewer.Posts.PostOperationUtils;
import com.generic.library.photowebviewer.Posts.SellProductActivity;
import com.generic.library.photowebviewer.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;

/**
 * Stateless holder of static helpers; each call needs an AbstractLevel1Activity for dialogs,
 * toasts, config and server calls.
 */
public class PostUtils {

    /**
     * Guesses a MIME type from the extension at the end of a URL or path; returns null when there
     * is no extension or it is not known to MimeTypeMap.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        return type;
    }

    /**
     * Entry point for composing a post: checks permission, network and login, builds the dialog,
     * previews the media and wires Submit to upload and save; msg prefills the text and sUri may
     * be null for a text-only post.
     */
    static public void PostUserMsgWithFloatingDialog(final AbstractLevel1Activity activity, String msg, Uri sUri) {
        String prefilled_msg;
        // Empty text or text containing "photo from" is replaced by the clipboard text
        try
        {
            // A null clipboard text throws inside this try, so the catch falls back to msg, or to
            // an empty string when msg is null, and prefilled_msg is never null below.
            if (msg!=null && !msg.isEmpty() && !msg.toLowerCase().contains("photo from")) {
                prefilled_msg = msg;
            } else {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                prefilled_msg = clipboard.getText().toString();
            }
        }catch (Exception e){prefilled_msg = msg != null ? msg : "";}

        // Runtime storage permission exists only from Android M; on older versions the check is
        // skipped and the flow continues.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                // The permission request is asynchronous and its listener is empty, so this call
                // returns right after showing the error dialog; the user retries through the
                // dialog's confirm button.
                AddAppPermissions addAppPermissions = new AddAppPermissions();
                addAppPermissions.AskForRequiredPermissions(activity,
                        new AddAppPermissions.OnAddAppPermissionListener() {
                            public void OnAddPermission() {
                            }
                        }, true);

                try {
                    SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
                    dialog.setTitleText("Oops...");
                    final String retry_msg = prefilled_msg;
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // Re-enters the whole flow with the text already gathered, so a retry
                            // after granting permission keeps the user's message.
                            PostUserMsgWithFloatingDialog(activity, retry_msg, sUri);

                            try {
                                dialog.dismiss();
                            }catch (Exception e){}
                        }
                    });
                    dialog.setContentText("To share media files, you need to provide read access to media files.").show();
                }catch (Exception e){}

                return;
            }
        }

        // Fails early before any dialog is built, because every later step needs the server.
        if (!AbstractLevel1Activity.isNetworkAvailable(activity)) {
            activity.tryShowError("Check your Internet Connection!");
            return;
        }

        // Auto-created accounts are sent to the login dialog instead of composing; the post is
        // dropped and must be started again.
        if (activity.IsAutoCreatedUser())
        {
            activity.initParseUserAndInstallation.ShowLoginDialogBox(false);
            return;
        }
        else
        {
            try {
                // Refreshes the current user in the background; the Submit handler later reads
                // AllowVisiblePost from this user object.
                ParseUser.getCurrentUser().fetchInBackground();
            } catch (Exception e) { }
        }

        Log.e("PostUserMsgWithFloatingDialog", "PostUserMsgWithFloatingDialog is being called");

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Write a new post");
        alert.setIcon(R.drawable.ic_local_post_office_black);

        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.dyn_compose_new_post, null);

        EditText edit = (EditText) v.findViewById(R.id.message);
        final ImageView share_image = (ImageView) v.findViewById(R.id.image);
        final FrameLayout share_framelayout = (FrameLayout) v.findViewById(R.id.video_frame);
        final VideoView share_video = (VideoView) v.findViewById(R.id.video);
        Button add_media_btn = (Button) v.findViewById(R.id.add_media_button);
        final CheckBox broadcast_to_all = (CheckBox) v.findViewById(R.id.broadcast);
        final CheckBox broadcast_to_none = (CheckBox) v.findViewById(R.id.no_one);

        // Broadcast choices are shown only to admins, so for other users both boxes stay unchecked
        // and channel_hint keeps its default.
        if (AbstractLevel1Activity.is_user_admin_) {
            broadcast_to_all.setVisibility(View.VISIBLE);
            broadcast_to_none.setVisibility(View.VISIBLE);
        }
        else {
            broadcast_to_all.setVisibility(View.GONE);
            broadcast_to_none.setVisibility(View.GONE);
        }

        try
        {
            // A null sUri throws here and the catch at the end skips all URI filtering and
            // analytics.
            String share_uri = sUri.toString();
            if (share_uri!=null && !share_uri.isEmpty())
            {
                Log.d("SHARE_URI", ""+sUri.toString());

                // The app's own package name is always a filter word, and the config list
                // URIFilterWords adds more when config is present.
                List<String> filter_words = new ArrayList<String>();
                filter_words.add(activity.getApplicationContext().getPackageName());

                if (AbstractLevel1Activity.config != null) {
                    try {
                        List<String> words = AbstractLevel1Activity.config.getList("URIFilterWords");
                        filter_words.addAll(words);
                    }catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception ee) { }
                    }
                }

                for (String s : filter_words) {
                    // Each word is used as a regular expression, so characters such as dots act as
                    // regex symbols; a match ends the flow for non-admins, while admins get a
                    // toast and continue.
                    if (share_uri.matches(".*?"+s+".*")) {
                        Log.w("SHARE_URI", "Filtered");
                        activity.tryShowError("Something is not good!");
                        if (!AbstractLevel1Activity.is_user_admin_) return;
                        activity.showToast("Share form this app is only allowed for Admin");
                    }
                }

                int last_instance_of_slash_position = share_uri.lastIndexOf("/");
                String short_url = share_uri.substring(0, last_instance_of_slash_position);
                activity.tryShowDebug(short_url);
                if (short_url!=null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ImageURI", short_url);
                    AbstractLevel1Activity.mFirebaseAnalytics.logEvent("my_Post", bundle);
                }
            }
        }catch (Exception e){}

        // Copies or resolves the shared media with a 10 MB cap; when the copy is aborted for size,
        // the type can be set while the file no longer exists.
        UriToLocalFilePathConvertor mUriToLocalFilePathConvertor = new UriToLocalFilePathConvertor(activity, sUri, 10).invoke();
        final String finalType =mUriToLocalFilePathConvertor.getType();
        final File share_file = mUriToLocalFilePathConvertor.getShared_file();

        String resource_type = "";

        // The MIME type picks the preview: video types show the video frame, image types show the
        // image view, and anything else shows no preview.
        if(finalType != null && finalType.contains("video"))
        {
            Log.e("PostUserMsgWithFloatingDialog", "media type 'video'");
            resource_type = "video";

            share_framelayout.setVisibility(View.VISIBLE);
            share_video.setVisibility(View.VISIBLE);
            try
            {
                share_video.setMediaController(new MediaController(activity));
                share_video.setVideoURI(Uri.fromFile(share_file));
                share_video.requestFocus();

                share_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        // Seeks 5 ms in once prepared so the VideoView shows a frame instead of
                        // staying blank.
                        share_video.seekTo(5);
                    }
                });
            }
            catch (Exception e) {
            }
        }
        else if(finalType != null && finalType.contains("image"))
        {
            Log.e("PostUserMsgWithFloatingDialog", "media type 'image'");
            resource_type = "image";

            share_image.setVisibility(View.VISIBLE);
            if(share_file != null)
            {
                try {
                    share_image.setImageURI(Uri.fromFile(share_file));
                } catch (Exception e) {
                    try { e.printStackTrace(); } catch (Exception ignore) { }
                }
            }
        }
        else
        {
            Log.e("PostUserMsgWithFloatingDialog", "unknown media type");
        }

        // Turns the field into a five-line, top-left-aligned multi-line editor.
        edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edit.setGravity(Gravity.TOP | Gravity.LEFT);
        edit.setHint("type/paste your quote/story here...and submit for review");
        edit.setSingleLine(false);
        edit.setLines(5);

        alert.setView(v);

        // prefilled_msg is never null here because both branches of the earlier try assign a
        // non-null value.
        if (!prefilled_msg.isEmpty()) {
            edit.append(prefilled_msg);
            edit.setLinksClickable(true);
            edit.setAutoLinkMask(Linkify.WEB_URLS);
        }

        // A final copy is needed because the upload listener below captures it.
        final String finalResource_type = resource_type;
        alert.setPositiveButton("Submit", new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, int which) {
                // Defaults to false when the current user is missing or the read fails.
                boolean visible_post = false;
                try {
                    visible_post = ParseUser.getCurrentUser().getBoolean("AllowVisiblePost");
                } catch (Exception e) { }
                final boolean allow_visible_post = visible_post;

                if (!AbstractLevel1Activity.isNetworkAvailable(activity)) {
                    activity.tryShowError("Check your Internet Connection!");
                    return;
                }

                if (ParseUser.getCurrentUser() == null) {
                    activity.tryShowError("Not connected to App server!");
                    return;
                }

                // Non-admins without AllowVisiblePost only get a thank-you toast and nothing is
                // saved; past this line allow_visible_post can be false only for an admin.
                if (!AbstractLevel1Activity.is_user_admin_ && !allow_visible_post) {
                    activity.showToast("Thanks!\nYour post is submitted for review.");
                    return;
                }

                final ProgressDialog wait_dialog = new ProgressDialog(activity);
                try {
                    wait_dialog.setMessage("Please wait....");
                    wait_dialog.setCancelable(true);
                    wait_dialog.show();
                } catch (Exception e) {
                }

                try {
                    // channel_hint starts as MY_FOLLOWERS; the "none" box is applied after the
                    // "all" box, so checking both gives SKIP_BROADCAST.
                    final HashMap<String, String> map = new HashMap<String, String>();
                    map.put("channel_hint", "MY_FOLLOWERS");
                    if (broadcast_to_all.isChecked()) {
                        map.put("channel_hint", "ALL");
                    }
                    if (broadcast_to_none.isChecked()) {
                        map.put("channel_hint", "SKIP_BROADCAST");
                    }

                    map.put("Message", edit.getText().toString());

                    // A missing file or one deleted for size falls through to the text-only
                    // branch, so the post is saved without media.
                    if (share_file != null && share_file.exists()) {
                        // Integer division rounds down, so a 10.9 MB file counts as 10 and passes,
                        // while an 11 MB file is rejected.
                        long size_in_mb = share_file.length() / (1024 * 1024);
                        if (size_in_mb > 10) {
                            try {
                                wait_dialog.dismiss();
                            } catch (Exception e) {
                            }
                            activity.tryShowError("Error: File size is grater than 10MB ("+size_in_mb+"MB).\nUpload rejected");
                            return;
                        }

                        // Spaces become underscores, for example "My App" becomes My_App, which
                        // prefixes the stored Resource value.
                        final String appNameInFile = activity.GetAppName().replace(" ", "_");

                        // Runs after the media upload; on success it records the resource keys and
                        // moves on to saving, and on any error it dismisses the wait dialog and
                        // shows a message.
                        OnUploadFile upload_listener = new OnUploadFile() {
                            @Override
                            public void Done(String error, String drb_url) {
                                if (error == null) {
                                    map.put("ResourceType", finalResource_type);

                                    // Keeps only the last path segment and strips a trailing
                                    // "?raw=1" (6 characters), so .../photo.jpg?raw=1 becomes
                                    // photo.jpg and Resource becomes My_App/photo.jpg.
                                    int last_instance_of_slash_position = drb_url.lastIndexOf("/");
                                    String short_url = drb_url.substring(last_instance_of_slash_position + 1, drb_url.length());
                                    if (short_url.endsWith("?raw=1")) {
                                        short_url = short_url.substring(0, short_url.length() - 6);
                                    }
                                    String new_resource_url = appNameInFile + "/" + short_url;
                                    map.put("Resource", new_resource_url);

                                    if (drb_url != null && !drb_url.isEmpty()) {
                                        map.put("ResourceURL", drb_url);

                                        wait_dialog.setMessage("Media uploaded successfully\nSharing Post...");
                                        PostWithReviewAndUpdateDialogBox(1, activity, map, allow_visible_post, wait_dialog, "");
                                    } else {
                                        try {
                                            wait_dialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                        activity.tryShowError("Error: Post cancelled\nMedia upload error\nTry after some time");
                                        return;
                                    }
                                } else {
                                    try {
                                        wait_dialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                    Log.e("Post", "Post cancelled\n" + error + "\nTry after some time");
                                    // Error text that mentions dropbox is shown to the user only
                                    // as "Network error".
                                    if(error.contains("dropbox")) error = "Network error";
                                    activity.tryShowError("Unable to publish your post!\n"+error+"\nKindly try after some time.");
                                    return;
                                }
                            }
                        };

                        //Upload file to Parse
                        activity.latest_post_parse_file = null;

                        // Upload is enabled by default, but a null config throws, leaves this
                        // false and cancels the post with an error.
                        boolean enableParseFile = false;
                        try {
                            enableParseFile = AbstractLevel1Activity.config.getBoolean("ENABLE_PARSE_FILE", true);
                        } catch (Exception e) { }

                        if (enableParseFile) {
                            activity.UploadParseFile(share_file.getAbsolutePath(), upload_listener);
                        } else {
                            try {
                                wait_dialog.dismiss();
                            } catch (Exception e) {
                            }
                            activity.tryShowError("Error: Post cancelled\nMedia upload error\nTry after some time");
                        }
                    } else {
                        // Text-only path: no upload, so the map goes straight to the
                        // review-and-save chain with the first attempt count of 1.
                        wait_dialog.setMessage("Please wait....");
                        PostWithReviewAndUpdateDialogBox(1, activity, map, allow_visible_post, wait_dialog, "");
                    }
                } catch (Exception e) {
                    try {
                        wait_dialog.dismiss();
                    } catch (Exception ee) { }
                    try {
                        e.printStackTrace();
                    } catch (Exception ee) {
                    }
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // show() returns the dialog, which the media button needs so it can close it.
        final AlertDialog alertDialog = alert.show();

        // Picking media restarts composing: the current text is kept in the static
        // cached_msg_for_post and the dialog is closed before the picker opens.
        add_media_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AbstractLevel1Activity.cached_msg_for_post = edit.getText().toString();
                alertDialog.cancel();

                Intent intent = null;
                try {
                    // If no activity handles the images picker, the catch retries with a generic
                    // GET_CONTENT intent using the same request code.
                    intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(intent, AbstractLevel1Activity.INTENT_LOAD_IMAGE);
                } catch (Exception e) {
                    try {
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("video/*, images/*");
                        activity.startActivityForResult(intent, AbstractLevel1Activity.INTENT_LOAD_IMAGE);
                    } catch (Exception ee) {
                    }
                }
            }
        });

        try {
            // addLinks turns web URLs already in the field into clickable spans and returns true
            // when it found any.
            if (Linkify.addLinks(edit, Linkify.WEB_URLS)) {
                String weblink = ContainsURL(prefilled_msg);
                if (weblink != null && weblink.length() > 0) {
                }
            }
        } catch (Exception e) { }
    }

    /**
     * Drives one save attempt and its retries: max_try_count starts at 1 and each failure calls
     * back with count + 1, so attempts 1 to 5 reach the server and the sixth call only dismisses
     * the wait dialog and shows the last deny message.
     */
    static public void PostWithReviewAndUpdateDialogBox(final int max_try_count, final AbstractLevel1Activity activity, final HashMap<String, String> map, final boolean allow_visible_post, final ProgressDialog wait_dialog, final String default_deny_msg) {
        if (max_try_count > 5) {
            try { wait_dialog.dismiss(); } catch (Exception ee) { }
            activity.tryShowError(default_deny_msg);
            return;
        }

        if (max_try_count > 1) {
            // From the second attempt on, the wait dialog shows the previous error and the attempt
            // number.
            wait_dialog.setMessage(default_deny_msg + "\n" + "Retying " + max_try_count);
        }

        // The cost defaults to 10 from config; if reading config throws, the initial value of 1 is
        // used.
        int coins = 1;
        try {
            coins = AbstractLevel1Activity.config.getInt("COINS_FOR_NEW_POST", 10);
        } catch (Exception e) {
        }
        // Stops before any server call when the user lacks the coins; the dialog flag passed is
        // false.
        if (!activity.HasRequiredCounsShowNotEnoughCoinsDialog(coins, false)) {
            wait_dialog.dismiss();
            return;
        }

        final int final_coin_value = coins;
        PostWithReview(activity, map, allow_visible_post,
                    new GetCallback<ParseObject>() {
                        public void done(final ParseObject object, ParseException e) {
                            // A null object means the post never reached the server and e carries
                            // the reason; the next attempt is started with that reason as the deny
                            // message.
                            if (object == null) {
                                String deny_msg = "Error: Your post is rejected\n";
                                deny_msg += e.getMessage();

                                PostWithReviewAndUpdateDialogBox(max_try_count + 1, activity, map, allow_visible_post, wait_dialog, deny_msg);
                                return;
                            } else {
                                // Success: the wait dialog closes, the coins are deducted only
                                // now, and the user is offered a Facebook share or Skip.
                                if (e == null) {
                                    try {
                                        wait_dialog.dismiss();
                                        activity.IncrCoins(final_coin_value * -1);
                                        SweetAlertDialog new_post_dialog = new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE);
                                        new_post_dialog.setTitleText("Done!")
                                                .setContentText("You have a chance to 'Earn Coins' by listing this post on your Facebook Wall!\n\nNote: You must have to manually paste the text.")
                                                .setConfirmText("Earn Coins!")
                                                .setCancelText("Skip").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(final SweetAlertDialog sDialog) {
                                                try {
                                                    sDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                                                    sDialog.setCancelText("Close");
                                                    sDialog.setTitleText("Please wait");
                                                    sDialog.setContentText("Posting on your wall...");

                                                    // Turns the saved post into the share data, whose
                                                    // resource_path is preloaded before the share
                                                    // starts.
                                                    AbstractLevel1Activity.MessageInfo msg_info = PostOperationUtils.PostObjToMessageInfo(activity, object);

                                                    AbstractLevel1Activity.imageLoader.loadImage(msg_info.resource_path, new ImageLoadingListener() {
                                                        @Override
                                                        public void onLoadingStarted(String imageUri, View view) {
                                                        }

                                                        @Override
                                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                            try {
                                                                sDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                                                sDialog.setTitleText("Error");
                                                                sDialog.setContentText("Image loading failed");
                                                                sDialog.findViewById(R.id.confirm_button).setVisibility(View.GONE);
                                                            } catch (Exception e) { }
                                                        }

                                                        @Override
                                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                            // Completion and cancellation both trigger the share
                                                            // when TRIGGER_FB_SHARE_ON_AFTER_MSG_POST allows it
                                                            // (default true); only a load failure switches the
                                                            // dialog to an error and hides its confirm button.
                                                            if (AbstractLevel1Activity.config.getBoolean("TRIGGER_FB_SHARE_ON_AFTER_MSG_POST", true)) {
                                                                activity.FacebookPostOnWallClick(msg_info);
                                                            }
                                                            sDialog.dismiss();
                                                        }

                                                        @Override
                                                        public void onLoadingCancelled(String imageUri, View view) {
                                                            if (AbstractLevel1Activity.config.getBoolean("TRIGGER_FB_SHARE_ON_AFTER_MSG_POST", true)) {
                                                                activity.FacebookPostOnWallClick(msg_info);
                                                            }
                                                            sDialog.dismiss();
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(final SweetAlertDialog sDialog) {
                                                try {
                                                    sDialog.dismiss();
                                                } catch (Exception e) { }
                                                activity.showToast("Your post is listed");
                                                // Skipping the share shows a full-screen ad under
                                                // the _USERPOST ad and frequency names and brings
                                                // the new post's notification to the top.
                                                activity.LoadFullScreenAdIfAllowed(activity.FullscreenAdIDName() + "_USERPOST", activity.GetAdFrequencyTellerName() + "_USERPOST");
                                                activity.BringGivenNotificationOnTop(object.getObjectId().toString(), null, false, -1);
                                            }
                                        }).show();
                                    } catch (Exception ee) { }

                                } else {
                                    // The save returned an object together with an error: the
                                    // error code and message become the deny text, and
                                    // SignOutIfInvalidSession handles a session error before the
                                    // retry.
                                    String deny_msg = "Error:" + e.getCode() + ": Unable to post\nTry after some time\n";
                                    deny_msg += e.getMessage();
                                    try {
                                        wait_dialog.dismiss();
                                    } catch (Exception ee) { }
                                    activity.SignOutIfInvalidSession(e);

                                    PostWithReviewAndUpdateDialogBox(max_try_count + 1, activity, map, allow_visible_post, wait_dialog, deny_msg);
                                    return;
                                }
                            }
                        }
                    }
        );
    }

    /**
     * Returns the first space-separated word that fully matches Patterns.WEB_URL, or an empty
     * string when none does or mgs is null; tabs and line breaks are turned into spaces first so
     * words on separate lines split apart.
     */
    static public String ContainsURL(String mgs) {
        String surl = "";
        try {
            mgs = mgs.replaceAll("[\\t\\n\\r]", " "); //remove \n ..etc
            String[] words = mgs.split(" ");
            for (int i = 0; i < words.length; i++) {
                if (Patterns.WEB_URL.matcher(words[i]).matches()) {
                    surl = words[i];
                    Log.w("PostUserMsgWithFloatingDialog", "URL FOUND IN MSG: " + words[i]);
                    break;
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ee) { }
        }

        return surl;
    }

    /**
     * Returns every list entry found in the message, each followed by a line break, or an empty
     * string when none match; the built-in list is extended by the config list FilterWords.
     */
    static public String GetAbusingWords(String mgs) {
        String found_awords = "";
        List<String> awords = new ArrayList<String>();
        awords.add("fuck");
        awords.add("fucking");
        awords.add("f u c k");
        // Entries are regex fragments, so literal asterisks are escaped.
        awords.add("f\\*\\*k");
        awords.add("\\*fuck\\*");
        awords.add("c0ck");
        awords.add("cunt");
        awords.add("sex");
        awords.add("dick");
        awords.add("pussy");
        awords.add("cocksucker");
        awords.add("asshole");
        awords.add("tits");
        awords.add("ahole");
        awords.add("anus");
        awords.add("boobs");
        awords.add("b00bs");
        awords.add("titt");
        awords.add("porn");
        awords.add("p0rn");

        awords.add("chutia");
        awords.add("randi");
        awords.add("ki choot");
        awords.add("madarchoad");
        awords.add("bhanchood");

        if (AbstractLevel1Activity.config != null) {
            try {
            List<String> words = AbstractLevel1Activity.config.getList("FilterWords");
                awords.addAll(words);
            }catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception ee) {}
            }
        }

        try {
            for (String word : awords) {
                Log.w("GetAbusingWords","CHECKING: "+word);
                // Only the message is lowercased, so an entry matches only if written in
                // lowercase, and the \b anchors mean an entry inside a longer word does not match;
                // a null message throws and returns what was found so far.
                if (mgs.toLowerCase().matches(".*?\\b" + word + "\\b.*")) {
                    found_awords += word + "\n";
                    Log.w("PostUserMsgWithFloatingDialog", "ABUSING WORD FOUND IN MSG: " + word);
                }
            }
        }catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ee) { }
        }

        Log.w("PostUserMsgWithFloatingDialog", "All FOUND ABUSING WORDS: " + found_awords);

        return found_awords;
    }

    /**
     * Applies the posting rules to the map, then either sends a non-admin to the product-post
     * screen with the rejected text or saves a copy of the map; callback receives the save result
     * only in the save branch.
     */
    static public void PostWithReview(final AbstractLevel1Activity activity, final HashMap<String, String> map, final boolean allow_visible_post, final GetCallback<ParseObject> callback) {
        String msg = map.get("Message");
        String urlText = map.get("ResourceURL");
        boolean has_file = true;

        // A post counts as media only when ResourceURL is non-empty, which the Submit handler sets
        // after a successful upload.
        if (urlText == null || urlText.isEmpty()) {
            has_file = false;
        }

        String deny_msg = "Post rejected!\nPlease compose something meaningful";
        boolean reject_msg = false;
        // Branch rules: without posting rights the post is rejected; with media, a short (under 2
        // characters) or abusive caption is replaced by "Surprise..." and kept; text-only posts
        // under 10 characters or with abusive words are rejected.
        if (!allow_visible_post) {
            deny_msg = "Post rejected!\nYou are not authorized to make a post...";
            reject_msg = true;
        } else if (has_file) {
            Log.w("PostUserMsgWithFloatingDialog", "hasResourceUrl");
            if (!GetAbusingWords(msg).isEmpty()) {
                map.put("Message", "Surprise...");
            }else if (msg.length() <2) {
                map.put("Message", "Surprise...");
            }
        } else {
            Log.w("PostUserMsgWithFloatingDialog", "plane text message. length: " + msg.length());
            if (msg == null || msg.length() < 10) {
                Log.w("PostUserMsgWithFloatingDialog", "Very short message... setting reject_msg = true");
                reject_msg = true;
            } else {
                String abusing_words = GetAbusingWords(msg);
                if (!abusing_words.isEmpty()) {
                    deny_msg = "Post rejected!\n(It contains abusing words '"+abusing_words+"')";
                    // ReviewFor stays in the map, so an admin's post saved despite abusive words
                    // carries the matched words as a field.
                    map.put("ReviewFor", "(Review for Abusing Language) "+abusing_words);
                    reject_msg = true;
                }
            }
        }
        Log.w("PostUserMsgWithFloatingDialog", "is_admin: " + AbstractLevel1Activity.is_user_admin_ + "  reject_msg: " + reject_msg + "  can_post: " + allow_visible_post);

        // Admins bypass rejection, so their posts are always saved; a rejection never calls
        // callback, so the wait dialog opened by the caller is not dismissed here.
        if (!AbstractLevel1Activity.is_user_admin_ && (reject_msg))
        {
            activity.showToast(deny_msg);
            Log.w("PostUserMsgWithFloatingDialog", "Message is rejected");
            //Open the product post screen with the rejected message
            Intent myIntent = new Intent(activity, SellProductActivity.class);
            myIntent.putExtra("MESSAGE", msg);
            myIntent.putExtra("PRODUCT_POST", "YES");
            activity.startActivityWithInternet(myIntent, true);
        } else {
            if (AbstractLevel1Activity.is_user_admin_)
            {
                Log.d("PostUserMsgWithFloatingDialog", "The post will be visible");
                // Only admin posts get Visible set; SaveOnParse turns this string into a boolean
                // field.
                map.put("Visible", "true");
            }

            // A copy is saved, so a retry with the same map still has the keys the save removes.
            PostUtils.FetchPostAndSave(activity, new HashMap<String, String>(map), callback);
        }
    }

    /**
     * A PostObjectId key selects editing: the key is removed so it is not written as a field, the
     * existing Posts_v1 row is fetched and then updated; without the key a new Posts_v1 object is
     * created.
     */
    static private void FetchPostAndSave(final AbstractLevel1Activity activity, final HashMap<String, String> map, final GetCallback<ParseObject> callback) {
        String postId = null;
        try {
            postId = map.get("PostObjectId");
            map.remove("PostObjectId");
        } catch (Exception e) {}

        if (postId != null) { //editing preposted messages
            final ParseObject dummy = new ParseObject("Posts_v1");
            dummy.setObjectId(postId);

            ParseQuery<ParseObject> post_query = ParseQuery.getQuery(dummy.getClassName());
            AbstractLevel1Activity.SetQueryCachePolocyStatic(post_query);
            // A fetch error goes straight to callback with a null object, which the retry chain
            // treats as a failed attempt.
            post_query.getInBackground(dummy.getObjectId(), new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e != null) {
                        if (callback != null) callback.done(null, e);
                        return;
                    }
                    PostUtils.SaveOnParse(activity, object, map, callback);
                }
            });

        } else { //new post
            final ParseObject newMasterItem = new ParseObject("Posts_v1");
            PostUtils.SaveOnParse(activity, newMasterItem, map, callback);
        }
    }

    /**
     * Copies the map onto the ParseObject and then saves it; the map is changed along the way,
     * since Visible, max_push_delay_in_min and, in FetchPostAndSave, PostObjectId are removed.
     */
    static private void SaveOnParse(final AbstractLevel1Activity activity, final ParseObject newMasterItem, final HashMap<String, String> map, final GetCallback<ParseObject> callback) {
        if (map != null) {
            String isVisible = map.get("Visible");
            if (isVisible != null) {
                map.remove("Visible");

                // Only the exact strings "true" and "false" change Visible; any other value is
                // dropped because the key has already been removed.
                if (isVisible.equals("true")) {
                    Log.d("setRatingOnParse", "This post will be Visible to all");
                    newMasterItem.put("Visible", true);
                } else if (isVisible.equals("false")) {
                    Log.d("setRatingOnParse", "This post will _NOT_ be Visible to all");
                    newMasterItem.put("Visible", false);
                }
            }

            String resource_url = map.get("ResourceURL");
            // The uploaded ParseFile is attached only to the post whose ResourceURL is its URL,
            // and is cleared after use so it cannot be attached to a later post.
            if (resource_url != null && activity.latest_post_parse_file != null && resource_url.equals(activity.latest_post_parse_file.getUrl())) {
                newMasterItem.put("resource_file", activity.latest_post_parse_file);
                activity.latest_post_parse_file = null;
            }

            //Creator
            newMasterItem.put("Creator", ParseUser.getCurrentUser());
            newMasterItem.put("CreatorId", ParseUser.getCurrentUser().getObjectId());

            // A non-empty CreatorId key overrides the current user as creator with a pointer-only
            // ParseUser holding that id.
            try {
                String creatorId = map.get("CreatorId");
                if (creatorId != null && !creatorId.isEmpty()) {
                    ParseUser user = new ParseUser();
                    user.setObjectId(creatorId);
                    newMasterItem.put("Creator", user);
                    newMasterItem.put("CreatorId", creatorId);
                }
            } catch (Exception e) { }

            //process push delay
            try {
                // The key is removed before parsing, so it never reaches the loop; a missing or
                // non-numeric value throws NumberFormatException and no delay is set, while "15"
                // stores 900000 ms.
                String val = map.get("max_push_delay_in_min");
                map.remove("max_push_delay_in_min");

                newMasterItem.put("max_push_delay_in_ms", Integer.parseInt(val) * 60 * 1000); //integer minutes to ms
            } catch (Exception e) {
            }

            for (Map.Entry<String, String> entry : map.entrySet()) {
                try {
                    String val = entry.getValue();
                    Log.d("MAP_V", "Key: " + entry.getKey() + "  Val: " + val);
                    // Remaining values become booleans when they are exactly "true" or "false" and
                    // strings otherwise; a null value deletes the field, and a null ResourceURL
                    // also deletes ResourceType so an edit can drop the media.
                    if (val != null && (val .equals("true") || val .equals("false"))) {
                        newMasterItem.put(entry.getKey(), Boolean.parseBoolean(val));
                    }else if(val == null) {
                        Log.d("MAP_V", "Removed Key: " + entry.getKey());
                        newMasterItem.remove(entry.getKey());

                        if(entry.getKey().equals("ResourceURL"))
                            newMasterItem.remove("ResourceType");
                    } else {
                        newMasterItem.put(entry.getKey(), val);
                    }
                } catch (Exception e) { }
            }

            // ShareCount is written back from ParseUtils.GetInt on this object, so the field is
            // set on new and edited posts alike.
            newMasterItem.put("ShareCount", ParseUtils.GetInt(newMasterItem, "ShareCount"));
        }

        SavePostInBackground(activity, newMasterItem, callback);
    }

    /**
     * Saves the object and lets HandleBusyServer decide: Retry saves the same object again, and
     * OkToGo passes the object and the save exception, null on success, to callback.
     */
    static private void SavePostInBackground(final AbstractLevel1Activity activity, final ParseObject newMasterItem, final GetCallback<ParseObject> callback) {
        newMasterItem.saveInBackground(new SaveCallback() {
            public void done(final ParseException e) {
                activity.HandleBusyServer(e, new AbstractLevel1Activity.OnBusyServerCheck() {
                    @Override
                    public void Retry() {
                        SavePostInBackground(activity, newMasterItem, callback);
                    }

                    @Override
                    public void OkToGo() {
                        if (callback != null) {
                            callback.done(newMasterItem, e);
                        }
                    }

                    @Override
                    public boolean AllowBack() {
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Streams in into outFile with a 1 KB buffer and deletes the file when the stream passes the
     * limit; the caller owns and closes in.
     */
    static public void CopyLocally(AbstractLevel1Activity activity, InputStream in, File outFile, int max_file_size_in_mb) {
        FileOutputStream out = null;
        boolean capture_aborted = false;
        try {
            out = new FileOutputStream(outFile);
            byte[] buf = new byte[1024];
            int len;
            long total_len = 0;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                total_len = total_len + len;
                // stop once the size limit is exceeded
                if (total_len > max_file_size_in_mb * 1024 * 1024) {
                    activity.showToast("Shared media content is too big. (Max limit 10MB)");
                    capture_aborted = true;
                    break;
                }
            }
        }catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ee) {
            }
        }
        finally {
            try { out.close(); }
            catch (IOException e) {
                try { e.printStackTrace(); } catch (Exception ee) { }
            }
        }

        if (capture_aborted && outFile.exists()) {
            outFile.delete();
        }
    }

    /**
     * Builds a channel name by dropping every character that is not an ASCII letter or digit and
     * prefixing "C", so "a.b-1" becomes "Cab1".
     */
    static public String EmailToChannelName(String email) {
        email = email.replaceAll("[^0-9A-Za-z]", "");
        return "C" + email;
    }

    /**
     * Creates one visible, published image post with the caption "Surprise..." as the current
     * user; non-admins skip it once the device's app-open count exceeds 5.
     */
    static public void MakeDefaultPost(final AbstractLevel1Activity activity) {
        try {
            int total_app_open_count = activity.GetDeviceLevelUsageCount();
            if(!AbstractLevel1Activity.is_user_admin_ && total_app_open_count >5) return;
        }catch (Exception e) {}

        String default_post_url = "https://thebarchive.com/data/b/image/1479/20/1479209343990.png";
        try {
            // A random entry from the config array replaces the built-in image URL; a missing
            // array or empty config throws and keeps the built-in one.
            JSONArray ar = AbstractLevel1Activity.config.getJSONArray("DEFAULT_POST_IMAGES_URLS", null);
            default_post_url = ar.get(new Random().nextInt(ar.length())).toString();
            Log.d("RAMDOM", "Randomly selected default post: "+default_post_url);
        } catch (Exception e) { }

        ParseObject object = new ParseObject("Posts_v1");
        object.put("Creator", ParseUser.getCurrentUser());
        object.put("CreatorId", ParseUser.getCurrentUser().getObjectId());

        object.put("Visible", true);
        object.put("Published", true);
        // A ShareCount of -10 places this post below ordinary ones wherever ShareCount ranks
        // posts.
        object.put("ShareCount", -10);//setAsLowRanking

        object.put("Message", "Surprise...");
        object.put("ResourceType", "image");
        object.put("ResourceURL", default_post_url);

        object.saveInBackground(new SaveCallback() {

            @Override
            public void done(ParseException e) {
                activity.SignOutIfInvalidSession(e);

                if (e != null) {
                    Log.e("BOTT", e.getCode() + "IN EXP FOR CREATING POOOOST" + e.getMessage());
                } else {
                    Log.e("BOTT", "POST CREATED");
                }
            }
        });

    }

    /**
     * Editing happens in SellProductActivity: POST_ID selects the post and the message starts
     * empty.
     */
    public static void EditPost(final AbstractLevel1Activity activity, String objectId)
    {
        //Open Activity to edit the post
        Intent myIntent = new Intent(activity, SellProductActivity.class);
        myIntent.putExtra("MESSAGE", "");
        myIntent.putExtra("POST_ID", objectId);
        activity.startActivityWithInternet(myIntent, true);
    }

    /**
     * Turns a shared URI into a local File and MIME type; call invoke() once and then read
     * getShared_file() and getType(), both of which stay null when the URI is null or resolution
     * fails.
     */
    public static class UriToLocalFilePathConvertor {
        private AbstractLevel1Activity activity;
        private Uri uri;
        /**
         * MIME type from the ContentResolver for content URIs, or guessed from the file extension
         * for plain paths.
         */
        private String type;
        /**
         * For content URIs this is a temporary copy under Constants.STORAGE_ROOT; for plain paths
         * it is the file itself.
         */
        private File shared_file;
        /**
         * Size cap passed to CopyLocally; it applies only to content URIs, because plain paths are
         * not copied.
         */
        private int max_file_size_in_mb;

        public UriToLocalFilePathConvertor(AbstractLevel1Activity activity, Uri uri, int max_file_size_in_mb) {
            this.activity = activity;
            this.uri = uri;
            this.max_file_size_in_mb = max_file_size_in_mb;
        }

        public File getShared_file() {
            return shared_file;
        }

        public String getType() {
            return type;
        }

        /**
         * Returns this so the call can be chained from the constructor; every failure is logged
         * and caught, so the caller must check the file and type for null or a missing file.
         */
        public UriToLocalFilePathConvertor invoke() {
            try {
                if (uri == null || uri.getPath() == null) {
                    Log.e("PostUserMsgWithFloatingDialog", "uri is null or path is null");
                    return this;
                }

                ContentResolver cr = activity.getContentResolver();
                // The extension from the MIME type names the temp file, for example image/png
                // gives tmp.png; each call reuses the same name, so an earlier copy is deleted
                // first.
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(uri));
                type = cr.getType(uri); //to get the media type

                if (type != null) { //content uri: copy it into a tmp file
                    InputStream inputStream = activity.getContentResolver()
                            .openInputStream(uri);
                    shared_file = new File(Constants.STORAGE_ROOT + "/tmp." + extension);
                    shared_file.getParentFile().mkdirs();

                    if (shared_file.exists()) {
                        shared_file.delete();
                    }

                    Log.d("CopyLocally", "" + uri.getPath() + " -> " + shared_file.getAbsolutePath());

                    // If the copy passes the size cap, CopyLocally deletes the file, so the
                    // existence check below fails even though type is set.
                    CopyLocally(activity, inputStream, shared_file, max_file_size_in_mb);
                    inputStream.close();
                } else { //plain file path
                    // A null type is treated as a plain file path taken straight from the URI.
                    File path_file = new File(uri.getPath());
                    // Paths that resolve inside the app's private data directory are refused and
                    // leave shared_file null.
                    if (isInsideAppDataDir(path_file)) {
                        Log.e("PostUserMsgWithFloatingDialog", "path points into app data: " + uri.getPath());
                        return this;
                    }
                    shared_file = path_file;
                    type = getMimeType(shared_file.getAbsolutePath());
                }

                if (shared_file != null && shared_file.exists()) {
                    Log.e("PostUserMsgWithFloatingDialog", "Also post file: " + shared_file.getAbsolutePath());

                    if (type != null) {
                        Log.d("PostUserMsgWithFloatingDialog", "Uri MimeType: " + type);
                    } else {
                        Log.e("PostUserMsgWithFloatingDialog", "sUri MimeType: null");
                    }
                } else {
                    Log.d("PostUserMsgWithFloatingDialog", "share file NOT exists: " + shared_file.getAbsolutePath() + " size: " + (shared_file.length() / (1024 * 1024)) + "MB  ");
                }
            } catch (Exception e) {
                Log.d("PostUserMsgWithFloatingDialog", "Exception: " + e.getMessage());
                try{e.printStackTrace();}catch (Exception ee){}
            }

            return this;
        }

        /**
         * Compares canonical paths, so symlinks and ".." segments are resolved first; the
         * separator suffix means that with a base of /data/data/app, the path /data/data/app2/x is
         * outside while /data/data/app/x is inside.
         */
        private boolean isInsideAppDataDir(File file) throws IOException {
            String base = new File(activity.getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(base) || path.startsWith(base + File.separator);
        }
    }
}
