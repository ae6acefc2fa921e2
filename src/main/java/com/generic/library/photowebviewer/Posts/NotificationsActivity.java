/*
 * Shows the notifications saved on the device as a scrolling list and lets the user open, reply
 * to, mark as read or delete each one. The notifications live in the "Main" SharedPreferences
 * under "NOTIFICATIONS" as a JSON array whose elements are JSON object strings. Refresh rebuilds
 * the adapter from that array on login success, on menu taps, on a timer started in onResume, and
 * after every change. MarkRead and the delete button both rewrite the stored array, then recount
 * the entries not yet marked "Checked" into "NOTIFICATIONS_UNREAD_COUNT" in the same write, so the
 * count and the list never go out of step.
 */
package com.generic.library.photowebviewer.Posts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.generic.library.photowebviewer.R;
import com.generic.library.photowebviewer.Users.UserProfileActivity;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends AbstractLevel1Activity {

    /**
     * Log tag shared by the activity and its adapter, so every debug line from this screen can be
     * filtered together.
     */
    private static String TAG = "NOTIFICATIONS_ACTIVITY";
    String parent_post_id;
    ParseObject parent_post_obj;
    private SwipeRefreshLayout refreshCommentSwipeContainer;
    private ListView listView;
    /**
     * Holds one parsed JSONObject per stored notification; Refresh clears it and fills it again
     * from preferences each time.
     */
    private ItemAdapter mAdapter;
    private ProgressBar send_comment_wait;
    private CardView card_view;
    private EditText new_comment;
    private BootstrapLabel comment_button;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Reuses the comments screen layout; the compose card, send spinner and comment button are
        // hidden below so only the list remains.
        setContentView(R.layout.activity_comments_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.app_short_name) + " - Notification");

        // No tags apply to notifications, so the tab strip from the shared layout is removed from
        // view.
        tabLayout = (TabLayout) findViewById(R.id.tag_tab_layout);
        tabLayout.setVisibility(View.GONE);

        // getExtras returns null when the activity is started without extras, and the following
        // getString then throws; the catch leaves both fields null in that case.
        try {
            Bundle extras = getIntent().getExtras();
            parent_post_id = extras.getString("POST_ID");
            comments_from_user = extras.getString("COMMENTS_FROM_USER");
        } catch (Exception e) {
        }

        setTitle(FirstLetterToUpperCase("Notifications"));

        card_view = (CardView) findViewById(R.id.card_view);
        send_comment_wait = (ProgressBar) findViewById(R.id.send_comment_wait);
        listView = (ListView) findViewById(R.id.list);
        refreshCommentSwipeContainer = (SwipeRefreshLayout) findViewById(R.id.refreshCommentSwipe);
        new_comment = (EditText) findViewById(R.id.new_comment);
        comment_button = (BootstrapLabel) findViewById(R.id.comment_button);

        card_view.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        send_comment_wait.setVisibility(View.GONE);
        comment_button.setVisibility(View.GONE);
        // Pull-to-refresh is turned off; the list reloads from the timer, the refresh menu items
        // and the login callback instead.
        refreshCommentSwipeContainer.setEnabled(false);
        // The list fills from the top, which matches Refresh inserting each entry at position 0 so
        // the last stored notification appears first.
        listView.setStackFromBottom(false);

        SetProgressBar(false);

        // The adapter is attached before login starts so Refresh always has a list to fill,
        // whichever path calls it first.
        mAdapter = new ItemAdapter(this);
        listView.setAdapter(mAdapter);

        // Login outcomes are handled by onSuccessfulUserLogin, which does the first load, and
        // onFailedUserLogin, which reports an error.
        initParseUserAndInstallation.IntiParseUser(false);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer; syncState sets the icon to
        // match the drawer's current open or closed state.
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh interval defaults to 60 seconds and is replaced by the
        // "NotificationAutoUpdateSec" config value when reading it succeeds; any exception keeps
        // 60.
        int delay = 60; // delay for 60 sec.
        try {
            delay = config.getInt("NotificationAutoUpdateSec", 60);
        } catch (Exception e) {
        }
        // Converts seconds to milliseconds, e.g. a config value of 30 gives 30000; a value of 0 or
        // less gives a non-positive period, which Timer.schedule rejects with
        // IllegalArgumentException.
        int period = delay * 1000;
        autoUpdate = new Timer();
        // Initial delay 0 makes the first Refresh run right away, then once per period; the task
        // runs on the Timer's own thread, so Refresh is posted to the UI thread because it changes
        // the adapter.
        autoUpdate.schedule(new TimerTask() {
            int count_ = 0;

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Refresh();
                    }
                });
            }
        }, 0, period);
    }

    @Override
    public void onFailedUserLogin() {
        super.onFailedUserLogin();
        // A failed login is reported through the superclass helper with a short message.
        tryShowErrorFinish("Oops! I lost my way", "Let me come again.");
    }

    @Override
    public void onSuccessfulUserLogin(ParseObject parseInstallationObj) {
        super.onSuccessfulUserLogin(parseInstallationObj);
        // The first list load happens here, once the user is logged in.
        Refresh();
    }

    /**
     * Reads the stored array, parses each element into a JSONObject, tags it with its stored
     * position under "INDEX", and inserts it at the top. Example: stored [A, B, C] shows as C, B,
     * A with INDEX 2, 1, 0. An element that fails to parse is skipped; a stored value that is not
     * a valid array is caught and logged, leaving the list empty.
     */
    private void Refresh() {

        Log.d(TAG, "1");
        mAdapter.clear();
        try {
            SharedPreferences mSharedPref = getSharedPreferences("Main", Context.MODE_PRIVATE);
            String lastNotifications = mSharedPref.getString("NOTIFICATIONS", "[]");
            if (lastNotifications != null) {

                JSONArray arr = new JSONArray(lastNotifications);
                for (int i = 0; i < arr.length(); i++) {
                    // Elements are JSON object strings, as MarkRead writes them, so each must be
                    // parsed again here.
                    String cObj = arr.getString(i).toString();
                    if (cObj != null) {
                        try {
                            Log.d(TAG, "Adding Index " + i + ":    " + cObj);
                            JSONObject obj = new JSONObject(cObj);
                            obj.put("INDEX", i);
                            mAdapter.insert(obj, 0);
                        } catch (Exception e) {

                        }
                    }
                }
            } else {
                Log.d(TAG, "NO NOTIFICATIONS found");
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {

        Intent data = new Intent();
        data.putExtra("myData1", "Data 1 value");
        data.putExtra("myData2", "Data 2 value");
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Forces the refresh item visible and pinned to the toolbar; the filter item is also
        // pinned, while its visibility is left as the menu defines it.
        menu.findItem(R.id.item_refresh_posts).setVisible(true);
        menu.findItem(R.id.item_refresh_posts).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.findItem(R.id.item_comments_filter_onMyPosts).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Both the refresh item and the hotlist item reload the list from preferences; the call to
        // super still runs for every item, so the superclass sees these selections too.
        if (itemId == R.id.item_refresh_posts) {
            Refresh();
        } else if (itemId == R.id.menu_hotlist) {
            Refresh();
        }
        return super.onOptionsItemSelected(item);
    }

    // Picks the field holding the id of the user behind the notification, depending on its push type.
    private String GetCreator(JSONObject the_object, String push_type) {
        // Example: push_type "COMMENT" returns "commenter_id"; "MESSAGE", "FOLLOW" and "LIKE_POST"
        // return "following_user_id"; any other type keeps "creator_user_id". A missing field
        // yields null, which callers pass on as the profile id.
        String creatorId = the_object.optString("creator_user_id", null);
        if (push_type.equals("COMMENT")) {
            creatorId = the_object.optString("commenter_id", null);
        } else if (push_type.equals("MESSAGE")) {
            creatorId = the_object.optString("following_user_id", null);
        } else if (push_type.equals("FOLLOW")) {
            creatorId = the_object.optString("following_user_id", null);
        } else if (push_type.equals("LIKE_POST")) {
            creatorId = the_object.optString("following_user_id", null);
        }
        return creatorId;
    }

    /**
     * Array adapter built with resource 0 because getView inflates the dyn_comment row itself;
     * each item is one parsed notification.
     */
    class ItemAdapter extends ArrayAdapter<JSONObject> {

        public ItemAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {

            final JSONObject the_object = getItem(pos);

            ViewHolder holder;
            // Inflates and caches the child lookups only for a new row; a recycled row reuses its
            // holder, so the state below is reset on every bind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dyn_comment, parent, false);
                holder = new ViewHolder();
                holder.others_comment_layout = (LinearLayout) convertView.findViewById(R.id.others_comment_layout);
                holder.comment_header = (TextView) convertView.findViewById(R.id.comment_header);
                holder.comment = (TextView) convertView.findViewById(R.id.comment);
                holder.comment_footer = (TextView) convertView.findViewById(R.id.comment_footer);
                holder.reply_button = (BootstrapButton) convertView.findViewById(R.id.reply_button);
                holder.like_button = (BootstrapButton) convertView.findViewById(R.id.like_button);
                holder.delete_button = (BootstrapButton) convertView.findViewById(R.id.delete_button);
                holder.share = (TextView) convertView.findViewById(R.id.share);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.progress = (CircleProgress) convertView.findViewById(R.id.progress);
                holder.admin_view = (LinearLayout) convertView.findViewById(R.id.admin_view);
                holder.location = (TextView) convertView.findViewById(R.id.location);
                holder.comment_msg_layout = (LinearLayout) convertView.findViewById(R.id.comment_msg_layout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.pos = pos;
            // Net effect of these lines: the delete button ends up shown, while the like button,
            // the spinner and the reply button start hidden, and reply is shown again later
            // depending on type.
            holder.delete_button.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.like_button.setVisibility(View.GONE);
            holder.delete_button.setVisibility(View.VISIBLE);
            holder.reply_button.setVisibility(View.GONE);

            // A missing item leaves the row with only the reset visibility and no text or
            // listeners bound.
            if (the_object == null) {
                Log.d(TAG, "GOT Index " + pos + ":    ERROR: has no object associated with this position");
                return convertView;
            }

            Log.d(TAG, "GOT Index " + pos + ":    " + the_object.toString());

            // Defaults to "UNKNOWN", so the string comparisons below never see null and unknown
            // types fall into the default branches.
            final String push_type = the_object.optString("push_type", "UNKNOWN");

            try {

                String displayTitle = the_object.optString("title", "No Title");
                SpannableString ss = new SpannableString(displayTitle);
                // Tapping the linked word marks the notification read, then passes its "objectId"
                // on; if "objectId" is missing, getString throws and the stack trace is printed,
                // but MarkRead has already run.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        try {
                            MarkRead(the_object);
                            BringGivenNotificationOnTop(the_object.getString("objectId"), null, false, 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };

                {
                    // Links the first "post", or failing that "Post", as four characters. Example:
                    // "Someone liked your post" finds "post" at 19 and spans 19 to 23. A match at
                    // index 0 is not linked because of the > 0 check.
                    int end = displayTitle.indexOf("post");
                    if (end > 0) {
                        ss.setSpan(clickableSpan, end, end + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        end = displayTitle.indexOf("Post");
                        if (end > 0) {
                            ss.setSpan(clickableSpan, end, end + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                    }
                }
                holder.comment_header.setText(ss);
                // LinkMovementMethod is what lets a ClickableSpan receive taps; the transparent
                // highlight removes the press tint on the linked text.
                holder.comment_header.setMovementMethod(LinkMovementMethod.getInstance());
                holder.comment_header.setHighlightColor(Color.TRANSPARENT);

            } catch (Exception e) {
            }

            {
                holder.comment.setText(the_object.optString("alert", ""));
            }
            {
                try {
                    // "TIME" is read as epoch milliseconds and shown relative to now, such as "5
                    // minutes ago"; if it is absent, the exception is swallowed and the footer
                    // text is left unchanged.
                    long time = the_object.getLong("TIME");

                    CharSequence agoTime = DateUtils.getRelativeTimeSpanString(time);

                    holder.comment_footer.setText(agoTime);
                } catch (Exception e) {
                }
            }

            {
                try {
                    // The "creator_dp" field and the title are passed to
                    // ImagePagerAdapter.SetCreatorDP to fill the avatar; the title is used as the
                    // name, with "*" when absent.
                    String creator_user_id = the_object.optString("creator_dp", "");
                    String creator_user_name = the_object.optString("title", "*");
                    ImagePagerAdapter.SetCreatorDP(NotificationsActivity.this, holder.image, creator_user_id,
                            creator_user_name, 0);

                    // Tapping the avatar opens the profile of the user returned by GetCreator for
                    // this push type.
                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                String creatorId = GetCreator(the_object, push_type);

                                Intent intent;
                                intent = new Intent(NotificationsActivity.this, UserProfileActivity.class);
                                intent.putExtra("PROFILE_USER_ID", creatorId);
                                startActivityWithInternet(intent, true);

                            } catch (Exception e) {
                            }
                        }
                    });

                } catch (Exception e) {
                }
            }

            // "Checked" is the read flag written by MarkRead; when it is missing or not a boolean
            // the row counts as unread.
            boolean isChecked = false;
            try {
                isChecked = the_object.getBoolean("Checked");
            } catch (Exception e) {
            }

            {
                try {

                    // Reply shows as "Say 'Hi'" by default and is hidden for "COINS_EARNED"; only
                    // unread "MESSAGE" rows are relabelled "Reply", because the relabel sits in
                    // the unread branch.
                    holder.reply_button.setVisibility(View.VISIBLE);
                    holder.reply_button.setText("Say 'Hi'");

                    if (push_type.equals("COINS_EARNED")) {
                        holder.reply_button.setVisibility(View.GONE);
                    }

                    // Read rows get a normal title on white; unread rows get a bold title and a
                    // background picked by push type.
                    if (isChecked) {
                        holder.comment_header.setTypeface(null, Typeface.NORMAL);
                        holder.others_comment_layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    } else {
                        holder.comment_header.setTypeface(null, Typeface.BOLD);

                        if (push_type.equals("POST")) {
                            // For unread "POST" rows, the "mute_sound" flag picks between two
                            // backgrounds.
                            boolean alreadyMuted = the_object.optBoolean("mute_sound", false);
                            if (alreadyMuted) {
                                holder.others_comment_layout.setBackgroundColor(Color.parseColor("#e8f4ff"));
                            } else {
                                holder.others_comment_layout.setBackgroundColor(Color.parseColor("#E0F1FF"));
                            }
                        } else if (push_type.equals("MESSAGE")) {
                            holder.reply_button.setText("Reply");
                            holder.others_comment_layout.setBackgroundColor(Color.parseColor("#9bffd2"));
                        } else if (push_type.equals("REFER")) {
                            holder.others_comment_layout.setBackgroundColor(Color.parseColor("#ff7a7a"));
                        } else if (push_type.equals("LIKE_POST")) {
                            holder.others_comment_layout.setBackgroundColor(Color.parseColor("#ffe0f3"));
                        } else if (push_type.equals("FOLLOW")) {
                            holder.others_comment_layout.setBackgroundColor(Color.parseColor("#ffb5e2"));
                        } else if (push_type.equals("COMMENT")) {
                            holder.others_comment_layout.setBackgroundColor(Color.parseColor("#E0FFF1"));
                        } else {
                            holder.others_comment_layout.setBackgroundColor(Color.parseColor("#e8f4ff"));
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Tapping the message marks it read first. "LIKE_POST" and "FOLLOW" then open the
            // creator's profile, and every other type hands the app's launch intent, with the
            // notification JSON under "com.parse.Data" and "USE_GRID" set to "0", to
            // ShowNotificationMsg. If getLaunchIntentForPackage returns null, only the mark-read
            // step happens.
            View.OnClickListener mClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (the_object != null) {
                        MarkRead(the_object);

                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        if (launchIntent != null) {
                            Bundle extras = new Bundle();
                            extras.putString("com.parse.Data", the_object.toString());
                            extras.putString("USE_GRID", "0");

                            launchIntent.putExtras(extras);
                            if (push_type.equals("LIKE_POST") || push_type.equals("FOLLOW")) {
                                try {
                                    String creatorId = GetCreator(the_object, push_type);

                                    Intent intent;
                                    intent = new Intent(NotificationsActivity.this, UserProfileActivity.class);
                                    intent.putExtra("PROFILE_USER_ID", creatorId);
                                    startActivityWithInternet(intent, true);

                                } catch (Exception e) {
                                }
                            } else {
                                ShowNotificationMsg(launchIntent, true);
                            }
                        }
                    }
                }
            };
            // The same listener is set on the layout and on the text view, so a tap on either one
            // acts the same way.
            holder.comment_msg_layout.setOnClickListener(mClickListener);
            holder.comment.setOnClickListener(mClickListener);

            holder.reply_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Users for whom IsAutoCreatedUser is true get the login dialog instead of
                    // sending a reply.
                    if (IsAutoCreatedUser()) {
                        initParseUserAndInstallation.ShowLoginDialogBox(false);
                        return;
                    }

                    try {

                        // Busy is hidden in the fetch callback on both success and failure, and in
                        // the catch for errors thrown before the fetch starts; a failed fetch
                        // sends nothing and shows no message.
                        ShowBusy("Please wait");

                        MarkRead(the_object);

                        String creatorId = GetCreator(the_object, push_type);

                        // A ParseUser carrying only the creator's object id is fetched in the
                        // background to load the full user before the private message is sent.
                        ParseUser fromUser = new ParseUser();
                        fromUser.setObjectId(creatorId);
                        fromUser.fetchInBackground(new GetCallback<ParseUser>() {
                            @Override
                            public void done(ParseUser parseObject, ParseException e) {
                                HideBusy();
                                if (e == null) {

                                    SendPrivateMessage(parseObject, push_type, false);

                                }
                            }
                        });

                    } catch (Exception e) {
                        HideBusy();
                        tryShowError("Error(90): " + e.getMessage());
                    }

                }
            });

            // Removes the stored entry with this row's "ID", recounts unread entries, writes both
            // keys in one apply, then reloads the list; a row without "ID" throws, and that is
            // caught before anything is written.
            holder.delete_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        String ID = the_object.getString("ID");

                        SharedPreferences mSharedPref = getSharedPreferences("Main", Context.MODE_PRIVATE);
                        String lastNotifications = mSharedPref.getString("NOTIFICATIONS", "[]");
                        // An empty stored string is treated as an empty array so the JSONArray
                        // constructor does not fail.
                        if (lastNotifications == null || lastNotifications.isEmpty()) {
                            lastNotifications = "[]";
                        }
                        if (lastNotifications != null) {

                            JSONArray arr = new JSONArray(lastNotifications);

                            // find this notification and remove it
                            for (int i = 0; i < arr.length(); i++) {
                                String cObj = arr.getString(i);
                                if (cObj != null) {
                                    try {
                                        JSONObject obj = new JSONObject(cObj);
                                        String notification_id = obj.getString("ID");
                                        // Stops at the first matching ID, so with duplicate IDs
                                        // only the first entry is removed; breaking right after
                                        // the removal also keeps the loop from reading shifted
                                        // indexes.
                                        if (notification_id.equals(ID)) {
                                            Log.d(TAG, "Found Index " + i + ":    to remove");
                                            // JSONArray.remove exists only from API 19, so below
                                            // that nothing is removed but the array is still
                                            // written back unchanged.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                arr.remove(i);
                                                showToast("Removed");
                                            }
                                            break;
                                        }
                                    } catch (Exception e) {

                                    }

                                }
                            }

                            SharedPreferences.Editor editor = mSharedPref.edit();
                            if (editor != null) {
                                // Counts entries whose "Checked" is missing or false; entries that
                                // fail to parse are not counted. Example: three entries left with
                                // one Checked true gives 2.
                                int localUnreadNotifications = 0;

                                for (int i = 0; i < arr.length(); i++) {
                                    String cObj = arr.getString(i).toString();
                                    if (cObj != null) {
                                        try {
                                            JSONObject obj = new JSONObject(cObj);
                                            boolean already_checked = false;
                                            if (obj.has("Checked")) {
                                                already_checked = obj.getBoolean("Checked");
                                            }
                                            if (already_checked == false) {
                                                localUnreadNotifications++;
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                }

                                Log.i(TAG, "writing NOTIFICATIONS_UNREAD_COUNT: " + localUnreadNotifications);
                                editor.putInt("NOTIFICATIONS_UNREAD_COUNT", localUnreadNotifications);

                                editor.putString("NOTIFICATIONS", arr.toString());
                                editor.apply();
                                // Runs after the new unread count has been stored.
                                autoUpdateHotCount();
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Reloads from preferences even if deletion failed, so the list always shows
                    // what is actually stored.
                    Refresh();
                }
            });

            return convertView;
        }

        /**
         * Sets "Checked" true on every stored entry whose "ID" matches, since the loop has no
         * break, so duplicates are all marked. It then recounts unread entries, writes the array
         * and count together and reloads the list. A missing "ID" is caught by the outer handler
         * and logged, and nothing is written.
         */
        private void MarkRead(JSONObject the_object) {
            try {

                String ID = the_object.getString("ID");
                Log.d(TAG, "MarkRead ID:" + ID);

                SharedPreferences mSharedPref = getSharedPreferences("Main", Context.MODE_PRIVATE);
                String lastNotifications = mSharedPref.getString("NOTIFICATIONS", "[]");
                if (lastNotifications == null || lastNotifications.isEmpty()) {
                    lastNotifications = "[]";
                }
                if (lastNotifications != null) {
                    JSONArray arr = new JSONArray(lastNotifications);

                    // find this notification and mark it as read
                    for (int i = 0; i < arr.length(); i++) {
                        String cObj = arr.getString(i);
                        if (cObj != null) {
                            try {
                                JSONObject obj = new JSONObject(cObj);
                                String notification_id = obj.getString("ID");
                                if (notification_id.equals(ID)) {
                                    Log.d(TAG, "Found Index " + i + ":    To update SIGNATURE: " + ID);

                                    obj.put("Checked", true);
                                    // The updated entry is stored back as a string, keeping every
                                    // element in the string form that Refresh and this loop parse.
                                    arr.put(i, obj.toString());

                                    Log.d(TAG, "New val: " + arr.getString(i));
                                }
                            } catch (Exception e) {

                            }

                        }
                    }

                        SharedPreferences.Editor editor = mSharedPref.edit();
                        if (editor != null) {

                            int localUnreadNotifications = 0;

                            // Same counting rule as delete: a missing or false "Checked" counts as
                            // unread, and entries that fail to parse are skipped.
                            for (int i = 0; i < arr.length(); i++) {
                            String cObj = arr.getString(i).toString();
                            if (cObj != null) {
                                try {
                                    JSONObject obj = new JSONObject(cObj);
                                    boolean already_checked = false;
                                    if(obj.has("Checked"))
                                    {
                                        already_checked = obj.getBoolean("Checked");
                                    }
                                    if (already_checked == false) {
                                        localUnreadNotifications++;
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }

                            Log.i(TAG, "writing NOTIFICATIONS_UNREAD_COUNT: " + localUnreadNotifications);
                            editor.putInt("NOTIFICATIONS_UNREAD_COUNT", localUnreadNotifications);

                            editor.putString("NOTIFICATIONS", arr.toString());
                            editor.apply();
                            autoUpdateHotCount();
                        }
                }

                // Rebuilding the list here makes the row show its read styling right after a tap.
                Refresh();
            } catch (Exception e) {
                Log.d(TAG, "Found Index EXCEPTION: " + e.getMessage());
            }
        }
    }

    private TabLayout tabLayout = null;
    /**
     * Filled from the "COMMENTS_FROM_USER" extra when present; stays null otherwise.
     */
    private String comments_from_user = null;
    int initial_comments_count = 100;
    int load_comments_count = 50;

    /**
     * Caches the child views of one dyn_comment row and is stored as that row's tag, so recycled
     * rows skip findViewById.
     */
    private static class ViewHolder {

        LinearLayout others_comment_layout;
        TextView comment_header;
        TextView comment;
        TextView comment_footer;
        BootstrapButton like_button, delete_button, reply_button;
        TextView share;
        ImageView image;
        CircleProgress progress;
        LinearLayout admin_view;
        TextView location;
        LinearLayout comment_msg_layout;

        String ID = "";
        /**
         * Set to the row's current adapter position on every bind; -1 until the first bind.
         */
        int pos = -1;

    }

}
