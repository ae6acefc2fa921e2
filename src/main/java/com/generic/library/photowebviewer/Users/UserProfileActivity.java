/*
 * Fetches one user together with their UserPublicInfo object and fills the profile screen from it.
 * onCreate only reads the target id and starts the login check. onSuccessfulUserLogin then calls
 * LoadProfile, which resolves the target, fetches it under the cache policy and passes it to
 * ShowProfile. ShowProfile bases most choices on whether the profile is one's own: edit or message
 * button, inbox or per-user comments, and whether follow and block are offered.
 * SetFollowBlockButton wires follow and block through the shared FollowBlockUtils helper.
 */
package com.generic.library.photowebviewer.Users;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.generic.library.Helper.FollowBlockUtils;
import com.generic.library.Helper.ParseUtils;
import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.generic.library.photowebviewer.Posts.ImagePagerAdapter;
import com.generic.library.photowebviewer.Posts.MHWCommentsActivity;
import com.generic.library.photowebviewer.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

/**
 * Shows the user named by the "PROFILE_USER_ID" extra ("SELF" or no id: the current user): picture,
 * name, follower/following/post counts from the user's "UserPublicInfo", and buttons to follow, block,
 * message, see their posts and comments, or edit one's own profile.
 */
public class UserProfileActivity extends AbstractLevel1Activity {

    /**
     * Null when the extra or the whole extras bundle is missing. LoadProfile then shows the
     * current user.
     */
    private String profile_user_id = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        try {
            profile_user_id = getIntent().getExtras().getString("PROFILE_USER_ID");
        } catch (Exception e) {
        }
        SetProgressBar(true);
        // The profile is loaded from onSuccessfulUserLogin, once the current user is known.
        initParseUserAndInstallation.IntiParseUser(false);
    }

    @Override
    public void onSuccessfulUserLogin(ParseObject config_object) {
        super.onSuccessfulUserLogin(config_object);
        LoadProfile();
    }

    private void LoadProfile() {
        ParseUser me = ParseUser.getCurrentUser();
        String user_id = profile_user_id;
        // Null, empty and "SELF" all resolve to the signed-in user's own id.
        if (user_id == null || user_id.isEmpty() || user_id.equals("SELF")) {
            user_id = me.getObjectId();
        }
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.include("UserPublicInfo");
        SetQueryCachePolocy(query);
        query.getInBackground(user_id, new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser user, ParseException e) {
                SetProgressBar(false);
                // A null user without an exception also counts as a failure. In that case the
                // message carries no detail text.
                if (e != null || user == null) {
                    tryShowErrorFinish("Oops...", "Unable to load this profile!\n" + (e == null ? "" : e.getMessage()));
                    return;
                }
                ShowProfile(user);
            }
        });
    }

    private void ShowProfile(final ParseUser user) {
        // Compared by object id, not by object reference.
        final boolean is_self = user.getObjectId().equals(ParseUser.getCurrentUser().getObjectId());
        final String name = GetUserGroupName(user);
        setTitle(name);

        final ImageView pic = (ImageView) findViewById(R.id.user_profile_pic);
        ImagePagerAdapter.SetCreatorDP(this, pic, user, 2);
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dp_url = user.getString("DP_URL");
                if (dp_url != null && !dp_url.isEmpty()) {
                    StartFullscreenImageActivity(dp_url, name, null);
                }
            }
        });

        // The name is escaped before it is combined with HTML markup, so a name containing < or &
        // shows as plain text. For accounts that isSeller accepts, the phone number is escaped too
        // and appended in small type.
        String name_html = Html.escapeHtml(name);
        if (isSeller(user)) {
            name_html += "<br><small>(Business Account)<br>WhatsApp No: " + Html.escapeHtml(user.getString("phone_number")) + "</small>";
        }
        ((TextView) findViewById(R.id.user_profile_name)).setText(Html.fromHtml(name_html));

        // The counts are read from the included UserPublicInfo object, not from fields on the user
        // record.
        ParseObject public_info = user.getParseObject("UserPublicInfo");
        ((TextView) findViewById(R.id.user_profile_followers)).setText(ParseUtils.GetInt(public_info, "followersCount") + " Followers");
        ((TextView) findViewById(R.id.user_profile_following)).setText(ParseUtils.GetInt(public_info, "followingCount") + " Following");
        ((TextView) findViewById(R.id.user_profile_posts)).setText(ParseUtils.GetInt(public_info, "postCount") + " Posts");

        String group_id = user.getString("GroupId");
        // No following or blocking oneself or group accounts; a user without public info is left to
        // FollowBlockUtils, which refuses it with "Unable to get this user's details!".
        boolean no_buttons = is_self || (group_id != null && !group_id.isEmpty());
        SetFollowBlockButton(user, public_info, "Follow", R.id.user_profile_follow_button, R.id.user_profile_follow_wait, no_buttons);
        SetFollowBlockButton(user, public_info, "Block", R.id.user_profile_block_button, R.id.user_profile_block_wait, no_buttons);

        Button message_button = (Button) findViewById(R.id.user_profile_message_button);
        // Hidden on one's own profile. The listener is still attached but cannot be reached.
        message_button.setVisibility(is_self ? View.GONE : View.VISIBLE);
        message_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendPrivateMessage(user, "MESSAGE", true);
            }
        });

        findViewById(R.id.user_profile_posts_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the user's id with no post id.
                BringGivenNotificationOnTop(null, user.getObjectId(), true, -1);
            }
        });

        findViewById(R.id.user_profile_comments_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProfileActivity.this, MHWCommentsActivity.class);
                // Own profile passes INBOX_COMMENTS; any other profile passes that user's id as
                // COMMENTS_FROM_USER.
                if (is_self) {
                    intent.putExtra("INBOX_COMMENTS", true);
                } else {
                    intent.putExtra("COMMENTS_FROM_USER", user.getObjectId());
                }
                startActivityWithInternet(intent, true);
            }
        });

        Button edit_button = (Button) findViewById(R.id.user_profile_edit_button);
        edit_button.setVisibility(is_self ? View.VISIBLE : View.GONE);
        edit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProfileActivity.this, UserEditProfileActivity.class);
                // UserEditProfileActivity does not read this extra and always edits the current
                // user. The button is only visible when the profile is one's own.
                intent.putExtra("PROFILE_USER_ID", user.getObjectId());
                startActivityWithInternet(intent, true);
            }
        });
    }

    /**
     * Either hides a button and its spinner, or hands them to FollowBlockUtils. type is "Follow"
     * or "Block", as passed by ShowProfile.
     */
    private void SetFollowBlockButton(ParseUser user, ParseObject public_info, String type, int button_id, int wait_id, boolean hide) {
        BootstrapButton button = (BootstrapButton) findViewById(button_id);
        ProgressBar wait = (ProgressBar) findViewById(wait_id);
        if (hide) {
            button.setVisibility(View.GONE);
            wait.setVisibility(View.GONE);
            return;
        }
        // The helpers expect an ImagePagerAdapter.ViewHolder, so one is built around the
        // activity's content view with only the two follow/block fields filled. The click listener
        // is attached before the cached status is applied.
        ImagePagerAdapter.ViewHolder holder = new ImagePagerAdapter.ViewHolder(findViewById(android.R.id.content), false);
        holder.follow_block_button = button;
        holder.follow_block_button_wait = wait;
        FollowBlockUtils.SetButtonClickListner(this, holder, user, public_info, type);
        FollowBlockUtils.SetButtonStatusFromeCache(user, holder, type);
    }
}
