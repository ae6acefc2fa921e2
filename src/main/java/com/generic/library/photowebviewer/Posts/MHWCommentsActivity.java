/*
 * Shows comments stored in a Parse "Comments" class and lets the user post, reply to, like and
 * delete them, with tabs that filter the list. After login succeeds, onSuccessfulUserLogin charges
 * coins, builds the tabs, picks an opening tab and fetches the parent post when an id was passed.
 * loadRecent then fills the adapter; later refreshes go through loadNew, which appends newer
 * items, and loadMore, which inserts older items at the top. Every load starts from
 * SetupDefaultQuery, whose constraints are read from shared fields such as parent_post_obj,
 * on_my_posts, comments_from_user, include_to_user and include_from_user, so tab selection and
 * intent extras must set them before the query is built. SetReplyFor stores the user and comment
 * being answered, and sendComment reads them when it builds the new object.
 */
package com.generic.library.photowebviewer.Posts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.beardedhen.androidbootstrap.BootstrapText;
import com.generic.library.Helper.ParseUtils;
import com.generic.library.Helper.PostUtils;
import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.generic.library.photowebviewer.R;
import com.generic.library.photowebviewer.Users.UserProfileActivity;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The list is kept oldest-first: loadRecent and loadMore insert each item of a newest-first result
 * at position 0, while loadNew appends through AddItem at the end, so the newest comment is always
 * the last row after these loads.
 */
public class MHWCommentsActivity extends AbstractLevel1Activity {

    private static String TAG = "COMMENT ACTIVITY";
    private CardView card_view;
    /**
     * Filled from intent extras in onCreate. parent_post_id limits the screen to one post and
     * makes loadRecent show the compose card; reply_on_the_obj names a comment to highlight and
     * aim a reply at once its row is bound; reply_on_the_obj_creator is turned into a reply target
     * after login.
     */
    String parent_post_id, reply_on_the_obj, reply_on_the_obj_creator, search;
    /**
     * Fetched in onSuccessfulUserLogin from parent_post_id. While it is non-null every query is
     * restricted to comments whose ParentPost equals it, and sendComment stores it as the new
     * comment's ParentPost.
     */
    ParseObject parent_post_obj;
    private ItemAdapter mAdapter;
    private ProgressBar send_comment_wait;
    private ListView listView;
    private SwipeRefreshLayout refreshCommentSwipeContainer;
    private EditText new_comment;
    private BootstrapLabel comment_button;
    /**
     * Object ids already appended through AddItem, so a comment returned by two overlapping
     * loadNew calls is added to the adapter only once.
     */
    private Set<String> comments_set = new HashSet<>();
    private LinearLayout to_user_layout;
    private ImageView to_user_image;
    private TextView to_user_name;
    private TabLayout tabLayout = null;
    private Switch show_spam_messages_button = null;
    /**
     * Both come from extras and are read in onSuccessfulUserLogin, where they choose the opening
     * tab and which coin price applies.
     */
    private boolean all_comments = false, inbox_comments = false;
    /**
     * Object id of a user whose conversation is shown; when non-empty, MassageQueryForFromuser
     * restricts results to comments created by that user, replying to that user, or both.
     */
    private String comments_from_user = null;
    /**
     * Reply target shown in the compose header. The post's creator is set here after the post is
     * fetched, and SetReplyFor replaces it when a row's reply action is used.
     */
    private ParseUser to_user = null;
    /**
     * When set, sendComment links the new comment to it through OnComment and addresses
     * ReplyOnUser to its creator instead of the post's creator.
     */
    private ParseObject on_comment = null;
    /**
     * initial_comments_count overrides the limit in loadRecent; load_comments_count is the limit
     * CreateQueryForAllComments sets and is replaced by GetQueryLimit after login.
     */
    int initial_comments_count=100, load_comments_count=50;
    boolean include_to_user=true, include_from_user=true;
    /**
     * Set by the On My Posts tab: only comments on the current user's posts are loaded.
     */
    boolean on_my_posts = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is queried in onCreate; views and listeners are set up, and the first load
        // happens from onSuccessfulUserLogin or a tab selection.
        SetProgressBar(true);
        setContentView(R.layout.activity_comments_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.app_short_name)+" - Comments");

        // ========================================================================================
        // GET THE ASSOCIATED POST INFO FROM THE PREVIOUS ACTIVITY
        try {
            // If the intent has no extras, getExtras returns null and the first call throws into
            // the empty catch, leaving every one of these fields at its null or false default.
            Bundle extra = getIntent().getExtras();
            parent_post_id = extra.getString("POST_ID");
            all_comments = extra.getBoolean("ALL_COMMENTS");
            inbox_comments = extra.getBoolean("INBOX_COMMENTS");
            comments_from_user = extra.getString("COMMENTS_FROM_USER");
            reply_on_the_obj = extra.getString("REPLY_ON_THE_OBJ");
            reply_on_the_obj_creator = extra.getString("REPLY_ON_THE_OBJ_CREATOR");

        } catch (Exception e1) {
        }

        setTitle(FirstLetterToUpperCase("Comments"));
        card_view = findViewById(R.id.card_view);
        send_comment_wait = findViewById(R.id.send_comment_wait);
        listView = findViewById(R.id.list);
        refreshCommentSwipeContainer = (SwipeRefreshLayout) findViewById(R.id.refreshCommentSwipe);
        new_comment = (EditText) findViewById(R.id.new_comment);
        comment_button = findViewById(R.id.comment_button);
        show_spam_messages_button = findViewById(R.id.show_spam_messages_button);
        to_user_layout = findViewById(R.id.to_user_layout);
        to_user_image = findViewById(R.id.to_user_image);
        to_user_name = findViewById(R.id.to_user_name);
        // The compose card and list stay hidden until loadRecent finishes, so no half-filled list
        // or compose box is shown while the first request runs.
        card_view.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        send_comment_wait.setVisibility(View.GONE);

        // Pull-to-refresh fetches older comments, not newer ones: loadMore skips as many results
        // as the adapter already holds.
        refreshCommentSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMore(SetupDefaultQuery());
            }
        });

        // Toggling the switch rebuilds the query so the Spam filter in CreateQueryForAllComments
        // is added or dropped, then reloads the list from scratch.
        show_spam_messages_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRecent(SetupDefaultQuery());
            }
        });

        comment_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto-created accounts get the login dialog instead of posting.
                if (IsAutoCreatedUser()) {
                    initParseUserAndInstallation.ShowLoginDialogBox(false);
                    return;
                }

                //=================================================================================
                // ONLY ADMINS AND USERS ALLOWED TO POST VISIBLY CAN SEND COMMENTS
                boolean is_phone_verified = false;
                try {
                    // Any failure reading the flag, such as a null current user, leaves it false,
                    // so only admins can then post.
                    is_phone_verified = ParseUser.getCurrentUser().getBoolean("AllowVisiblePost");
                } catch (Exception e) {
                }

                // Users who are neither admin nor allowed to post visibly get a confirmation
                // toast, but sendComment is not called and nothing is saved.
                if (!is_user_admin_ && !is_phone_verified) {
                    showToast("Thanks!\nYour comment is submitted for review.");
                    return;
                }
                // -------------------------------------------------------------------------------------

                String msg_string = new_comment.getText().toString();
                // Text is sent only if it is non-empty and GetAbusingWords finds nothing;
                // otherwise the box keeps its text, the same toast appears for empty and rejected
                // text, and a check for newer comments runs.
                if (msg_string.length() >= 1 && PostUtils.GetAbusingWords(msg_string).isEmpty()) {
                    sendComment(new_comment.getText().toString());
                    // The box is cleared before the save finishes; the failure path in sendComment
                    // puts the text back.
                    new_comment.setText("");
                } else {
                    loadNew(SetupDefaultQuery(), false);
                    showToast("You forgot to write something!\nChecking for new comments...");
                }
                // ---------------------------------------------------------------------------------
            }

        });

        // ========================================================================================
        mAdapter = new ItemAdapter(this);
        // The adapter is attached empty; the load methods fill it later.
        listView.setAdapter(mAdapter);
        initParseUserAndInstallation.IntiParseUser(false);

        //================================================================================
        // INIT NAVIGATION DRAWER TOGGLE
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the toolbar's home icon to the navigation drawer; syncState sets the icon to match
        // whether the drawer is open.
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
    }

    public void onResume() {
        super.onResume();
    }

    //==============================================================================================
    private void InitializeTabs() {
        // Called from onSuccessfulUserLogin before any tab is selected there, so the listener sees
        // that first selection. The selected tab's label text alone decides how the shared query
        // fields are set.
        tabLayout = (TabLayout) findViewById(R.id.tag_tab_layout);
        try {
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                // Each selection first resets both directions to included and on_my_posts to off,
                // then adjusts the shared fields and ends with loadRecent, unless one of the early
                // returns applies.
                private void Load(TabLayout.Tab tab) {
                    include_to_user = true;
                    include_from_user = true;
                    on_my_posts = false;
                    try {
                        String tab_name = tab.getText().toString();
                        String tag_name = getString(R.string.custom_tab);
                        // A label containing custom_tab is the tab made by SelectCustomTab, whose
                        // text carries a suffix such as "-User-Comments" or "-Post-Comments" that
                        // the contains checks below look for.
                        if (tab_name.contains(tag_name)) {
                            // This is the custom command
                            if (tab_name.contains("Search")) {
                                parent_post_obj = null;
                                parent_post_id = null;
                            } else if (tab_name.contains("User-Comments")) {
                                // Non-admins see only comments the user wrote; admins also see
                                // comments replying to that user.
                                include_to_user = false;
                                if (is_user_admin_) include_to_user = true;
                                include_from_user = true;
                                search = null;
                            } else {
                                search = null;
                            }
                            // While a post id is still set, the custom tab loads nothing itself;
                            // the post fetch in onSuccessfulUserLogin calls loadRecent once the
                            // post arrives and parent_post_obj is set.
                            if (parent_post_id != null) {
                                return;
                            }
                        } else {
                            // Choosing a standard tab while the custom tab exists removes it and
                            // reselects the chosen tab by exact label, since removal shifts the
                            // indexes. That select fires this listener again with no custom tab
                            // left, so the reset below runs on the second pass.
                            int tab_index = GetTabIndex(tag_name, true);
                            if (tab_index >= 0) {
                                tabLayout.removeTabAt(tab_index);
                                tabLayout.getTabAt(GetTabIndex(tab_name, false)).select();
                                return;
                            }

                            // Standard tabs drop every post, user and reply filter carried in from
                            // extras, so their loads are not limited by them.
                            search = null;
                            parent_post_id = null;
                            parent_post_obj = null;
                            comments_from_user = null;
                            reply_on_the_obj = null;
                            reply_on_the_obj_creator = null;

                            // Clear the data always...
                            mAdapter.clear();

                            if (tab_name.equals(getString(R.string.tab_inbox))) {
                                ShowBusy("Loading comments directed to you...");
                                // Inbox keeps only comments whose ReplyOnUser is the current user;
                                // Sent below keeps only comments the current user created.
                                comments_from_user = ParseUser.getCurrentUser().getObjectId();
                                include_to_user = true;
                                include_from_user = false;
                            } else if (tab_name.equals(getString(R.string.tab_sent))) {
                                ShowBusy("Loading comments sent by you...");
                                comments_from_user = ParseUser.getCurrentUser().getObjectId();
                                include_to_user = false;
                                include_from_user = true;
                            } else if (tab_name.equals(getString(R.string.tab_on_my_posts))) {
                                ShowBusy("Loading all comments on all of my posts...");
                                on_my_posts = true;
                            }  else if (tab_name.equals(getString(R.string.tab_all_comments))) {
                                // Defaults to true, the same as in CreateQueryForAllComments. When
                                // the flag is off, the All tab falls back to the current user's
                                // own conversation in both directions.
                                boolean enabled_all_comments = false;
                                try {
                                    enabled_all_comments = config.getBoolean("ENABLE_ALL_COMMENTS", true);
                                } catch (Exception e1) {}
                                if (enabled_all_comments) {
                                    ShowBusy("Loading all comments...");
                                } else {
                                    comments_from_user = ParseUser.getCurrentUser().getObjectId();
                                    include_to_user = true;
                                    include_from_user = true;
                                }
                            }
                        }
                        loadRecent(SetupDefaultQuery());
                    } catch (Exception e1) {
                        tryShowDebug(e1.getMessage());
                    }
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Load(tab);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    Load(tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first tab whose label contains tab_name, or equals it when use_contains is
     * false, or -1 when none matches; an exception, such as a tab with null text, also ends with
     * -1.
     */
    private int GetTabIndex(String tab_name, boolean use_contains) {
        int tab_index = -1;
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                String tab_str = tabLayout.getTabAt(i).getText().toString();
                if (use_contains) {
                    if (tab_str.contains(tab_name)) return i;
                } else {
                    if (tab_str.equals(tab_name)) return i;
                }
            }
        } catch (Exception e) {
            tryShowDebug(e.getMessage());
        }

        return tab_index;
    }


    private void SelectDefaultTab() {
        // The Sent tab label is passed as the default for DEFAULT_COMMENTS_TAB.
        String default_tab = config.getString("DEFAULT_COMMENTS_TAB", getString(R.string.tab_sent));
        SelectTab(default_tab);
    }

    private void SelectTab(String name) {
        // Selecting fires the tab listener, which runs Load; setScrollX(0) then scrolls the tab
        // strip back to its start.
        int tab_index = GetTabIndex(name, false);
        tabLayout.getTabAt(tab_index).select();
        tabLayout.setScrollX(0);
    }

    /**
     * Adds the custom tab at index 0 when none exists, then appends "-" and name to its label. For
     * example, a custom_tab label T becomes "T-Post-Comments", which Load recognises through its
     * contains checks.
     */
    private void SelectCustomTab(String name) {
        String tag_name = getString(R.string.custom_tab);
        int tab_index = GetTabIndex(tag_name, true);
        if (tab_index == -1) {
            tabLayout.addTab(tabLayout.newTab().setText(tag_name), 0);
            tab_index = 0;
        }
        String tab_name = tabLayout.getTabAt(tab_index).getText().toString();
        tabLayout.getTabAt(tab_index).setText(tab_name + "-" + name);
        tabLayout.getTabAt(tab_index).select();
    }

    //==============================================================================================

    @Override
    public void onFailedUserLogin() {
        super.onFailedUserLogin();
        tryShowErrorFinish("Oops! I lost my way", "Let me come again.");
    }

    @Override
    public void onSuccessfulUserLogin(final ParseObject user_public_info) {
        super.onSuccessfulUserLogin(user_public_info);
        // Replaces the default 50 before any query is built, since InitializeTabs below can
        // trigger a load.
        load_comments_count = GetQueryLimit();

        // Price rules: 5 by default, COINS_FOR_ALL_COMMENTS_ACTIVITY when all_comments is asked
        // for and enabled, and COINS_FOR_USER_COMMENTS overrides both whenever comments_from_user
        // is set. For example, all_comments together with a user id uses the user-comments price,
        // 46 by the default passed here.
        int min_coins_needed = 5;
        boolean enabled_all_comments = false;
        try {
            enabled_all_comments = config.getBoolean("ENABLE_ALL_COMMENTS", true);
        } catch (Exception e1) {
        }
        try {
            if (all_comments && enabled_all_comments) {
                min_coins_needed = config.getInt("COINS_FOR_ALL_COMMENTS_ACTIVITY", 47);
            } else{
                min_coins_needed = config.getInt("COINS_FOR_COMMENTS_ACTIVITY", 5);
            }
            if(comments_from_user !=null)
                min_coins_needed = config.getInt("COINS_FOR_USER_COMMENTS", 46);

        } catch (Exception e1) {
        }
        // Returns before tabs exist or coins are taken when the balance check fails.
        if (!HasRequiredCounsShowNotEnoughCoinsDialog(min_coins_needed, true)) return;

        InitializeTabs();
        // Opening tab priority: a user's comments, then a single post, then Inbox, then All;
        // otherwise no tab is selected here.
        if(comments_from_user !=null)
            SelectCustomTab("User-Comments");
        else if (parent_post_id != null) SelectCustomTab("Post-Comments");
        else if (inbox_comments) {
            SelectTab(getString(R.string.tab_inbox));
        } else if (all_comments) {
            SelectTab(getString(R.string.tab_all_comments));
        }

        // Coins are deducted as a negative increment of the price chosen above.
        IncrCoins(min_coins_needed * -1);
        // When opened from another screen's reply action, a stub user holding only the object id
        // becomes the reply target, so the compose header shows who is answered. The field is then
        // cleared so this runs once.
        if(reply_on_the_obj_creator!=null && !reply_on_the_obj_creator.isEmpty()) {
            ParseUser temp_user = new ParseUser();
            temp_user.setObjectId(reply_on_the_obj_creator);
            SetReplyFor(null, temp_user, null);
            reply_on_the_obj_creator = null;
        }

        mFirebaseAnalytics.setCurrentScreen(this, "Comments", null);

        // A stub object carries the class name and id for the fetch. Only when the post is found
        // does this path set parent_post_obj and call loadRecent; without a post id, the tab
        // selected above does the loading.
        ParseObject dummy_object = new ParseObject("Posts_v1");
        dummy_object.setObjectId(parent_post_id);
        ParseQuery<ParseObject> query = ParseQuery.getQuery(dummy_object.getClassName());
        SetQueryCachePolocyStatic(query);
        query.include("Creator");
        query.getInBackground(dummy_object.getObjectId(), new GetCallback<ParseObject>() {
            @Override
            public void done(final ParseObject post_object, final ParseException e) {
                // HandleBusyServer chooses between Retry, which reruns this whole method, and
                // OkToGo, which handles the result.
                HandleBusyServer(e, new OnBusyServerCheck() {
                    @Override
                    public void Retry() {
                        ShowBusy("Retrying...");
                        onSuccessfulUserLogin(user_public_info);
                    }

                    @Override
                    public void OkToGo() {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        else if (post_object == null) {
                            Log.e(TAG, "<E r r o r>: Parent post_object not found");
                        } else {
                            parent_post_obj = post_object;
                            try {
                                if (parent_post_obj.has("Creator")) {
                                    // The post's creator becomes the reply target shown in the
                                    // compose header, with name and picture.
                                    to_user = (ParseUser) parent_post_obj.getParseObject("Creator");
                                    ImagePagerAdapter.SetCreatorName(to_user_name, to_user);
                                    ImagePagerAdapter.SetCreatorDP(MHWCommentsActivity.this, to_user_image, to_user, 0);
                                }
                            } catch (Exception e1) {
                            }
                            Log.e(TAG, "COMMENTING ON MSG\n" + parent_post_obj.getString("Message"));
                            loadRecent(SetupDefaultQuery());
                        }
                    }

                    @Override
                    public boolean AllowBack() {
                        return true;
                    }
                });
            }
        });
    }


    //==============================================================================================
    public void sendComment(final String comment_str) {
        // Builds and saves a Comments object. Coins are checked first but deducted only after the
        // save succeeds.
        int min_coins_needed = 1;
        try {
            min_coins_needed = config.getInt("COINS_FOR_MAKE_COMMENT", 1);
        } catch (Exception e1) {
        }
        if (!HasRequiredCounsShowNotEnoughCoinsDialog(min_coins_needed, false)) return;

        LoadFullScreenAdIfAllowed(FullscreenAdIDName()+"_SEND_COMMENT", GetAdFrequencyTellerName()+"_SEND_COMMENT");
        send_comment_wait.setVisibility(View.VISIBLE);
        try {
            final ParseObject new_comment = new ParseObject("Comments");
            new_comment.put("Creator", ParseUser.getCurrentUser());
            // CreatorId repeats the creator's id as a plain string, which is the field the block
            // filter in CreateQueryForAllComments matches with whereNotContainedIn.
            new_comment.put("CreatorId", ParseUser.getCurrentUser().getObjectId());
            // A reply to a comment addresses ReplyOnUser to that comment's author; otherwise it
            // goes to the post's author. ReplyOnUser is the field the Inbox tab and
            // MassageQueryForFromuser match.
            if (on_comment != null) {
                new_comment.put("OnComment", on_comment);
                ParseUser to_user = (ParseUser) on_comment.getParseObject("Creator");
                if(to_user!=null) new_comment.put("ReplyOnUser", to_user);
            } else {
                // If parent_post_obj is null this throws into the outer catch and nothing is
                // saved, so the post must have been fetched first.
                ParseUser to_user = (ParseUser) parent_post_obj.getParseObject("Creator");
                if(to_user!=null) new_comment.put("ReplyOnUser", to_user);
            }

            new_comment.put("Message", comment_str);
            new_comment.put("ParentPost", parent_post_obj);
            // Copied into a final local so the save callback can read it.
            final int final_min_coins_needed = min_coins_needed;
            new_comment.saveInBackground(new SaveCallback() {
                @Override
                public void done(final ParseException e) {
                    SignOutIfInvalidSession(e);
                    if (e != null) {
                        HideBusy();
                        HandleBusyServer(e, new OnBusyServerCheck() {
                            @Override
                            public void Retry() {
                                sendComment(comment_str);
                            }

                            @Override
                            public void OkToGo() {
                                // Errors with code 100 skip the dialog; in every failure case the
                                // unsent text is restored.
                                if (e != null && e.getCode() != 100) {
                                    tryShowError("Unable to post your comment", e.getMessage()+" Error code: "+e.getCode());
                                }
                                // The box was cleared when the comment was sent; the unsent text
                                // is put back.
                                MHWCommentsActivity.this.new_comment.setText(comment_str);
                            }

                            @Override
                            public boolean AllowBack() {
                                return true;
                            }
                        });

                    } else {
                        // Only now, after a successful save, is the sending cost deducted.
                        IncrCoins(final_min_coins_needed * -1);

                        boolean success = false;
                        try {
                            // With UseCommentsRelation on, the comment is also added to the post's
                            // Comments relation and the refresh waits for that second save; when
                            // the flag is off or this step throws, success stays false and the
                            // refresh runs at once.
                            success = config.getBoolean("UseCommentsRelation", false);
                            if (success) {
                                parent_post_obj.getRelation("Comments").add(new_comment);
                                parent_post_obj.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        showToast("Sent");
                                        SignOutIfInvalidSession(e);
                                        loadNew(SetupDefaultQuery(), false);
                                    }
                                });
                            }
                        } catch (Exception e3) {
                        }
                        if (!success)
                            loadNew(SetupDefaultQuery(), false);
                    }
                }
            });

        } catch (Exception e) {
            tryShowDebug(e.getMessage());
        }
        // ---------------------------------------------------------------------------------

    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK to the caller with two fixed extras before the normal back handling.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("myData1", "Data 1 value");
        returnIntent.putExtra("myData2", "Data 2 value");
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();

    }

    //==============================================================================================
    private ParseQuery<ParseObject> SetupDefaultQuery() {
        // Any failure building the query shows an error and finishes; callers then get null, and
        // each load method returns at once on null.
        try {
            return CreateQueryForAllComments();
        } catch (Exception e1) {
            tryShowErrorFinish("Something went wrong!", "Come back later");
        }
        return null;
    }
    //==============================================================================================

    private ParseQuery<ParseObject> CreateQueryForAllComments() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Comments");
        if (parent_post_obj != null)
            query.whereEqualTo("ParentPost", parent_post_obj);
        if (on_my_posts)
            query.whereMatchesQuery("ParentPost", ParseQuery.getQuery("Posts_v1").whereEqualTo("Creator", ParseUser.getCurrentUser()));
        // The includes fetch the creator, the replied-to comment with its creator, and the parent
        // post with its creator in the same request, which getView needs for names, footers and
        // backgrounds.
        query.include("Creator");
        query.include("OnComment");
        query.include("OnComment.Creator");
        query.include("ParentPost");
        query.include("ParentPost.Creator");
        // Newest first, so the limit keeps the most recent comments; the load methods reverse this
        // order when filling the list.
        query.orderByDescending("createdAt");
        query.setLimit(load_comments_count);
        // Comments with any Spam value are hidden unless the switch is on.
        if (!show_spam_messages_button.isChecked())
            query.whereDoesNotExist("Spam");

        boolean enabled_all_comments = false;
        try {
            enabled_all_comments = config.getBoolean("ENABLE_ALL_COMMENTS", true);
        } catch (Exception e1) {}

        if (enabled_all_comments && include_to_user && include_from_user) query.whereNotEqualTo("Message", "I like it");
        try {
            // Comments whose CreatorId is a key of the user's Block map are excluded on the
            // server; the load callbacks check the same map again against the Creator pointer.
            ConcurrentHashMap<String, Object> block_map = this_user_map.get("Block");
            if (block_map != null && block_map.size() > 0) {
                query.whereNotContainedIn("CreatorId", block_map.keySet());
            }
        } catch (Exception e11) {
        }
        //======================================================================================
        // RESTRICT TO COMMENTS FROM / TO A USER
        MassageQueryForFromuser(query);
        return query;
    }

    //=====================================================================================================
    private void MassageQueryForFromuser(ParseQuery<ParseObject> query) {
        // Adds an objectId match against an OR of "created by the user" and "replying to the
        // user", keeping only the sides switched on. Example: Inbox sets include_from_user false,
        // so only the ReplyOnUser subquery is used.
        if (comments_from_user != null && !comments_from_user.isEmpty()){
            // A stub user holding only the object id is enough for a pointer equality match.
            ParseUser temp_user = new ParseUser();
            temp_user.setObjectId(comments_from_user);

            ParseQuery<ParseObject> subQuery1 = new ParseQuery<>("Comments");
            subQuery1.whereEqualTo("Creator", temp_user);

            ParseQuery<ParseObject> subQuery2 = new ParseQuery<>("Comments");
            subQuery2.whereEqualTo("ReplyOnUser", temp_user);

            List<ParseQuery<ParseObject>> queries = new ArrayList<>();
            if (include_from_user) queries.add(subQuery1);
            if (include_to_user) queries.add(subQuery2);

            query.whereMatchesKeyInQuery("objectId", "objectId", ParseQuery.or(queries));
        }

    }
    //=====================================================================================================

    void loadRecent(final ParseQuery<ParseObject> query) {
        // Replaces the list contents with up to initial_comments_count of the newest matches,
        // overriding the limit set in CreateQueryForAllComments.
        if (query == null) {
            return;
        }
        LoadFullScreenAdIfAllowed(FullscreenAdIDName()+"_REFRESH", GetAdFrequencyTellerName()+"_REFRESH"); // Show full screen ad if allowed
        // Cleared at once and again in the callback, so rows from an earlier load do not stay
        // beside these results.
        mAdapter.clear();
        try {
            query.setLimit(initial_comments_count);
        } catch (Exception e) {
        }

        SetQueryCachePolocy(query);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                HandleBusyServer(e, new OnBusyServerCheck() {
                    @Override
                    public void Retry() {
                        ShowBusy("Retrying...");
                        loadRecent(query);
                    }

                    @Override
                    public void OkToGo() {
                        // Ends as the 1-based position of reply_on_the_obj among the kept items in
                        // query order, newest first, or -1 when it is absent.
                        int j=-1;

                        if (e != null) {
                            e.printStackTrace();
                        } else {
                            mAdapter.clear();
                            for (int i = 0, k=0; i < list.size(); i++) {
                                boolean blocked_user = false;
                                try {
                                    // A missing Block map or Creator throws into the catch and
                                    // counts as not blocked.
                                    blocked_user = this_user_map.get("Block").containsKey(list.get(i).getParseObject("Creator").getObjectId());
                                } catch (Exception e1) {
                                }
                                if (blocked_user) continue;
                                k++;
                                if (reply_on_the_obj!=null && reply_on_the_obj.equals(list.get(i).getObjectId()))
                                    j=k;
                                // Inserting each at index 0 reverses the newest-first result, so
                                // the newest comment ends up last.
                                mAdapter.insert(list.get(i), 0);
                            }
                        }
                        HideBusy();
                        SetProgressBar(false);

                        if(j>-1) {
                            Handler handler = new Handler();
                            // Converts the position in newest-first order into a list index: with
                            // 10 kept items and the target third newest (j=3), it sits at index 10
                            // - 3 = 7.
                            final int show_index = mAdapter.getCount()-j;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollToPosition(show_index);
                                }
                            }, 1000);
                        } else {
                            // Without a target, scrolls to the end, where the newest comment is.
                            listView.smoothScrollToPosition(mAdapter.getCount());
                        }
                        listView.setVisibility(View.VISIBLE);
                        if (parent_post_id != null) {   // Only show the comment card if being commented on a single post.
                            card_view.setVisibility(View.VISIBLE);
                            new_comment.requestFocus();
                        } else if (mAdapter.isEmpty()) {
                            tryShowError("No comments found", "This list is empty!");
                        }
                    }

                    @Override
                    public boolean AllowBack() {
                        return true;
                    }
                });
            }
        });
    }
    //=======================================================================================================================================================================================================================

    void loadNew(final ParseQuery<ParseObject> query, boolean send_more_comments_on_this_post) {
        // Appends comments created at or after the current last item, excluding that item and
        // other recent ids, then scrolls to the bottom. With an empty adapter getItem throws, the
        // catch skips the constraint, and the query returns the newest matches.
        if (query == null) {
            return;
        }
        LoadFullScreenAdIfAllowed(FullscreenAdIDName()+"_REFRESH", GetAdFrequencyTellerName()+"_REFRESH"); // Show full screen ad if allowed

        if (send_more_comments_on_this_post) {
            try {
                send_comment_wait.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        try {
            ParseObject last_item = mAdapter.getItem(mAdapter.getCount() - 1);
            // GreaterThanOrEqual keeps comments that share the last item's timestamp; the objectId
            // exclusion drops the last item itself.
            query.whereGreaterThanOrEqualTo("createdAt", last_item.getCreatedAt());
            query.whereNotEqualTo("objectId", last_item.getObjectId());
        } catch (Exception e) {
        }

        try {
            // Collects ids counting back from the end of the list; each read that throws is
            // skipped, so the exclusion holds only the ids that could be read.
            List<String> last_items = new ArrayList<>(10);
            for (int i=0;i<10;i++) {
                try {
                    last_items.add(mAdapter.getItem(mAdapter.getCount()-i).getObjectId());
                } catch (Exception e1) {}
            }
            query.whereNotContainedIn("objectId", last_items);
        } catch (Exception e) {}

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                } else {
                    Log.e("AAYA", "THIS="+list.size());
                    // Walks the newest-first result backwards, so older new comments are appended
                    // first and the newest lands last; AddItem skips ids it has already added.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        boolean blocked_user = false;
                        try {
                            blocked_user = this_user_map.get("Block").containsKey(list.get(i).getParseObject("Creator").getObjectId());
                        } catch (Exception e1) {}
                        if(blocked_user) continue;
                        AddItem(list.get(i));
                    }
                    listView.smoothScrollToPosition(listView.getCount());
                }
                // Hides the sending spinner shown by sendComment or the refresh menu item, after
                // success and failure alike.
                send_comment_wait.setVisibility(View.GONE);
            }
        });
    }

    //=====================================================================================================
    private boolean AddItem(ParseObject newObj) {
        // Returns false without adding when the id was appended here before; otherwise records the
        // id and appends the item.
        if (comments_set.contains(newObj.getObjectId())) return false;
        comments_set.add(newObj.getObjectId());
        mAdapter.add(newObj);
        return  true;
    }

    /**
     * Fetches the next page of older comments by skipping as many results as are shown, and
     * inserts them above the current rows.
     */
    void loadMore(final ParseQuery<ParseObject> query) {
        if (query == null) {
            return;
        }
        LoadFullScreenAdIfAllowed(FullscreenAdIDName()+"_MORE", GetAdFrequencyTellerName()+"_MORE"); // Show full screen ad if allowed
        final int old_count = mAdapter.getCount();
        try {
            // Example: with 120 rows shown, the request covers results 121 to 220 of the
            // newest-first order.
            final int more_items = 100;
            query.setLimit(more_items);
            query.setSkip(old_count);
            query.orderByDescending("createdAt");
        } catch (Exception e) {}

        SetQueryCachePolocy(query);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null && list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        boolean blocked_user = false;
                        try {
                            blocked_user = this_user_map.get("Block").containsKey(list.get(i).getParseObject("Creator").getObjectId());
                        } catch (Exception e1) {
                        }
                        if(blocked_user) continue;
                        // Each insert at index 0 puts older items above the existing rows, oldest
                        // at the top.
                        mAdapter.insert(list.get(i), 0);
                    }
                    // New count minus old count is the number of rows just inserted, so the row
                    // that was first before the load stays at the top of the view.
                    listView.smoothScrollToPositionFromTop(mAdapter.getCount() - old_count, 0);
                    // The refresh spinner is stopped on both outcomes.
                    refreshCommentSwipeContainer.setRefreshing(false);
                } else {
                    refreshCommentSwipeContainer.setRefreshing(false);
                    if (e != null) tryShowError("Unable to load older comments", e.getMessage());
                }
            }
        });

    }

    //====================================================================================================================
    private static class ViewHolder {
        /**
         * Row view cache kept in the row's tag, so a recycled row reuses its child views without
         * another findViewById.
         */
        TextView comment_header = null, comment = null, comment_footer = null, share = null, location = null;
        CircleProgress progress = null;
        ImageView image = null;
        BootstrapButton like_button = null, delete_button = null, reply_button = null;
        LinearLayout comment_msg_layout = null, others_comment_layout = null, admin_view = null;
    }

    //====================================================================================================================

    class ItemAdapter extends ArrayAdapter<ParseObject> {

        /**
         * Passes 0 as the layout resource because getView inflates dyn_comment itself.
         */
        public ItemAdapter(android.content.Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Binds one comment row. Rows are recycled, so every view whose state depends on the
            // comment is reset below and each listener is replaced for the new comment.
            final ParseObject the_comment_obj = getItem(position);
            final ParseUser the_comment_obj_creator = (ParseUser) the_comment_obj.getParseObject("Creator");
            final ParseUser the_to_comment_obj_creator = (ParseUser) the_comment_obj.getParseObject("ReplyOnUser");
            final ParseObject parent_post = the_comment_obj.getParseObject("ParentPost");

            // Relative time from the comment's creation, such as minutes or days ago.
            CharSequence time_delta = android.text.format.DateUtils.getRelativeTimeSpanString(the_comment_obj.getCreatedAt().getTime());

            View rowView = convertView;
            final ViewHolder holder;
            if (rowView == null) {
                LayoutInflater inflater = MHWCommentsActivity.this.getLayoutInflater();
                rowView = inflater.inflate(R.layout.dyn_comment, parent, false);

                holder = new ViewHolder();
                holder.others_comment_layout = (LinearLayout) rowView.findViewById(R.id.others_comment_layout);
                holder.comment_header = (TextView) rowView.findViewById(R.id.comment_header);
                holder.comment = (TextView) rowView.findViewById(R.id.comment);

                holder.comment_footer = (TextView) rowView.findViewById(R.id.comment_footer);
                holder.like_button = (BootstrapButton) rowView.findViewById(R.id.like_button);
                holder.delete_button = (BootstrapButton) rowView.findViewById(R.id.delete_button);
                holder.share = (TextView) rowView.findViewById(R.id.share);
                holder.image = (ImageView) rowView.findViewById(R.id.image);

                holder.progress = (CircleProgress) rowView.findViewById(R.id.progress);

                holder.admin_view = (LinearLayout) rowView.findViewById(R.id.admin_view);
                holder.location = (TextView) rowView.findViewById(R.id.location);

                holder.comment_msg_layout = (LinearLayout) rowView.findViewById(R.id.comment_msg_layout);
                holder.reply_button = rowView.findViewById(R.id.reply_button);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // Resets state a recycled row may carry from another comment: reply label and
            // visibility, hidden delete button and progress, cleared image.
            holder.reply_button.setText("Reply");
            holder.reply_button.setVisibility(View.VISIBLE);

            holder.delete_button.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);

            holder.image.setImageBitmap(null);

            //======================================================================================================

            ImagePagerAdapter.SetCreatorName(holder.comment_header, the_comment_obj_creator);
            holder.comment.setText(the_comment_obj.getString("Message"));
            holder.comment_footer.setText(time_delta.toString());

            BootstrapText.Builder likeBuilder1 = new  BootstrapText.Builder(MHWCommentsActivity.this);
            likeBuilder1.addText(ParseUtils.GetInt(the_comment_obj, "Likes") + " ");
            likeBuilder1.addFontAwesomeIcon("fa_heart_o");
            holder.like_button.setBootstrapText(likeBuilder1.build());

            // A fresh popup is built for each bind, anchored on the message text; its menu
            // listener is set only when the message area is tapped.
            final PopupMenu popup = new PopupMenu(MHWCommentsActivity.this, holder.comment);
            popup.getMenuInflater().inflate(R.menu.comments_popup, popup.getMenu());

            holder.reply_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside a single-post screen, replying opens a new instance of this activity
                    // for the parent post, passing the comment and its author as extras; on a
                    // single-post screen it aims the local compose box and opens the keyboard.
                    if (parent_post_id == null) {
                        if (IsAutoCreatedUser()) {
                            initParseUserAndInstallation.ShowLoginDialogBox(false);
                        } else {
                            Intent intent = new Intent(MHWCommentsActivity.this, MHWCommentsActivity.class);
                            intent.putExtra("POST_ID", parent_post.getObjectId());
                            if(the_comment_obj!=null)intent.putExtra("REPLY_ON_THE_OBJ", the_comment_obj.getObjectId());
                            if(the_comment_obj_creator!=null)intent.putExtra("REPLY_ON_THE_OBJ_CREATOR", the_comment_obj_creator.getObjectId());
                            MHWCommentsActivity.this.startActivity(intent);
                        }
                    } else {
                        SetReplyFor(holder, the_comment_obj_creator, the_comment_obj);
                        new_comment.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(new_comment, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
            holder.comment_msg_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                // Actions are matched by title text, so titles in comments_popup
                                // must equal these strings exactly for any case to run.
                                switch (item.getTitle().toString()) {
                                    case "Reply":
                                        if (parent_post_id == null) {
                                            if (IsAutoCreatedUser()) {
                                                initParseUserAndInstallation.ShowLoginDialogBox(false);
                                            } else {
                                                Intent intent = new Intent(MHWCommentsActivity.this, MHWCommentsActivity.class);
                                                intent.putExtra("POST_ID", parent_post.getObjectId());
                                                if(the_comment_obj!=null)intent.putExtra("REPLY_ON_THE_OBJ", the_comment_obj.getObjectId());
                                                if(the_comment_obj_creator!=null)intent.putExtra("REPLY_ON_THE_OBJ_CREATOR", the_comment_obj_creator.getObjectId());
                                                MHWCommentsActivity.this.startActivity(intent);
                                            }
                                        } else {
                                            SetReplyFor(holder, the_comment_obj_creator, the_comment_obj);
                                            new_comment.requestFocus();
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.showSoftInput(new_comment, InputMethodManager.SHOW_IMPLICIT);
                                        }
                                        break;

                                    case "Open Post":
                                        // topObjID is set from the parent post before
                                        // startMessagesActivity; a null or empty id shows an error
                                        // instead.
                                        if(parent_post!=null) topObjID = parent_post.getObjectId();
                                        if (topObjID == null || topObjID.isEmpty()) {
                                            tryShowError("Post not found...");
                                        } else {
                                            startMessagesActivity(null);
                                        }
                                        break;

                                    case "Open Profile":
                                        Intent intent = new Intent(MHWCommentsActivity.this, UserProfileActivity.class);
                                        intent.putExtra("PROFILE_USER_ID", the_comment_obj_creator.getObjectId());
                                        MHWCommentsActivity.this.startActivity(intent);
                                        break;

                                    case "Comments From User":
                                        if (IsAutoCreatedUser()) {
                                            initParseUserAndInstallation.ShowLoginDialogBox(false);
                                        } else {
                                            // Opens a new instance restricted to this author's
                                            // comments, which charges the user-comments price
                                            // there.
                                            Intent intent1 = new Intent(MHWCommentsActivity.this, MHWCommentsActivity.class);
                                            intent1.putExtra("COMMENTS_FROM_USER", the_comment_obj_creator.getObjectId());
                                            MHWCommentsActivity.this.startActivity(intent1);
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });

            card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MHWCommentsActivity.this, UserProfileActivity.class);
                    intent.putExtra("PROFILE_USER_ID", the_comment_obj_creator.getObjectId());
                    MHWCommentsActivity.this.startActivity(intent);
                }
            });

            // Check for delete-ability
            try {
                // Delete is offered to admins and to the comment's author, compared by username; a
                // null creator or current user throws into the catch and keeps the button hidden.
                if (is_user_admin_ || (the_comment_obj_creator!=null && the_comment_obj_creator.getUsername().equals(ParseUser.getCurrentUser().getUsername()))) {
                    holder.delete_button.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {}

            holder.others_comment_layout.setBackgroundColor(Color.WHITE);
            // In listings that span many posts, the footer is prefixed with up to the first 20
            // characters of the parent post's message and the name of its author.
            if(parent_post_id == null) {
                try {
                    if (parent_post.has("Creator")) {
                        String on_user = ImagePagerAdapter.SetCreatorName(null, (ParseUser) parent_post.getParseObject("Creator"));
                        String comment = parent_post.getString("Message");
                        String old_text = holder.comment_footer.getText().toString();
                        holder.comment_footer.setText("On post '"+ comment.substring(0, Math.min(comment.length(), 20))+"'\nBy '"+on_user+"'\n"+old_text);
                    }
                } catch (Exception e) {}
            }

            // Background priority: the current user's own comment, then a reply addressed to the
            // current user, then a comment on the current user's post, else white.
            try {
                if (parent_post.has("Creator")) {
                    ParseUser on_obj = (ParseUser) parent_post.getParseObject("Creator");
                    if(the_comment_obj_creator.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                        holder.others_comment_layout.setBackgroundColor(Color.rgb(222, 247, 200));  // #def7c8
                    } else if(the_to_comment_obj_creator.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                        holder.others_comment_layout.setBackgroundColor(Color.parseColor("#ffe0f3"));
                    } else if (on_obj.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                        holder.others_comment_layout.setBackgroundColor(Color.rgb(255, 249, 207));  // #fff9cf
                    }
                    else {
                        holder.others_comment_layout.setBackgroundColor(Color.WHITE);
                    }
                }
            } catch (Exception e) {}


            // The comment named by reply_on_the_obj becomes the reply target and gets its own
            // background once; clearing the field keeps later binds of that row from repeating it.
            if(reply_on_the_obj!=null && reply_on_the_obj.equals(the_comment_obj.getObjectId())) {
                SetReplyFor(holder, the_comment_obj_creator, the_comment_obj);
                holder.others_comment_layout.setBackgroundColor(Color.rgb(145, 196, 73));  // #91c449
                reply_on_the_obj = null;
            }

            // Read after the post prefix above, so the reply line is placed in front of it.
            String old_text = holder.comment_footer.getText().toString();
            // Replies get a footer line naming the replied-to author and up to 20 characters of
            // that comment's message.
            if(the_comment_obj.has("OnComment")) {
                ParseObject on_comment_obj = the_comment_obj.getParseObject("OnComment");
                if(on_comment_obj!=null && on_comment_obj.has("Creator")) {
                    ParseUser on_user = (ParseUser) on_comment_obj.getParseObject("Creator");
                    if(on_user!=null) {
                        String on_user_username = ImagePagerAdapter.SetCreatorName(null, on_user);
                        String comment = on_comment_obj.getString("Message");
                        holder.comment_footer.setText("@"+ on_user_username +" - "+ comment.substring(0, Math.min(comment.length(), 20))+"\n"+old_text);
                    }
                }
            }

            holder.like_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (IsAutoCreatedUser()) {
                        initParseUserAndInstallation.ShowLoginDialogBox(false);
                        return;
                    }

                    // The callback redraws the button with the Likes count of the returned comment
                    // object and a filled heart icon.
                    setRatingOnParse(new GetCallback<ParseObject>() {
                                         @Override
                                         public void done(ParseObject comment_obj, ParseException e) {
                                             BootstrapText.Builder likeBuilder1 = new  BootstrapText.Builder(MHWCommentsActivity.this);
                                             likeBuilder1.addText(ParseUtils.GetInt(comment_obj, "Likes")+ " ");
                                             likeBuilder1.addFontAwesomeIcon("fa_heart");
                                             holder.like_button.setBootstrapText(likeBuilder1.build());
                                         }
                                     }, "Comments", "objectId", the_comment_obj.getObjectId().toString(),
                            null, "Likes", 1, true, false, true);
                }
            });

            holder.delete_button.setOnClickListener(new View.OnClickListener() {

                ParseObject linked_parse_obj = the_comment_obj;

                @Override
                public void onClick(View v) {
                    // Starts the delete without waiting for a result and removes the item from the
                    // adapter straight away.
                    the_comment_obj.deleteInBackground();
                    holder.comment.setText("This comment is deleted...");
                    mAdapter.remove(linked_parse_obj);
                }
            });


            ImagePagerAdapter.SetCreatorDP(MHWCommentsActivity.this, holder.image, the_comment_obj_creator, 0);

            try {
                // Admins see the author's stored address and a geo: URI built from Latitude and
                // Longitude. Locale.ENGLISH keeps a dot as the decimal separator; for example 12.5
                // and 77.25 give geo:12.500000,77.250000.
                if (is_user_admin_) {
                    holder.location = (TextView) rowView.findViewById(R.id.location);
                    holder.admin_view.setVisibility(View.VISIBLE);

                    //============================================================================================
                    double latitute = ParseUtils.GetDouble(the_comment_obj_creator,"Latitude");
                    double longitude = ParseUtils.GetDouble(the_comment_obj_creator,"Longitude");
                    final String uri = String.format(Locale.ENGLISH, "geo:%f,%f", latitute, longitude);
                    String text = the_comment_obj_creator.getString("Address");
                    // An empty or missing address disables the label.
                    if (text==null || text.length()==0) holder.location.setEnabled(false);
                    else {
                        holder.location.setEnabled(true);
                        holder.location.setText(text+"\n"+uri);
                    }
                    holder.location.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_VIEW on a geo: URI hands the location to whatever installed
                            // app handles map links.
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                            startActivity(intent);
                        }
                    });

                } else {
                    holder.admin_view.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                tryShowDebug("getView: " + e.getMessage());
            }
            return rowView;
        }

    }


    /**
     * Records the user and comment the next sendComment answers and shows that user in the compose
     * header; a null reply_on_comment means a reply to the post itself. With a row holder, the
     * header slides in from the reply button's x position over 500 ms.
     */
    private void SetReplyFor(final ViewHolder holder, ParseUser comment_obj_creator, ParseObject reply_on_comment) {
        try {
            to_user = comment_obj_creator;
            ImagePagerAdapter.SetCreatorName(to_user_name, to_user);
            ImagePagerAdapter.SetCreatorDP(MHWCommentsActivity.this, to_user_image, to_user, 0);
            on_comment = reply_on_comment;

            if (holder != null) {
                TranslateAnimation slide = new TranslateAnimation(holder.reply_button.getX(), 0, 0, 0);
                slide.setDuration(500);
                slide.setFillAfter(true);
                to_user_layout.startAnimation(slide);
            }
        } catch (Exception e1) {}
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.item_refresh_posts).setVisible(true);
        // setShowAsAction exists from Honeycomb on, so older devices keep the default menu
        // placement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            menu.findItem(R.id.item_refresh_posts).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.item_comments_filter_onMyPosts).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_refresh_posts) {
            // A menu refresh appends newer comments and shows the sending spinner until the
            // request ends.
            loadNew(SetupDefaultQuery(), true);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void OnRecivingPushMsg(Context context, Intent intent) {
        super.OnRecivingPushMsg(context, intent);
        try {
            // Parse push data is a JSON string under com.parse.Data; only push_type COMMENT
            // triggers a fetch of newer comments, and unreadable JSON is ignored.
            String jsonObjStr = intent.getStringExtra("com.parse.Data");
            JSONObject jsonObj = new JSONObject(jsonObjStr);
            String push_type = jsonObj.optString("push_type", "UNKNOWN");

            if (push_type.equals("COMMENT")) {
                loadNew(SetupDefaultQuery(), false);
            }
        } catch (Exception e1) {}
    }
}
