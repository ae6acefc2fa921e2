package com.generic.library.photowebviewer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.facebook.AccessToken;
import com.generic.library.Helper.AppRater;
import com.generic.library.Helper.InitParseUserAndInstallation;
import com.generic.library.Helper.ParseUtils;
import com.generic.library.NotificationUtil.AppLevelParseConfig;
import com.generic.library.Sharing.GenericShare;
import com.generic.library.photowebviewer.Posts.ImagePagerAdapter;
import com.generic.library.photowebviewer.Users.UserEditProfileActivity;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import cn.pedant.SweetAlert.SweetAlertDialog;

public abstract class AbstractLevel1Activity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, InitParseUserAndInstallation.OnIntiParseUserAndInstallation, RewardedVideoAdListener

{

    public static AppLevelParseConfig config = new AppLevelParseConfig();
    public static boolean is_user_admin_ = false;
    public final InitParseUserAndInstallation initParseUserAndInstallation = new InitParseUserAndInstallation(this);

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
            // The comments item is shown only when the config read succeeds. Its default is true,
            // but an exception leaves it hidden.
            boolean enable_all_comments = false;
            try {
                enable_all_comments = config.getBoolean("ENABLE_ALL_COMMENTS", true);
            } catch (Exception ign) {
            }
            if (enable_all_comments) {
                try {
                    navigationView.getMenu().findItem(R.id.di_item_comments).setVisible(true);
                } catch (Exception ign) {
                }
            }
            // All item changes share one try. A missing item stops the remaining changes in this
            // block.
            try {
                Menu menu = navigationView.getMenu();
                menu.findItem(R.id.di_item_catalogue).setVisible(false);
                menu.findItem(R.id.di_item_logout).setVisible(true);
                // Admin-only items are made visible here but never hidden. A drawer shown earlier
                // to an admin keeps them.
                if (is_user_admin_) {
                    menu.findItem(R.id.di_item_clean_cache).setVisible(true);
                    menu.findItem(R.id.di_item_adminpage).setVisible(true);
                }
            } catch (Exception ign) {
            }


            ParseUser pu = ParseUser.getCurrentUser();
            // With no current user, the header views keep their layout state and the logout button
            // gets no listener.
            if (pu != null) {
                // Auto-created users see no profile details. The button becomes "Sign In" and
                // passes false to the login dialog, while logout passes true.
                if (!IsAutoCreatedUser()) {
                    creator_dp.setVisibility(View.VISIBLE);
                    creator_name.setVisibility(View.VISIBLE);
                    btnEditProfile.setVisibility(View.VISIBLE);
                    tvFollowersCount.setVisibility(View.VISIBLE);
                    tvCreatorId.setVisibility(View.VISIBLE);
                    ImagePagerAdapter.SetCreatorDP(this, creator_dp, pu, 0);
                    ImagePagerAdapter.SetCreatorName(creator_name, pu);
                    tvCreatorId.setText("(" + pu.getEmail() + ")");
                    // The followers field shows the username, and the email field shows the email
                    // in parentheses.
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

            btnEditProfile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(AbstractLevel1Activity.this, UserEditProfileActivity.class);
                        // This opens the editor for the current user. Without a user, the
                        // exception is swallowed and nothing opens.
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



    /**
     * newValue is not read here. Each call records the "Facebook" update and toggles both Facebook
     * buttons.
     */
    private void ToggleFBButtonsAndNotify(int newValue) {
        String __col_name = "Facebook";
        UserUpdate(__col_name);

        ImageButton fbBtn = (ImageButton) findViewById(R.id.s_facebook);
        ImageButton finvBtn = (ImageButton) findViewById(R.id.s_facebook_invite);

        ToggleVisibility(fbBtn);
        ToggleVisibility(finvBtn);


    }


    /**
     * Tag buttons labelled "D" and "C" are not toggled. The others flip their outline, then click
     * the view three levels up so its handler sees the new state.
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
     * Returns true only when a check can refuse the post right away: a broadcast (channel_hint
     * "ALL"), 50 or more shares, or more than 5 comments. The button text then shows the reason:
     * "!A", "!S" or "!C". A false return does not mean the post was deleted. The creator checks
     * and the delete run later in background callbacks.
     */
    private boolean DeletePostConfitionaly(final ParseObject Post, final BootstrapButton b) {

        if (Post.getString("channel_hint") != null && Post.getString("channel_hint").equals("ALL")) {
            showToast("A Broadcast msg");
            b.setText("!A");
            return true;
        }
        if (ParseUtils.GetInt(Post, "ShareCount") >= 50) {
            showToast("High Sharecount " + ParseUtils.GetInt(Post, "ShareCount"));
            b.setText("!S");
            return true;
        }
        if (ParseUtils.GetInt(Post, "CommentsCount") > 5) {
            showToast("High CommentsCount " + ParseUtils.GetInt(Post, "CommentsCount"));
            b.setText("!C");
            return true;
        }

        // The creator is fetched first to reach its UserPublicInfo. The follower and post counts
        // live there, not on the user object.
        ParseUser creator = Post.getParseUser("Creator");
        ParseQuery query_creator = ParseQuery.getQuery(creator.getClassName());
        SetQueryCachePolocyStatic(query_creator);

        query_creator.getInBackground(creator.getObjectId(), new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject creator_po, ParseException e) {
                ParseObject TIFCPublicInfo = creator_po.getParseObject("UserPublicInfo");
                ParseQuery query = ParseQuery.getQuery(TIFCPublicInfo.getClassName());
                SetQueryCachePolocyStatic(query);

                query.getInBackground(TIFCPublicInfo.getObjectId(), new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject parseObject, ParseException e) {
                        if (e == null) {

                            // A creator with fewer than 5 followers ("!F") or fewer than 3 posts
                            // ("!P") keeps the post. Only a creator past both limits gets the
                            // delete.
                            if (ParseUtils.GetInt(parseObject, "followersCount") < 5) {
                                showToast("Low followersCount " + ParseUtils.GetInt(parseObject, "followersCount"));
                                b.setText("!F");
                            } else if (ParseUtils.GetInt(parseObject, "postCount") < 3) {
                                showToast("Low posts of this user " + ParseUtils.GetInt(parseObject, "postCount"));
                                b.setText("!P");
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
                                // The outline is cleared when the delete is issued, not when it
                                // finishes. It clears even if the delete later fails.
                                b.setShowOutline(false);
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
     * found_sb is +1 by default. Buttons hinted "-" push a large negative update instead.
     */
    public void IncrShareCount(View view) {
        int found_sb = 1;

        // a "-" hint sends a large negative share-count update instead of +1
        found_sb = (((BootstrapButton) view).getHint().toString().equals("-")) ? -9999 : found_sb;

        final MessageInfo msg_info = GetMsgInfoFromMsgBox(view);


        PackageManager pm = getPackageManager();

        try {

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
            }, "Posts_v1", "objectId", msg_info.msg_object_id, null, "ShareCount", found_sb, true, true, false);
        } catch (Exception e) {
        }

    }

    private MessageInfo GetMsgInfoFromMsgBox(View view) {
        return GetMsgInfoFromMsgBox(view, false);
    }

    private MessageInfo GetMsgInfoFromMsgBox(View view, boolean showToast) {
        if (showToast)
            showToast("Sharing...");

        MessageInfo msg_info = new MessageInfo();
        msg_info.post = config.getString("SHARE_MSG", getString(R.string.share_msg));
        if (view != null) {
            // Any missing view or cast failure leaves the fields set so far and returns a partial
            // MessageInfo. The default share message from config still applies.
            try {
                // the post's fields sit four levels above the clicked button
                TextView tv_post = (TextView) ((View) (((View) (view.getParent().getParent().getParent()).getParent()))).findViewById(R.id.post_text_view);
                TextView tv_action = (TextView) ((View) (((View) (view.getParent().getParent().getParent()).getParent()))).findViewById(R.id.action_text_view);
                TextView tv_resource_url = (TextView) ((View) (((View) (view.getParent().getParent().getParent()).getParent()))).findViewById(R.id.resource_url);
                TextView tv_resource_type = (TextView) ((View) (((View) (view.getParent().getParent().getParent()).getParent()))).findViewById(R.id.resource_type);
                TextView msg_object_id = (TextView) ((View) (((View) (view.getParent().getParent().getParent()).getParent()))).findViewById(R.id.msg_object_id);
                TextView tv_creator_name = (TextView) ((View) (((View) (view.getParent().getParent().getParent()).getParent()))).findViewById(R.id.user_name);
                TextView tv_creator_id = (TextView) ((View) (((View) (view.getParent().getParent().getParent()).getParent()))).findViewById(R.id.user_id);

                if (msg_object_id != null) {
                    msg_info.msg_object_id = msg_object_id.getText().toString();
                }
                if (tv_post != null) {
                    msg_info.post = tv_post.getText().toString();

                    // These placeholder texts stand for posts with no real text, so they are
                    // shared as an empty message.
                    if (msg_info.post.equals("media file"))
                        msg_info.post = "";
                    if (msg_info.post.equals("Surprise..."))
                        msg_info.post = "";

                    // Long texts are cut to 1596 characters plus "...", 1599 characters in all, so
                    // the result stays under 1600.
                    if (msg_info.post.length() > 1600)
                        msg_info.post = msg_info.post.substring(0, 1600 - 4) + "...";
                    msg_info.post = removeActionLinkFromText(msg_info.post);
                    try {
                        String ExtraLink = tv_action.getText().toString();
                        if (ExtraLink.isEmpty() == false)
                            msg_info.post = msg_info.post + "\n" + ExtraLink;
                    } catch (Exception e) {
                    }

                }
                // The resource URL and type are read without a null check. If either view is
                // missing, the exception skips the creator fields below.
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

            // With no trailing link, only the fixed patterns are stripped. Each ".*" runs to the
            // end of its line, so text after a match on the same line goes too.
            if (extractedLink == null) {
                return InputStr.replaceAll("Buy : http.*", "").replaceAll("http://zeenews.india.com.*", "")
                        .replaceAll("http://abpnews.abplive.in.*", "").trim();
            }

            return InputStr.replaceAll("Buy : http.*", "").replaceAll("http://zeenews.india.com.*", "")
                    .replaceAll("http://abpnews.abplive.in.*", "").replace(extractedLink, "").trim();

        } catch (Exception e) {
            // On any failure the input comes back unchanged, so callers always get a usable
            // string.
            return InputStr;
        }
    }
    /**
     * Sellers get the SHARE_FOOTER_SELLER2 footer instead of SHARE_FOOTER2. An empty footer, or
     * any exception (such as no current user), gives "".
     */
    public String GetShareFooterString()
    {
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

    /**
     * The share intent is built on a worker thread. The callback runs back on the UI thread, so it
     * may touch views and start activities.
     */
    private void GetShareIntentInBackground(final MessageInfo msg_info, final OnShareIntentReady callback) {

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


    /**
     * The progress dialog covers the background intent build. It is dismissed when the intent is
     * ready. Failures to show or dismiss it are ignored.
     */
    public void ShareAnyInBackground(final MessageInfo msg_info) {
        if (msg_info == null)
            return;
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

                // When image sharing is switched off in config, the stream is dropped and only the
                // text is shared.
                if (config.getBoolean("ALLOW_IMAGE_SAHRE", true) == false) {
                    sharingIntent.setType("text/plain");
                    sharingIntent.removeExtra(Intent.EXTRA_STREAM);
                }
                if (config.getBoolean("ALLOW_TEXT_SAHRE", true) == false) {
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, sharingIntent.getStringExtra(Intent.EXTRA_TEXT).replaceAll("\n","").replaceAll(".*http","http"));
                }

                // This increments the share count once right away. The delayed task below adds a
                // second +1 after 3000 ms when the id is non-empty, then offers the rating dialog.
                IncrPostShareCount(msg_info.msg_object_id, +1, false, false, true);
                GenericShare.AllShareNoFilter(AbstractLevel1Activity.this, sharingIntent, 100);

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


    /**
     * The share count is incremented before the intent is ready, so it rises even if the user
     * cancels the chooser.
     */
    public void TwitterShareClick(View view) {
        final MessageInfo msg_info = GetMsgInfoFromMsgBox(view);
        IncrPostShareCount(msg_info.msg_object_id, +1, false, false, true);
        GetShareIntentInBackground(msg_info, new OnShareIntentReady() {
                    @Override
                    public void IntentReady(Intent sharingIntent) {
                        try
                        {
                            PackageInfo info = getPackageManager().getPackageInfo("com.twitter.android", PackageManager.GET_META_DATA);
                            if (info == null)
                            {
                                throw new PackageManager.NameNotFoundException();
                            }
                        sharingIntent.setPackage("com.twitter.android");
                        String msgFake = "I found this amazing app '" + getString(R.string.app_name) + "'. Must download\nhttps://play.google.com/store/apps/details?id=" + getPackageName();

                            // Twitter posts longer than 140 characters are replaced with a promo
                            // text linking to this app's store page.
                            if (msg_info.post.length() > 140)
                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, msgFake);

                        startActivityForResult(Intent.createChooser(sharingIntent, "Share with"), 600);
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
        // A share goes ahead unless both the resource URI and the post text are null.
        boolean isURLEmpty = msg_info.resource_uri == null && msg_info.post == null;
        if (msg_info != null && !isURLEmpty) {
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
                            startActivityForResult(Intent.createChooser(sharingIntent, "Share with"), 700);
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

    /**
     * The post goes to the wall without asking only when the token already holds publish_actions
     * and AUTO_POST_ON_FACEBOOK is on. Otherwise the user confirms in a dialog. Each choice is
     * recorded in analytics.
     */
    public void FacebookPostOnWallWithConformation(final MessageInfo msg_info) {
        boolean has_publish_permission = false;
        try {
            if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"))
                has_publish_permission = true;
        } catch (Exception ign) {
        }

        boolean AUTO_POST_ON_FACEBOOK = config.getBoolean("AUTO_POST_ON_FACEBOOK", true);

        if (has_publish_permission && AUTO_POST_ON_FACEBOOK) {
            FacebookPostOnWallClick(msg_info);

            RecordGoogleAnalytics("Like", "Auto - Share on FB");
        } else {

            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText("Saved in Favourites!")
                    .setContentText(
                            "You have a chance to 'Earn Coins' by listing this post on your Facebook Wall!\n\n" +
                                    "Note: You must have to manually paste the text.")
                    .setConfirmText("Earn Coins!")
                    .setCancelText("Skip")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            try {
                                sDialog.dismiss();
                            } catch (Exception ign) {
                            }
                            FacebookPostOnWallClick(msg_info);

                            RecordGoogleAnalytics("Like", "Yes - Share on FB");
                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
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


}
