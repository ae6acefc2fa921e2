/*
 * Builds and handles the per-post context menu for a pager of Parse posts. DropPopupmenu inflates
 * the menu and decides which entries appear from the post's ResourceURL, the static admin flag on
 * AbstractLevel1Activity and whether the current user created the post. It then wires each entry
 * to a helper here or to the activity. The helpers change the post's ParseObject in the
 * background, call cloud functions for admin bulk edits, or copy and share text, reporting through
 * toasts or SweetAlert dialogs. They all read shared static state on AbstractLevel1Activity:
 * is_user_admin_, config and imageLoader.
 */
package com.generic.library.photowebviewer.Posts;

import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.generic.library.Helper.PostUtils;
import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.generic.library.photowebviewer.R;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.HashMap;

/**
 * Stateless holder of static helpers; every method takes the calling activity so it can show
 * toasts, dialogs and start other screens.
 */
public class PostOperationUtils {

    /**
     * Convenience overload for a pager row: the post comes from the row's data holder, and the
     * popup is anchored to the row's context-menu button.
     */
    public static void DropPopupmenu(final AbstractLevel1Activity activity, final ImagePagerAdapter.ViewHolder holder ) {
        DropPopupmenu(activity, holder.dholder.the_post, holder.post_ctx_menu_button_div, holder);
    }
    /**
     * Items are set up after show(); each item sits in its own try block, so a missing menu id or
     * a null field skips only that entry. A null vholder ends setup after the image-related
     * entries, because every later entry reads fields from the row.
     */
    public static void DropPopupmenu(final AbstractLevel1Activity activity, final ParseObject the_post, View view, final ImagePagerAdapter.ViewHolder vholder) {

        PopupMenu popup = new PopupMenu(activity, view);
        //Inflating the Popup using xml file
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.posts_popup, popup.getMenu());
        popup.show();

        try {
            popup.getMenu().findItem(R.id.pmi_share_out).setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Share converts the post into a MessageInfo; that conversion returns null for
                    // a null post or when building the info fails.
                    activity.ShareAnyInBackground(PostOperationUtils.PostObjToMessageInfo(activity, the_post));
                    return false;
                }
            });
        } catch (Exception ex) {}

        try {
            // A null ResourceURL makes isEmpty() throw inside this try, so the item keeps its
            // visibility from the menu XML and gets no listener; the next three blocks behave the
            // same way.
            final String url = the_post.getString("ResourceURL");
            popup.getMenu().findItem(R.id.pmi_open_fullscreen).setVisible((url.isEmpty()? false:true)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    activity.StartFullscreenImageActivity(url, null, the_post.getString("Resource"));
                    return false;
                }
            });
        } catch (Exception ex) {}

        try {
            final String url = the_post.getString("ResourceURL");
            popup.getMenu().findItem(R.id.pmi_comment).setVisible((url.isEmpty()? false:true)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Auto-created users get the login dialog instead of the comments screen, so
                    // only signed-in accounts reach commenting.
                    if (activity.IsAutoCreatedUser()) {
                        activity.initParseUserAndInstallation.ShowLoginDialogBox(false);
                    }
                    else {
                        // The comments screen receives only the post's objectId under POST_ID.
                        Intent intent = new Intent(activity, MHWCommentsActivity.class);
                        intent.putExtra("POST_ID", the_post.getObjectId());
                        activity.startActivityWithInternet(intent, false);
                    }
                    return false;
                }
            });
        } catch (Exception ex) {}

        try {
            final String url = the_post.getString("ResourceURL");
            popup.getMenu().findItem(R.id.pmi_set_as_wallpaper).setVisible((url.isEmpty()? false:true)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    SetAsWallpaper(activity,url);
                    return false;
                }
            });
        } catch (Exception ex) {}

        try {
            final String url = the_post.getString("ResourceURL");
            popup.getMenu().findItem(R.id.pmi_search_image_on_google).setVisible((url.isEmpty()? false:true)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Clicking the row's own search button reuses whatever handler the row already
                    // attached; without a row the activity builds the search from the post's URL
                    // and Resource fields.
                    if(vholder != null && vholder.search_image_on_google != null)
                    {
                        vholder.search_image_on_google.performClick();
                    }
                    else
                        activity.startWebviewActivityForGoogleImageSearch(activity, the_post.getString("ResourceURL"), the_post.getString("Resource"));
                    return false;
                }
            });
        } catch (Exception ex) {}

        if(vholder == null)
            return;

        try {
            popup.getMenu().findItem(R.id.pmi_copy_post_text).setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    CopyToClipboard(activity, vholder, true);
                    return false;
                }
            });
        } catch (Exception ex) {}
        try {
            // Delete is offered to admins and to the post's creator. A null creator_user or
            // current user throws here, so the item keeps its XML visibility.
            boolean show_delete_setting = false;

            show_delete_setting = (AbstractLevel1Activity.is_user_admin_ ||
                    vholder.dholder.creator_user.getObjectId().equals(
                            ParseUser.getCurrentUser().getObjectId()));

            popup.getMenu().findItem(R.id.pmi_delete_post).setVisible(show_delete_setting)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Delegates to the row's delete button so the deletion goes through
                            // the handler already bound to that button.
                            vholder.delete_msg_button.performClick();
                            return false;
                        }
                    });
        } catch (Exception ex) {}
        try {
            boolean show_edit_setting = false;

            // Edit uses the same admin-or-creator rule as delete.
            show_edit_setting = (AbstractLevel1Activity.is_user_admin_ ||
                    vholder.dholder.creator_user.getObjectId().equals(
                            ParseUser.getCurrentUser().getObjectId()));

            popup.getMenu().findItem(R.id.pmi_edit_post).setVisible(show_edit_setting)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            PostUtils.EditPost(activity,vholder.dholder.the_post.getObjectId());
                            return false;
                        }
                    });
        } catch (Exception ex) {}

        // The block below is shown only when the static admin flag is set.
        if(AbstractLevel1Activity.is_user_admin_) {

            popup.getMenu().findItem(R.id.m_area).setVisible(true);
            try {
                popup.getMenu().findItem(R.id.pmi_remove_text).setVisible(true)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                RemoveText(activity, vholder);
                                return false;
                            }
                        });
            } catch (Exception ex) {}

            try {
                popup.getMenu().findItem(R.id.pmi_remove_text_from_user_posts).setVisible(true)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                RemoveTextFromUserPosts(activity, vholder);
                                return false;
                            }
                        });
            } catch (Exception ex) {}

            try {
                popup.getMenu().findItem(R.id.pmi_fix_text_from_user_posts).setVisible(true)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                FixTextFromUserPosts(activity, vholder);
                                return false;
                            }
                        });
            } catch (Exception ex) {}
            try {
                popup.getMenu().findItem(R.id.pmi_pin_to_top).setVisible(true)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                PinItemOnTop(activity, vholder.dholder);
                                return false;
                            }
                        });
            } catch (Exception ex) {}

            try {
                popup.getMenu().findItem(R.id.pmi_copy_post_text_without_links).setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        CopyToClipboard(activity, vholder, false);
                        return false;
                    }
                });
            } catch (Exception ex) {}
            try
            {
                // DONT SHOW THIS TOO
                popup.getMenu().findItem(R.id.pmi_toggle_admin_div).setVisible(false).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return false;
                    }
                });
            }
            catch(Exception ex){}
        }

    }
    /**
     * Copies the row's visible text to the clipboard and counts it as a share. With
     * AddCopyInfoStamp the text is wrapped in the share header or footer plus a deep link; without
     * it only the raw text is copied. Any failure ends in a single "Unable to copy" toast.
     */
    public static void CopyToClipboard(AbstractLevel1Activity activity, ImagePagerAdapter.ViewHolder holder,
                                       boolean AddCopyInfoStamp)
    {
        try {
            String cltext_enhanced = "";
            // Build a deep link to the post when deep linking is enabled
            try {
                // The deep link has the form PROTOCOL + DOMAIN + "/" + lowercased short app name +
                // "?r=ctc&p=postId&u=creatorId&ru=currentUserId". The p and u parts are left out
                // when the post or creator is null. If anything in this block throws, the link
                // stays empty and the copy still goes ahead.
                if (AbstractLevel1Activity.config.getBoolean("ENABLE_DEEPLINK",true)) {
                    String protocol = AbstractLevel1Activity.config.getString("PROTOCOL","http://");
                    String hostname = AbstractLevel1Activity.config.getString("DOMAIN","site.example");
                    String slug = "/" + activity.getString(R.string.app_short_name).toLowerCase();

                    cltext_enhanced = protocol + hostname + slug;

                    cltext_enhanced = String.format("%s?r=ctc", cltext_enhanced);

                    if(holder.dholder.the_post != null) {
                        cltext_enhanced = String.format("%s&p=%s", cltext_enhanced, holder.dholder.the_post.getObjectId());
                    }
                    if(holder.dholder.creator_user != null) {
                        cltext_enhanced = String.format("%s&u=%s", cltext_enhanced, holder.dholder.creator_user.getObjectId());
                    }
                    cltext_enhanced = String.format("%s&ru=%s", cltext_enhanced, ParseUser.getCurrentUser().getObjectId());
                }
            }
            catch(Exception ex){}

            String cltext = "";
            if(AddCopyInfoStamp) {
                // Long posts also get the share header. With the default limit of 200, a
                // 250-character post gets header, text, footer and link, while a 150-character
                // post gets only text, footer and link.
                int MAX_POST_MESSAGE_WITHOUT_ATTACHMENT = AbstractLevel1Activity.config.getInt("LARGE_MSG_COUNT", 200);
                if (holder.post_text_view.getText().toString().length() > MAX_POST_MESSAGE_WITHOUT_ATTACHMENT)
                    cltext = activity.GetShareHeaderString() + "<br><br>THEPOSTMSG<br>" +
                            activity.GetShareFooterString() + cltext_enhanced;
                else
                    cltext = "THEPOSTMSG<br>" + activity.GetShareFooterString() + cltext_enhanced;
            }
            else
                cltext = "THEPOSTMSG";

            String ClipText = "";
            try{
                ClipText = holder.post_text_view.getText().toString();
            }
            catch(Exception ex){}
            // The template is converted from HTML to plain text first, and the post text is
            // substituted afterwards, so markup inside the post itself is never interpreted.
            // replace inserts ClipText literally, so '$' or '\' in the post text are kept.
            cltext = Html.fromHtml(cltext).toString().replace("THEPOSTMSG", ClipText);

            ClipboardManager clipboard = (ClipboardManager)
                    activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The footer string doubles as the clip's label; only the second argument is the
            // copied content.
            ClipData clip = ClipData.newPlainText(activity.GetShareFooterString(), cltext);
            clipboard.setPrimaryClip(clip);
            activity.showToast("Text copied to clipboard");

            // Copying is recorded through the activity's share counter for this post's objectId.
            activity.IncrPostShareCount(holder.msg_object_id.getText().toString(), 1, false, false, true);

        } catch (Exception ex) {
            activity.showToast("Unable to copy the text");
        }
    }
    /**
     * Toggles the post's Pinned flag, for admins or the creator only. When the flag is set it
     * removes the key rather than storing false, so later reads see a missing key. Any exception,
     * such as a null user, is swallowed and nothing happens.
     */
    public static void PinItemOnTop(final AbstractLevel1Activity activity, final ImagePagerAdapter.DataHolder holder)
    {

        try {
            String current_user_id = holder.current_user.getObjectId();
            String creator_user_id = holder.creator_user.getObjectId();

            if (AbstractLevel1Activity.is_user_admin_ ||
                    creator_user_id.equals(current_user_id)) {

                String save_res = "";

                // getBoolean on a missing key yields false, so a never-pinned post takes the pin
                // branch.
                Boolean pinned = holder.the_post.getBoolean("Pinned");
                if (pinned) {
                    holder.the_post.remove("Pinned");
                    save_res = "Un-pinned";
                } else {
                    holder.the_post.put("Pinned", true);
                    save_res = "Will be pinned to top";
                }

                final String finalsave_res = save_res;
                holder.the_post.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {

                        // Only a successful save shows feedback; a failed save is silent and the
                        // local object keeps the toggled value.
                        if(e == null) {
                            activity.showToast(finalsave_res);
                        }
                    }
                });
            }
        } catch (Exception ex) {}
    }

    /**
     * Hides a post by refetching it from the Posts_v1 class by the objectId shown in the row, then
     * saving Visible=false.
     */
    public static void HidePost(final AbstractLevel1Activity activity, final ImagePagerAdapter.ViewHolder holder)
    {
        ParseQuery query = ParseQuery.getQuery("Posts_v1");
        // The fetch uses whatever cache policy the activity applies to its queries.
        activity.SetQueryCachePolocy(query);
        query.getInBackground(holder.msg_object_id.getText().toString(),
                new GetCallback<ParseObject>() {
                    public void done(ParseObject object, ParseException e) {

                        if (e != null){
                            activity.showToast("Unable to hide.\nException: " + e.getMessage());
                        }
                        else
                        if (object == null){
                            activity.showToast("Unable to hide");
                        }
                        else{
                            object.put("Visible", false);
                            // The success toast appears as soon as the save is started, not when
                            // it finishes, and a failed save gives no message.
                            object.saveInBackground();
                            activity.showToast("Msg successfully hidden!!!");
                        }
                    }
                });
    }
    /**
     * Admin action that replaces the post's Message with a fixed string. The row text is cleared
     * in the callback whether or not the save succeeded. Always returns false.
     */
    public static boolean RemoveText(AbstractLevel1Activity activity, final ImagePagerAdapter.ViewHolder vholder)
    {
        ParseObject the_post = vholder.dholder.the_post;
        the_post.put("Message","Surprise...");
        the_post.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                vholder.post_text_view.setText("");
            }
        });
        return false;
    }

    /**
     * Admin bulk action, allowed only when the post's Creator is a bot. Returns true when it
     * refuses with an error and false once the confirmation dialog is shown; the actual work runs
     * in a cloud function after confirmation.
     */
    public static boolean RemoveTextFromUserPosts(final AbstractLevel1Activity activity, final ImagePagerAdapter.ViewHolder holder)
    {
        final ParseObject creator = holder.dholder.the_post.getParseObject("Creator");
        if (creator == null) {
            activity.tryShowError("Unable to recognize post's User.");
            return true;
        }
        // getBoolean treats a missing isBot field as false, so creators without the field are
        // refused.
        Boolean isBot = creator.getBoolean("isBot");
        if (!isBot) {
            activity.tryShowError("For this action, Creator of the Post must be a Bot.");
            return true;
        }

        new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Are you sure?")
                .setContentText("This action will remove TEXT form all posts of this user!")
                .setConfirmText("Yes,remove TEXT!")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog sDialog) {
                        // reuse the same dialog instance to show the result

                        activity.ShowBusy();
                        HashMap<String, String> params = new HashMap<String, String>();

                        params.put("user_id", creator.getObjectId());
                        // The cloud function receives only the creator's objectId under user_id;
                        // its String result is ignored and only the exception decides the outcome.
                        ParseCloud.callFunctionInBackground("remove_text_from_user_posts", params, new FunctionCallback<String>() {
                            @Override
                            public void done(String result, ParseException parseException) {

                                activity.HideBusy();
                                String title = "Removed!";
                                String message = "Text from all posts has been deleted!";
                                if (parseException != null) {
                                    title = "Error!";
                                    message = parseException.getMessage();
                                }
                                // Clearing the confirm listener makes the reused dialog's OK
                                // button just close it, rather than running the removal again.
                                sDialog.setTitleText(title)
                                        .setContentText(message)
                                        .setConfirmText("OK")
                                        .setConfirmClickListener(null)
                                        .changeAlertType(parseException == null ? SweetAlertDialog.SUCCESS_TYPE : SweetAlertDialog.ERROR_TYPE);
                            }
                        });
                    }
                })
                .show();
        return false;
    }

    /**
     * Same flow as RemoveTextFromUserPosts, but calls the fix_text_from_user_posts cloud function
     * and reports "Fixed!" on success.
     */
    public static boolean FixTextFromUserPosts(final AbstractLevel1Activity activity, final ImagePagerAdapter.ViewHolder holder)
    {
        final ParseObject creator = holder.dholder.the_post.getParseObject("Creator");
        if (creator == null) {
            activity.tryShowError("Unable to recognize post's User.");
            return true;
        }
        Boolean isBot = creator.getBoolean("isBot");
        if (!isBot) {
            activity.tryShowError("For this action, Creator of the Post must be a Bot.");
            return true;
        }

        new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Are you sure?")
                .setContentText("This action will fix TEXT form all posts of this user!")
                .setConfirmText("Yes,remove TEXT!")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog sDialog) {
                        // reuse the same dialog instance to show the result

                        activity.ShowBusy();
                        HashMap<String, String> params = new HashMap<String, String>();

                        params.put("user_id", creator.getObjectId());
                        // As above, only user_id is sent, and success is judged solely by
                        // parseException being null.
                        ParseCloud.callFunctionInBackground("fix_text_from_user_posts", params, new FunctionCallback<String>() {
                            @Override
                            public void done(String result, ParseException parseException) {

                                activity.HideBusy();
                                String title = "Fixed!";
                                String message = "Text from all posts has been fixed!";
                                if (parseException != null) {
                                    title = "Error!";
                                    message = parseException.getMessage();
                                }
                                sDialog.setTitleText(title)
                                        .setContentText(message)
                                        .setConfirmText("OK")
                                        .setConfirmClickListener(null)
                                        .changeAlertType(parseException == null ? SweetAlertDialog.SUCCESS_TYPE : SweetAlertDialog.ERROR_TYPE);
                            }
                        });
                    }
                })
                .show();
        return false;
    }
    /**
     * Loads the image synchronously through the shared imageLoader, blocking the calling thread
     * until it arrives, then sets it as the device wallpaper. Failures are only printed, with no
     * message to the user.
     */
    public static void SetAsWallpaper(AbstractLevel1Activity activity, String url)
    {
        try
        {
            final WallpaperManager wallpaperManager=WallpaperManager.getInstance(activity.getApplicationContext());
            wallpaperManager.setBitmap(AbstractLevel1Activity.imageLoader.loadImageSync(url));
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Turns a post into the MessageInfo used for sharing. It returns null for a null post or when
     * anything outside the creator-name and action-link lookups throws.
     */
    public static AbstractLevel1Activity.MessageInfo PostObjToMessageInfo(AbstractLevel1Activity activity, ParseObject msgobj) {

        if (msgobj == null)
            return null;

        AbstractLevel1Activity.MessageInfo inf_inout;
        try {
            String creator_name = "";
            try {
                // Creator name prefers FBName and falls back to the ParseUser username. Any
                // failure, such as a missing Creator, leaves it as an empty string.
                creator_name = msgobj.getParseObject("Creator").getString("FBName");
                if (creator_name == null || creator_name.isEmpty()) {
                    creator_name = ((ParseUser) msgobj.getParseObject("Creator")).getUsername();

                }
            } catch (Exception ex) {
            }

            inf_inout = new AbstractLevel1Activity.MessageInfo();
            inf_inout.SetURLString(msgobj.getString("ResourceURL"), msgobj.getString("ResourceType"));
            inf_inout.msg_object_id = msgobj.getObjectId();
            inf_inout.creator_name = creator_name;
            inf_inout.add_promo_stamp = true;
            inf_inout.post = msgobj.getString("Message");

            // The activity's link-stripping version of Message replaces the raw value assigned
            // just above.
            inf_inout.post = activity.removeActionLinkFromText(msgobj.getString("Message"));

            // The literal "media file" text is treated as having no caption, so the shared text
            // starts empty.
            if(inf_inout.post.equals("media file")) {
                inf_inout.post = "";
            }

            // Long text is cut to 1599 characters: a 1700-character post keeps its first 1596
            // characters plus "...", while one of exactly 1600 is kept whole.
            if (inf_inout.post.length() > 1600)  {
                inf_inout.post = inf_inout.post.substring(0, 1596) + "...";
            }

            try {
                // A non-empty Action_URL adds a line like "Action : URL", except when Action is
                // "Explore". Errors here are ignored, so the info is still returned.
                if (msgobj.getString("Action_URL") != null && !msgobj.getString("Action_URL").isEmpty()) {
                    if(!"Explore".equals(msgobj.getString("Action")))
                    inf_inout.post += "\n" + msgobj.getString("Action") + " : " + msgobj.getString("Action_URL");
                 }
            } catch (Exception ex) {
            }
        }
        catch(Exception ex)
        {
            return null;
        }

        return inf_inout;
    }
}
