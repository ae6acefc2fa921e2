/*
 * Shows a scrolling feed of post objects from the Parse "Posts_v1" class, using a one-column list
 * adapter or a grid adapter that both read the same posts_list; the flip button switches between
 * them. onCreate builds the toolbar, search box, tabs, seek bar, flip button and pager, and after
 * a successful login the category spinner sets the tag filters and ReadIntent applies the intent
 * extras. Every fetch goes through DoUpdatePosts, which cancels the tracked query and calls
 * QueryPostsToUpdate to build constraints from the shared last_used_args state. Results are
 * de-duplicated into posts_list and posts_set, and scrolling near the end fetches more pages
 * through PreLoadMore.
 */
package com.generic.library.photowebviewer.Posts;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.AwesomeTextView;
import com.beardedhen.androidbootstrap.BootstrapDropDown;
import com.beardedhen.androidbootstrap.BootstrapText;
import com.facebook.AccessToken;
import com.generic.library.Helper.FollowBlockUtils;
import com.generic.library.Widget.MultiSpinner.KeyPairBoolData;
import com.generic.library.Widget.MultiSpinner.MultiSpinnerSearch;
import com.generic.library.Widget.MultiSpinner.SpinnerListener;
import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.generic.library.photowebviewer.Gallery.GridRecyclerViewAdapter;
import com.generic.library.photowebviewer.MHWSettingsActivity;
import com.generic.library.photowebviewer.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MHWMsgSwapViewActivity extends AbstractLevel1Activity {



    /**
     * Count of server posts that match the current query, fetched only while it is zero and
     * full-range scrolling is on. It sets the seek bar maximum, and ResetAllSetingsAndReload puts
     * it back to zero so the next query counts again.
     */
    private int total_posts_on_server = 0;
    /**
     * Filter and paging state shared by every query build and changed by the tab, search, menu,
     * seek bar and dialog handlers. It is replaced in InitializeArgs and, when null, in onResume.
     */
    public  Args last_used_args = null;
    /**
     * Space-separated tags of all selected categories, rebuilt by SetAndSaveUserInterest. Load
     * copies it into tags_str when the interest tab is chosen, and ReadIntent uses it when no tags
     * are set.
     */
    public  String default_tags_str = "";
    /**
     * Space-separated tags of the unselected categories. QueryPostsToUpdate warns when a requested
     * tag is in it, and TemporarilyAllowTag removes single tags until the next interest save
     * rebuilds the string.
     */
    public  String discluded_tags_str = "";

    private String TAG = "SWAP POSTS VIEW";
    private String STATE_POSITION = "STATE_POSITION";
    private android.support.v7.widget.RecyclerView pager = null;
    /**
     * Whichever of the two adapters is attached to the pager. Other methods compare it by identity
     * with post_pager_adapter_G or post_pager_adapter_L to tell whether grid or list mode is
     * active.
     */
    private android.support.v7.widget.RecyclerView.Adapter<?> post_pager_adapter = null;
    private com.generic.library.photowebviewer.Posts.ImagePagerAdapter post_pager_adapter_L = null;
    private GridRecyclerViewAdapter post_pager_adapter_G = null;
    /**
     * Column count, as a string, that the flip button and back press return to. "0" means there is
     * no grid mode to return to, so the flip stays in list mode.
     */
    private String default_grid_size = "0";
    /**
     * Set once any non-zero grid size is applied. onBackPressed uses it to go back from the list
     * view to the grid instead of closing the activity.
     */
    private boolean has_history_of_view_switch = false;
    /**
     * First visible grid position saved when switching from grid to list. It is restored on the
     * way back only when it is greater than 1.
     */
    private int position_of_G_before_L = 1;
    /**
     * Cleared on every query result and whenever an image load is cancelled. A URL is removed when
     * its image finishes loading.
     */
    private ConcurrentHashMap<String, Integer> uncached_images_failed = new ConcurrentHashMap<>();
    /**
     * Base page size for queries. QueryPostsToUpdate multiplies it by the grid span count and caps
     * the result at 100. It is refreshed from GetQueryLimit on resume and after each non-forced
     * query begins.
     */
    public int swap_load_ad_after = 15;
    /**
     * Row threshold for prefetching. PreLoadMore multiplies it by the span count and caps it at
     * 100, then starts a silent fetch when no more than that many items remain below the view.
     */
    public int minimum_precached_rows = 20;
    public String default_order_by  = "-createdAt";
    public boolean is_show_text_posts_only_button_initialized = false;
    public ProgressBar add_more_wait = null;
    public MultiSpinnerSearch searchMultiSpinnerUnlimited = null;
    public SwitchCompat show_text_posts_only = null;
    public SeekBar seek_bar = null;
    public TabLayout tabLayout = null;
    public AwesomeTextView flip_view_button = null;
    public AutoCompleteTextView search_txt = null;
    public ImageButton search_button = null;
    public ImageButton reset_button = null;
    /**
     * Suffix for the ad id of the "more posts" fullscreen ad. It goes up only when
     * LoadFullScreenAdIfAllowed reports that an ad was shown.
     */
    public int swip_ad_count = 1;
    /**
     * Turns on the server count, the seek bar range and seek bar progress syncing. It comes from
     * ENABLE_ALL_POSTS_SCROLL and is forced on for admins.
     */
    private boolean enable_all_posts_scroll = false;
    /**
     * Static, so the usage tip is shown once per process rather than once per activity instance.
     */
    private static int tap_to_fullscreen_msg = 0;

    /**
     * Tags that the app disables, rebuilt from the DISABLED_TAGS config entry on each successful
     * login and null before that. These tags never get tabs, and they are left out of the
     * not-in-your-interests warning.
     */
    private ArrayList<String> APP_LEVEL_DISABLED_TAGS = null;
    /**
     * The single list that both adapters display; AddItem appends to it. posts_set holds the same
     * object ids for duplicate checks, and SetupNewPager clears both together.
     */
    private List<ParseObject> posts_list = new ArrayList<>();
    private Set<String> posts_set = new HashSet<>();
    /**
     * Used only by CachePostsImagesAfter, which removes all pending callbacks first, so only the
     * latest caching request runs.
     */
    final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the layout already exists during the
        // superclass setup and for the findViewById calls below.
        setContentView(R.layout.activity_swap_view);
        super.onCreate(savedInstanceState);
        search_txt = (AutoCompleteTextView) findViewById(R.id.search_txt);
        search_button = (ImageButton) findViewById(R.id.search_button);
        reset_button = (ImageButton) findViewById(R.id.reset_button);

        // The progress bar is always shown. The busy dialog appears only when no specific post is
        // being opened; that case gets its own "Opening Post" dialog in ReadIntent.
        SetProgressBar(true);
        if(topObjID == null || topObjID.isEmpty())
            ShowBusy("Loading posts");

        add_more_wait = (ProgressBar) findViewById(R.id.add_more_wait);
        // InitializeArgs must come before the toolbar setup, because InitOrderByBox reads
        // last_used_args.order_by. The flip button must be set up before SetupNewPager, because
        // the pager reads the grid size from the button's hint.
        InitializeArgs();
        InitializeToolBar();
        InitializeTabSelectedListeners();


        InitializeSeekBar();
        InitializeFlipViewButton();
        SetupNewPager();
        InitializeFabButtons();
    }

    /**
     * Creates the shared Args with the configured default sort. A DAYS extra above zero sets the
     * range to the last that many days, for example "7" gives from_time = now minus 7 days and
     * till_time = now. A missing, non-numeric or zero DAYS value, or missing extras, leaves both
     * times null.
     */
    private void InitializeArgs() {


        try {
            default_order_by = config.getString("POSTS_DEFAULT_ORDER_BY","-createdAt");
        } catch (Exception e) {
            e.printStackTrace();
        }
        last_used_args = this.new Args();
        last_used_args.order_by = default_order_by;

        try {
            int days =  Integer.parseInt(getIntent().getExtras().getString("DAYS"));
            if(days >0) {
                last_used_args.from_time = Calendar.getInstance();
                last_used_args.from_time.add(Calendar.DATE, -1*days);

                last_used_args.till_time = Calendar.getInstance();
            }
        } catch (Exception e) {

        }

    }




    /**
     * Walks the OrderByOptions object, which maps visible labels (keys) to sort strings (values),
     * and returns the position of the first key whose value equals str. All three lookup methods
     * iterate the keys the same way, so their indexes agree. For
     * {"Newest":"-createdAt","Top":"-ShareCount"}, "-ShareCount" gives 1. With no match or no
     * config the result is 0.
     */
    int GetIndex_ByParseSortOrder(String str)
    {


        JSONObject OrderByOptions_JO = null;
        try {
            OrderByOptions_JO = config.getJSONObject("OrderByOptions",null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(OrderByOptions_JO !=null) {
            int i = 0;
            Iterator<?> keys_itr = OrderByOptions_JO.keys();
            while (keys_itr.hasNext()) {
                String KeyForTitle = (String) keys_itr.next();

                LOG_E("webview_", "KEY: " + KeyForTitle);

                try {
                    String current_str = OrderByOptions_JO.getString(KeyForTitle);
                    if(str.equals(current_str))
                        return i;
                    // The padded relevance label is tested only after the value comparison, so it
                    // returns 0 on the first key whose value does not already match.
                    if(str.equals("Sort By - Relevance                                                       "))
                        return 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                i++;
            }
        }

        return  0;

    }

    /**
     * Returns the sort string at position idx, in the same key order used by
     * GetIndex_ByParseSortOrder. An index past the end, or missing config, falls back to
     * default_order_by.
     */
    String GetParseSortOrder_ByIndex(int idx)
    {

        JSONObject OrderByOptions_JO = null;
        try {
            OrderByOptions_JO = config.getJSONObject("OrderByOptions",null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(OrderByOptions_JO !=null) {
            int i = 0;
            Iterator<?> keys_itr = OrderByOptions_JO.keys();
            while (keys_itr.hasNext()) {
                String KeyForTitle = (String) keys_itr.next();

                LOG_E("webview_", "KEY: " + KeyForTitle);

                try {
                    String current_str = OrderByOptions_JO.getString(KeyForTitle);
                    if(i==idx)
                        return current_str;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                i++;
            }
        }
        return  default_order_by;
    }

    /**
     * Returns the visible label at position idx. The fallback is the padded relevance label, which
     * GetIndex_ByParseSortOrder maps back to index 0.
     */
    String GetUserVisibleSortOrder_ByIndex(int idx)
    {
        JSONObject OrderByOptions_JO = null;
        try {
            OrderByOptions_JO = config.getJSONObject("OrderByOptions",null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(OrderByOptions_JO !=null) {
            int i = 0;
            Iterator<?> keys_itr = OrderByOptions_JO.keys();
            while (keys_itr.hasNext()) {
                String KeyForTitle = (String) keys_itr.next();

                LOG_E("webview_", "KEY: " + KeyForTitle);

                if(i==idx)
                    return KeyForTitle;
                i++;
            }
        }
        return  "Sort By - Relevance                                                       ";
    }

    /**
     * Sets up the toolbar, the search box, the search and reset buttons, the sort dropdown and the
     * drawer toggle. At most one of the search and reset buttons is visible: search while text can
     * be submitted, reset after a search has run.
     */
    private void InitializeToolBar() {

        // set tool bar
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A null title keeps the toolbar from drawing the activity title next to the search box.
        getSupportActionBar().setTitle((CharSequence) null);



        search_button.setVisibility(View.VISIBLE);
        reset_button.setVisibility(View.GONE);
        if(!config.getBoolean("ENABLE_SEARCH_BAR",true)) {
            search_txt.setVisibility(View.GONE);
            search_button.setVisibility(View.GONE);
        }

        // Tapping the box again brings back the search button, so edited text can be submitted.
        search_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_button.setVisibility(View.VISIBLE);
                reset_button.setVisibility(View.GONE);
            }
        });

        // Enter on key-down runs the same path as the search button. Returning true consumes the
        // key, so the field gets no newline or default action.
        search_txt.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    search_button.callOnClick();
                    return true;
                }
                return false;
            }
        });


        // Empty text is ignored. QueryPostsToUpdate reads search_txt directly, so the filter is
        // whatever the box holds when Reload builds the query; the message set here is shown as a
        // toast for small result sets.
        search_button .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!search_txt.getText().toString().isEmpty()) {
                    ShowBusy("Searching...");

                    Bundle bundle = new Bundle();
                    bundle.putString("search_term", search_txt.getText().toString());
                    mFirebaseAnalytics.logEvent("my_post_search", bundle);

                    search_button.setVisibility(View.GONE);
                    reset_button.setVisibility(View.VISIBLE);

                    last_used_args.message = "Searching for '"+ search_txt.getText().toString()+"'";

                    Reload();
                }
            }
        });

        // Clearing the text removes the search filter, and selecting the interest tab fires the
        // tab listener, whose Load reloads with the default tags. The load therefore comes from
        // the tab selection, not from this handler.
        reset_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                search_txt.setText("");
                search_button.setVisibility(View.VISIBLE);
                reset_button.setVisibility(View.GONE);
                SelectDefaultTab();

                if(!config.getBoolean("ENABLE_SEARCH_BAR",true)) {
                    search_txt.setVisibility(View.GONE);
                    search_button.setVisibility(View.GONE);
                }
            }
        });

        InitOrderByBox();
        // init side nav drawer
        InitializeDrawerLayout(toolbar);
    }

    /**
     * Fills the sort dropdown with the OrderByOptions labels and sets its caption from the current
     * order_by. finish() only schedules closing, so the rest of the method still runs; the
     * dropdown gets no data when the list is empty.
     */
    private void InitOrderByBox() {

        final List<String> list = new ArrayList<String>();

        JSONObject OrderByOptions_JO = null;
        try {
            OrderByOptions_JO = config.getJSONObject("OrderByOptions",null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(OrderByOptions_JO !=null) {
            Iterator<?> keys_itr = OrderByOptions_JO.keys();
            while (keys_itr.hasNext()) {
                String KeyForTitle = (String) keys_itr.next();

                LOG_E("webview_", "KEY: " + KeyForTitle);

                try {

                    list.add(KeyForTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        else finish();

        final BootstrapDropDown sort_by = (BootstrapDropDown) findViewById(R.id.sort_by);

        // The caption goes sort string -> index -> label. For example, "-createdAt" found at index
        // 0 shows the first label, and an unknown sort string shows the label at index 0.
        BootstrapText dropdownText = new BootstrapText.Builder(this)
                .addText(GetUserVisibleSortOrder_ByIndex(GetIndex_ByParseSortOrder(last_used_args.order_by)))
                .build();
        sort_by.setBootstrapText(dropdownText);
        sort_by.setTextColor(Color.BLACK);

        if(!list.isEmpty())
            sort_by.setDropdownData(list.toArray(new String[0]));

        // The clicked id is the label's position, which follows the same key order as the lookup
        // methods. The handler then asks for a time range instead of loading at once.
        sort_by.setOnDropDownItemClickListener(new BootstrapDropDown.OnDropDownItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View v, int id) {
                last_used_args.order_by = GetParseSortOrder_ByIndex(id);

                BootstrapText dropdownText = new BootstrapText.Builder(MHWMsgSwapViewActivity.this)
                        .addText(GetUserVisibleSortOrder_ByIndex(id))
                        .build();
                sort_by.setBootstrapText(dropdownText);
                sort_by.setTextColor(Color.BLACK);

                DoUpdateWithDurationDialog();
            }
        });

    }


    /**
     * Connects the toolbar's hamburger button to the side drawer. syncState draws the icon to
     * match the drawer's current state.
     */
    private void InitializeDrawerLayout(android.support.v7.widget.Toolbar toolbar) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        //Setting the actionbarToggle to drawer layout
        drawer.setDrawerListener(toggle);

        //calling sync state is necessary or else your hamburger icon wont show up
        toggle.syncState();

    }


    /**
     * Selecting the interest tab fires the tab listener, which reloads with the default tags. If
     * the tab is missing, the index is -1, getTabAt returns null, and the exception is shown as a
     * debug message. setScrollX(0) scrolls the tab strip back to its start.
     */
    private void SelectDefaultTab() {
        try {
            int position = GetTabIndex(getString(R.string.interest_tab),false);
            tabLayout.getTabAt(position).select();
            tabLayout.setScrollX(0);
        } catch (Exception e) {
            tryShowDebug("SelectDefaultTab: "+e.getMessage());
        }

    }

    /**
     * Finds the custom tab by substring, because earlier calls appended "-tag" to its title, and
     * adds it at position 0 when it is absent. Each call appends "-"+tag again, so title T becomes
     * T-Search, and a later call on the same tab gives T-Search-Review.
     */
    private void SelectCustomTab(String tag) {

        String my_favs_tab_name = getString(R.string.custom_tab);
        int position = GetTabIndex(my_favs_tab_name,true);
        if(position == -1) {
            position = 0;
            tabLayout.addTab( tabLayout.newTab().setText(my_favs_tab_name) , position);

        }

        String my_new_title = tabLayout.getTabAt(position).getText().toString();


        tabLayout.getTabAt(position).setText(my_new_title+"-"+tag);


        // Selection fires the tab listener, but Load returns early for titles that contain the
        // custom tab name. Callers therefore start their own load after this call.
        tabLayout.getTabAt(position).select();


    }

    /**
     * Linear search over the tab titles. With contains true any tab whose title contains the text
     * matches; otherwise the title must be equal. Returns -1 when nothing matches or when reading
     * a title throws.
     */
    private int GetTabIndex(String interest_tab, boolean contains) {
        int i = -1;
        try {

            for(i=0; i<tabLayout.getTabCount(); i++) {

                String title = tabLayout.getTabAt(i).getText().toString();
                if(contains) {
                    if (title.contains(interest_tab))
                        return i;
                }
                else if (title.equals(interest_tab))
                    return i;
            }
        } catch (Exception e) {
            tryShowDebug(e.getMessage());
            return -1;
        }

        return -1;
    }

    /**
     * Registers the one listener that turns tab selection into a load. ReInitializeTabs clears the
     * listeners before calling this again, so only one is ever active.
     */
    private void InitializeTabSelectedListeners() {

        try {

            tabLayout = (TabLayout) findViewById(R.id.tag_tab_layout);

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                // Picking the custom tab does nothing. Picking another tab while a custom tab
                // exists removes the custom tab and selects the chosen tab again by its new index,
                // since removal shifts indexes. That second selection or reselection runs Load
                // again and does the actual reload.
                private void Load(TabLayout.Tab tab) {
                    try {


                        String tab_title = tab.getText().toString();
                        String my_favs_tab_name = getString(R.string.custom_tab);
                        if(tab_title.contains(my_favs_tab_name)) {
                            return;
                        }
                        else {

                            int custom_pos = GetTabIndex(my_favs_tab_name,true);
                            if(custom_pos >= 0) {
                                tabLayout.removeTabAt(custom_pos);
                                tabLayout.getTabAt( GetTabIndex(tab_title,false) ).select();
                                return;
                            }
                            else
                                last_used_args.tags_str = default_tags_str;
                        }

                        // A normal tag tab filters on its own title and drops any specific-post
                        // request. The interest tab keeps default_tags_str and leaves topObjID as
                        // it is.
                        if (!tab_title.equals(getString(R.string.interest_tab))) {

                            last_used_args.tags_str = tab_title;

                            topObjID = null;
                        }
                        // Tab loads always clear the user, my-comments and broadcast filters, so a
                        // tab never combines with those views.
                        last_used_args.by_user = null;
                        last_used_args.with_my_comment = null;
                        last_used_args.only_broadcast = false;
                        Reload();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    // Analytics is wrapped on its own, so a logging failure cannot stop the load
                    // below.
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("TabSelected", tab.getText().toString());
                        mFirebaseAnalytics.logEvent("my_popular_tag", bundle);
                    } catch (Exception e) {

                    }

                    Load(tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                // Reselecting a tab reloads it as well. Load's remove-and-reselect step also ends
                // here when the chosen tab was already selected.
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("TabReselected", tab.getText().toString());
                        mFirebaseAnalytics.logEvent("my_popular_tag", bundle);
                    } catch (Exception e) {

                    }

                    Load(tab);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Removes the first occurrence of tag from discluded_tags_str and rebuilds the string with a
     * trailing space, for example "a b c" minus "b" gives "a c ". The change lasts until
     * SetAndSaveUserInterest rebuilds the string.
     */
    private void TemporarilyAllowTag(String tag) {
        try {
            String[] splitStr = discluded_tags_str.split("\\s+");
            if(splitStr.length <= 0)
                return;
            Collection<String> discluded_tags_list = new ArrayList<String> (Arrays.asList(splitStr));
            if (discluded_tags_list.size() > 0) {
                if (discluded_tags_list.contains(tag)) {
                    discluded_tags_list.remove(tag);
                    discluded_tags_str = "";
                    for (String item : discluded_tags_list) {
                        discluded_tags_str += item;
                        discluded_tags_str += " ";
                    }
                }
            }
        } catch (Exception e) {
            tryShowDebug(e.getMessage());
        }

    }


    /**
     * Both buttons start hidden. The share button, when made visible, shares the first visible
     * post.
     */
    private void InitializeFabButtons() {

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);


        FloatingActionButton share_button = (FloatingActionButton) findViewById(R.id.fab_share);
        share_button.setVisibility(View.GONE);
        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareCurrentVisiblePost();
            }
        });
    }


    /**
     * The flip button toggles between list mode ("0") and default_grid_size and keeps the last
     * visible position. The starting mode comes from the USE_GRID extra or from the settings
     * spinner.
     */
    private void InitializeFlipViewButton() {

        try {
            flip_view_button = (AwesomeTextView) findViewById(R.id.flip_view_button);

            flip_view_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if(getGridSize()>0) {
                        setGridSize("0", getCurrentItemPos());
                    }
                    else {
                        setGridSize(default_grid_size, getCurrentItemPos());
                    }

                }
            });

            // If reading ENABLE_GRID_POSTS throws, grid mode stays disabled.
            boolean enable_grid_posts = false;
            try {
                enable_grid_posts= config.getBoolean("ENABLE_GRID_POSTS",true);
            } catch (Exception e) {
            }
            String use_grid_posts = getIntent().getExtras().getString("USE_GRID");

            // USE_GRID is used only when no specific post is being opened, the value is non-empty
            // and not "0", and grids are enabled. It then becomes both the default and the current
            // size.
            if(topObjID== null && use_grid_posts!=null && ! use_grid_posts.isEmpty() && !use_grid_posts.equals("0") && enable_grid_posts) {

                default_grid_size = getIntent().getExtras().getString("USE_GRID");
                setGridSize(use_grid_posts, 0);

            }
            else {
                // Without USE_GRID the feed starts as a list. The flip target is the settings
                // spinner position plus one, so position 2 gives 3 columns; when grids are
                // disabled it stays "0" and the flip never leaves list mode.
                if(enable_grid_posts)
                    default_grid_size = ""+(MHWSettingsActivity.NT_SPINNER_POSITION_INT+1);
                setGridSize("0", 0);
            }

        } catch (Exception e) {

        }
    }




    /**
     * Only a drag by the user starts a load, and it happens when the finger lifts. The dropped-on
     * value becomes the skip offset, for example 250 fetches from the 251st post. forced_reload
     * builds a fresh pager that starts at that offset.
     */
    private void InitializeSeekBar() {

        try {
            seek_bar = (SeekBar) findViewById(R.id.seekBar);

            seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                int progress_value = 0;
                boolean from_user_touch = false;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress_value, boolean fromUser) {
                    // Saves the latest value and its source, so that onStopTrackingTouch can
                    // ignore progress that OnCurrentItemChange set from code.
                    this.progress_value = progress_value;
                    this.from_user_touch = fromUser;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    if(from_user_touch) {
                        showToast( "Skipping " + progress_value + "/"+total_posts_on_server+" posts");
                        last_used_args.manual_skip_count = progress_value;
                        last_used_args.forced_reload = true;
                        DoUpdatePosts();



                    }
                }
            });

        } catch (Exception e) {

        }
    }




    /**
     * Builds the category spinner from POST_FILTERS and the user's saved tags, then applies the
     * selection. It returns true when the caller should go on to load the visible item. It returns
     * false when it already chose a tab itself, opened the spinner, or failed.
     */
    private boolean InitializeCatagoriesSpinner() {

        // Runs the setup only once per activity; later logins return true at once.
        if (searchMultiSpinnerUnlimited != null)
            return true;

        searchMultiSpinnerUnlimited = (MultiSpinnerSearch) findViewById(R.id.searchMultiSpinnerUnlimited);

        if (searchMultiSpinnerUnlimited.isShowing())
            return true;

        try {

            boolean result;

            // the user's saved interest tags for this app, from the parse user
            String ApplicationName = getString(R.string.app_short_name);
            // ON_TAGS holds one space-separated tag string per app, keyed by the app short name,
            // so other apps' entries are kept.
            JSONObject all_tags = ParseUser.getCurrentUser().getJSONObject("ON_TAGS");
            String my_tags_str = null;
            if(all_tags!=null && all_tags.has(ApplicationName))
                my_tags_str = all_tags.getString(ApplicationName);



            List<String> my_tags_list = null;
            if(my_tags_str!= null && !my_tags_str.isEmpty())
                my_tags_list = Arrays.asList(my_tags_str.split("\\s+"));


            // get from config file
            JSONArray filters = null;
            try {
                filters = config.getJSONArray("POST_FILTERS",null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Without POST_FILTERS there are no categories to show, so the activity closes.
            if(filters == null) {
                finish();
                return false;
            }
            final ArrayList<KeyPairBoolData> cato_array = new ArrayList<>(filters.length());
            // each filter: {"T": [tags], "S": selected, "C": category name}

            default_tags_str = "";
            for (int i = 0; i < filters.length(); i++) {
                try {
                    JSONObject one_cato = filters.getJSONObject(i);
                    String cato_name = one_cato.getString("C");
                    JSONArray tags_array = one_cato.getJSONArray("T");


                    // Saved tags override the config default: a category is selected when the
                    // saved list contains its first tag. For example, saved "a b x" selects a
                    // category whose T is ["x","y"].
                    boolean sel = one_cato.getBoolean("S");
                    if(my_tags_list != null)
                        sel = my_tags_list.contains(tags_array.get(0));

                    KeyPairBoolData one_item = new KeyPairBoolData();
                    one_item.setId(i);
                    one_item.setName(cato_name);
                    one_item.setSelected(sel);

                    // Joins the category's tags with single spaces, for example ["x","y"] gives "x
                    // y". This string is what the default and excluded tag strings collect.
                    String tags = "";
                    int count = tags_array.length();
                    for(int t=0; t< count; t++) {
                        String tag = tags_array.getString(t);
                        if(tags.length()>0)
                            tags+=" ";

                        tags+= tag;
                    }
                    one_item.setTagsArray(tags_array);

                    one_item.setTag(tags);

                    Log.d(TAG, "catagory_name: "+cato_name + "  tags: "+ tags+ "  Selected: "+sel );
                    if(sel) {
                        if (default_tags_str.length()>0)
                            default_tags_str+=" ";
                        default_tags_str +=tags;
                    }
                    else {
                        if (discluded_tags_str.length()>0)
                            discluded_tags_str+=" ";
                        discluded_tags_str +=tags;
                    }
                    cato_array.add(one_item);

                } catch (Exception e) {

                }
            }


            searchMultiSpinnerUnlimited.setVisibility(View.VISIBLE);
            try {
                // The blinking animation draws attention to the spinner; a failure to load it is
                // ignored.
                Animation myFadeInAnimation =  AnimationUtils.loadAnimation(getApplicationContext(),R.anim.blinking_animation);

                searchMultiSpinnerUnlimited.startAnimation(myFadeInAnimation);
            } catch (Exception e) {

            }
            searchMultiSpinnerUnlimited.setItems(cato_array, -1, new SpinnerListener() {

                @Override
                public void onItemsSelected(List<KeyPairBoolData> items) {

                    // After the user confirms a new selection, the interests are saved and the
                    // interest tab is selected, which reloads with the new default tags.
                    SetAndSaveUserInterest(items);

                    SelectDefaultTab();

                }
            });
            // Applies the first selection at once, which resets both tag strings, updates topic
            // subscriptions, saves the interests when any are selected, and rebuilds the tabs.
            SetAndSaveUserInterest(cato_array);

            // Only a user with no saved tags reaches this branch. When a specific post is being
            // opened the load continues. Otherwise the busy dialog is hidden and the spinner is
            // opened (MUST_ASK_USER_INTEREST_BEFORE_START) or the interest tab is selected, and
            // false tells the caller not to start a second load.
            if(my_tags_list == null) {
                if (!searchMultiSpinnerUnlimited.isShowing()) {
                    if (searchMultiSpinnerUnlimited.getItems().size() > 0) {

                        if(topObjID != null) {
                            result = true;
                        }
                        else {
                            HideBusy();
                            if (config.getBoolean("MUST_ASK_USER_INTEREST_BEFORE_START", false))
                                searchMultiSpinnerUnlimited.performClick();
                            else
                                SelectDefaultTab();
                            result = false;
                        }
                    } else
                        result = true;
                } else
                    result = true;
            }
            else result = true;

            return result;
        } catch (Exception e) {
            tryShowDebug("Exception in InitializeCatagoriesSpinner: "+e.getMessage());
            return false;
        }


    }

    /**
     * Rebuilds the tab strip: the interest tab first, then one tab per tag of the selected
     * categories, then the tags of unselected ones, leaving out app-disabled tags. Listeners are
     * cleared first, so removing and adding tabs starts no loads until
     * InitializeTabSelectedListeners registers one again.
     */
    private void ReInitializeTabs(List<KeyPairBoolData> items) throws JSONException {
        tabLayout = (TabLayout) findViewById(R.id.tag_tab_layout);
        tabLayout.clearOnTabSelectedListeners();

        tabLayout.removeAllTabs();

        String my_fav_tab_names = getString(R.string.interest_tab);
        tabLayout.addTab(tabLayout.newTab().setText( my_fav_tab_names ));

        for (int i = 0; i < items.size(); i++) {
            String category_tag_logo = items.get(i).getName();
            String category_tag = items.get(i).getTag();

            if (!items.get(i).isSelected())
                continue;

             JSONArray category_tag_array = items.get(i).getTagsArray();
             if(category_tag_array != null) {
                 int count = category_tag_array.length();

                 for (int j = 0; j < count; j++) {
                     String tag = category_tag_array.getString(j);

                     try {

                         // While APP_LEVEL_DISABLED_TAGS is null this throws, the exception is
                         // caught per tag, and that tag gets no tab.
                         if(APP_LEVEL_DISABLED_TAGS.contains(tag))
                             continue;

                         tabLayout.addTab(tabLayout.newTab().setText(tag));

                     } catch (Exception e) {
                         tryShowDebug(":"+tag+":"+e.getMessage());
                     }
                 }
             }
        }
        for (int i = 0; i < items.size(); i++) {
            // ignore selected tags
            String category_tag_logo = items.get(i).getName();
            String category_tag = items.get(i).getTag();

            if (items.get(i).isSelected())
                continue;

            JSONArray category_tag_array = items.get(i).getTagsArray();
            if(category_tag_array != null) {
                int count = category_tag_array.length();

                for (int j = 0; j < count; j++) {
                    String tag = category_tag_array.getString(j);

                    try {

                        if(APP_LEVEL_DISABLED_TAGS.contains(tag))
                            continue;

                        tabLayout.addTab(tabLayout.newTab().setText(tag));

                    } catch (Exception e) {
                        tryShowDebug(":"+tag+":"+e.getMessage());
                    }
                }
            }
        }


        InitializeTabSelectedListeners();

    }

    /**
     * Rebuilds default_tags_str and discluded_tags_str from the items, subscribes the push topics
     * of selected categories and unsubscribes the rest, and logs ON_/OFF_ entries. It loads
     * nothing; callers select a tab for that.
     */
    private void SetAndSaveUserInterest(List<KeyPairBoolData> items) {
        try {

            discluded_tags_str = "";
            default_tags_str = "";

            boolean are_interested = false;

            Bundle bundle = new Bundle();
            for (int i = 0; i < items.size(); i++) {
                String category_tag_logo = items.get(i).getName();
                String category_tag = items.get(i).getTag();
                // topic names may only contain [a-zA-Z0-9-_.~%]
                String topic = category_tag_logo.replaceAll("[^a-zA-Z0-9-_.~%]", "");

                if (items.get(i).isSelected()) {
                    if (default_tags_str.length() > 0)
                        default_tags_str += " ";
                    default_tags_str += category_tag;
                    Log.i(TAG, "CATO_ " + i + " : " + category_tag_logo + " : '" + category_tag + "' : " + items.get(i).isSelected());

                    com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(topic);

                    bundle.putString("ON_" + category_tag_logo, category_tag_logo);

                    are_interested = true;

                } else {
                    if (discluded_tags_str.length() > 0)
                        discluded_tags_str += " ";
                    discluded_tags_str += category_tag;

                    com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    bundle.putString("OFF_" + category_tag_logo, category_tag_logo);
                }
            }

            mFirebaseAnalytics.logEvent("my_Subscriptions", bundle);

            // With at least one selection, the tag string is saved under this app's key in
            // ON_TAGS, so other apps' entries stay, and it is also kept in local SETTINGS. The
            // paging is then reset so the next load rebuilds the pager from offset 0.
            if (are_interested) {

                JSONObject all_tags_JSO = ParseUser.getCurrentUser().getJSONObject("ON_TAGS");
                if(all_tags_JSO == null)
                    all_tags_JSO = new JSONObject();

                all_tags_JSO.put(getString(R.string.app_short_name) ,default_tags_str);

                ParseUser.getCurrentUser().put("ON_TAGS", all_tags_JSO);

                ParseUser.getCurrentUser().saveInBackground();


                // This is just local info,  parse user object will store user interest area.
                try {
                    android.content.SharedPreferences.Editor settings = getSharedPreferences("SETTINGS", 0).edit();

                    if (settings != null) {
                        settings.putString("MY_TAGS_STR", default_tags_str);
                        settings.apply();
                    }
                } catch (Exception e) {
                    tryShowDebug(e.getMessage());
                }

                last_used_args.forced_reload = true;
                last_used_args.manual_skip_count = 0;
                seek_bar.setProgress(0);

                // Reinitialize tabs
                try {
                    ReInitializeTabs(items);

                } catch (Exception e) {
                    tryShowDebug(e.getMessage());
                }


            } else {
                showToast("Must select at least one category!");

                if(searchMultiSpinnerUnlimited.getItems() != null && searchMultiSpinnerUnlimited.getItems().size() > 0) {
                    searchMultiSpinnerUnlimited.performClick();
                }
            }
        } catch (Exception e) {
            tryShowDebug("SetAndSaveUserInterest: "+e.getMessage());

        }
    }


    /**
     * The column count is kept as the flip button's hint text: "0" means list mode, and any other
     * number is the grid column count. A hint that is not a number throws NumberFormatException.
     */
    public int getGridSize() {
        return Integer.parseInt(flip_view_button.getHint().toString());
    }

    /**
     * Writes the size into the button hint and icon, then swaps adapters only when the mode
     * actually changes. A call in the same mode updates only the hint, so moving from 2 to 3
     * columns while already in grid mode leaves the span unchanged. Image caching is always
     * scheduled two seconds later.
     */
    public void setGridSize(String size, int position_to_move) {


        if(size.equals("0")) {
            // In list mode the icon shows the grid symbol, which is the view the button switches
            // to.
            flip_view_button.setHint("0");
            flip_view_button.setFontAwesomeIcon("fa_th_large");
        }
        else {
            has_history_of_view_switch = true;
            flip_view_button.setHint(size);
            flip_view_button.setFontAwesomeIcon("fa_square");
        }
        int                       grid_size = getGridSize();


        if(grid_size == 0) {
            try {
                if (post_pager_adapter == post_pager_adapter_G){

                    // The first visible grid item is saved before the adapter changes, so going
                    // back to the grid can restore the place.
                    GridLayoutManager layoutManager     = ((GridLayoutManager)pager.getLayoutManager());
                    position_of_G_before_L = layoutManager.findFirstVisibleItemPosition();

                    // The list adapter is told which position is being opened, and that value is
                    // passed to its setSkipNativeAdOnPosition.
                    post_pager_adapter_L.setSkipNativeAdOnPosition(position_to_move);
                    post_pager_adapter = post_pager_adapter_L;
                    pager.setAdapter(post_pager_adapter);

                    layoutManager.setSpanCount(1);
                    layoutManager.requestLayout();
                    layoutManager.scrollToPosition(position_to_move);
                }

            } catch (Exception e) {

            }
        }
        else  {

            if (post_pager_adapter == post_pager_adapter_L) {

                post_pager_adapter = post_pager_adapter_G;
                pager.setAdapter(post_pager_adapter);

                GridLayoutManager layoutManager     = ((GridLayoutManager) pager.getLayoutManager());
                if (layoutManager.getSpanCount() != grid_size) {
                    layoutManager.setSpanCount(grid_size);
                    layoutManager.requestLayout();

                    // The saved grid position is restored only when it is greater than 1, so a
                    // grid left near the top is not moved.
                    if(position_of_G_before_L>1)
                        layoutManager.scrollToPosition(position_of_G_before_L);

                }

                // The smooth scroll waits 100 ms so the new span count is laid out first. If it
                // throws, an instant scroll is used.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            pager.smoothScrollToPosition(position_to_move);
                        } catch (Exception e) {
                            pager.getLayoutManager().scrollToPosition(position_to_move);
                        }

                    }
                }, 100);
            }

        }

        CachePostsImagesAfter(2000);
    }

    /**
     * Because the counter is static, the tip toast appears once per process.
     */
    public void ShowUsageTip() {
        if(tap_to_fullscreen_msg<1) {
            showToast( "Tip: Swipe up to see for more...\nand tap to fullscreen view");
            tap_to_fullscreen_msg++;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d("_TRACE_", "onNewIntent");
        super.onNewIntent(intent);
        // Storing the new intent lets later getIntent calls, including the one in ReadIntent, see
        // its extras.
        setIntent(intent);
    }


    /**
     * Returns the last visible adapter position, or -1 when nothing is laid out. The cast holds
     * because SetupNewPager always installs a GridLayoutManager.
     */
    public int getCurrentItemPos() {

        return ( (GridLayoutManager) pager.getLayoutManager()).findLastVisibleItemPosition();
    }

    /**
     * Reads the post from the view holder stored in the item view's tag. Any failure, such as no
     * view at that position or a tag that is not an ImagePagerAdapter holder, returns null.
     */
    public ParseObject getCurrentItemObject() {
        ParseObject item = null;
        try {
            GridLayoutManager           layoutManager     = ( (GridLayoutManager)pager.getLayoutManager());
            View view = layoutManager.findViewByPosition(getCurrentItemPos());
            ImagePagerAdapter.ViewHolder vh = (ImagePagerAdapter.ViewHolder)view.getTag();
            item = vh.dholder.the_post;
        } catch (Exception e) {
            return null;
        }
        return item;
    }

    /**
     * Uses the first visible position, or the first completely visible one when that is -1, and
     * returns null on any failure, the same way as getCurrentItemObject.
     */
    public ParseObject getFirstVisibleItemObject() {
        ParseObject item = null;
        try {
            GridLayoutManager           layoutManager     = ( (GridLayoutManager)pager.getLayoutManager());
            int     first_visible_item_pos = layoutManager.findFirstVisibleItemPosition();
            if     (first_visible_item_pos == -1)  first_visible_item_pos = layoutManager.findFirstCompletelyVisibleItemPosition();

            View view = layoutManager.findViewByPosition(first_visible_item_pos);
            ImagePagerAdapter.ViewHolder vh = (ImagePagerAdapter.ViewHolder)view.getTag();
            item = vh.dholder.the_post;
        } catch (Exception e) {
            return null;
        }
        return item;
    }


    @Override
    public void onPause() {
        super.onPause();
        try {
            // Saves the first visible post's id, so onSuccessfulUserLogin can skip reprocessing
            // when the same post is still on top.
            last_used_args.shown_object_before_pause = getFirstVisibleItemObject().getObjectId();
        } catch (Exception e) {

        }
        // Stops the auto-scroll loop, which reschedules itself only while this flag is true.
        auto_scroll = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {    AccessToken.refreshCurrentAccessTokenAsync(); } catch (Exception e) { }

        // Prepares the fullscreen ads of the screens this feed can open.
        PrepareFullscreenAd("AD_ID_USERPROFILEACTIVITY");
        PrepareFullscreenAd("AD_ID_MHWCOMMENTSACTIVITY");
        PrepareFullscreenAd("AD_ID_MHWFULLSCREENIMAGEVIEWACTIVITY");
        PrepareFullscreenAd("AD_ID_MHWWEBVIEWACTIVITY");

        try {

            if(config != null) {
                // Refreshes the page size. A specific-post request combined with a user filter
                // uses QUERY_LIMIT_WITH_TOP_OBJID (default 5) instead of the normal limit.
                swap_load_ad_after = GetQueryLimit();
                if (topObjID != null && !topObjID.isEmpty() && last_used_args.by_user != null)
                    swap_load_ad_after = config.getInt("QUERY_LIMIT_WITH_TOP_OBJID", 5);

                minimum_precached_rows = config.getInt("MINIMUM_PRECACHED_ROWS", 20);
            }
        } catch (Exception e) {

        }


        // Rebuilds the pager and args only when they are missing, so returning to a loaded feed
        // keeps its posts and scroll position.
        if( post_pager_adapter == null || (pager == null) ){
            SetupNewPager();
        }

        if(last_used_args == null) {
            last_used_args = this.new Args();
        }

        initParseUserAndInstallation.IntiParseUser(false);

    }

    /**
     * Copies the intent extras into last_used_args, then sets the intent to null so the same
     * extras are not applied again on the next resume. Each extra is read in its own try, so one
     * bad value does not stop the others.
     */
    private void ReadIntent() {

        boolean forced_reset = false;
        try {

            Bundle b = getIntent().getExtras();
            String order_by = "descending";
            String order = "";
            try {
                order_by = b.getString("ORDER_BY");

            } catch (Exception e) {

            }
            if(order_by!= null && !order_by.isEmpty())
                last_used_args.order_by= order_by;



            try {
                order = b.getString("ORDER");
            } catch (Exception e) {

            }
            // Any non-empty ORDER marks the order as set by the intent. Only "ascending", in any
            // letter case, changes descending to false.
            if(order != null && !order.isEmpty()) {
                last_used_args.order_set_by_intent = true;
                if (order.toLowerCase().equals("ascending"))
                    last_used_args.descending = false;
            }



            try {
                forced_reset = b.getBoolean("FORCE_RESET",false);
            } catch (Exception e) {

            }



            String user_filter = "";
            try {
                    user_filter = b.getString("USER_FILTER");
            } catch (Exception e) {

            }

            // USER_FILTER is a user object id; QueryPostsToUpdate turns it into a Creator
            // constraint and shows the filter banner.
            if (user_filter != null && !user_filter.isEmpty())
                last_used_args.by_user = user_filter;




            try {
                // A non-empty SEARCH extra goes into the search box, which is where queries read
                // the search text, and forces the next load to rebuild the pager.
                String search_text = b.getString("SEARCH");
                if (search_text != null) {
                    if(! search_text.isEmpty()) {
                        if (search_txt.getText().toString() != search_text) {
                            last_used_args.forced_reload = true;
                            search_txt.setText(search_text);
                            tryShowDebug("new SEARCH :" + search_text);
                        }
                    }
                }

            } catch (Exception e) {
            }

            // TAGS replaces the tag filter and forces a rebuild. The custom tab shows a short
            // form: a value longer than 5 characters is cut to its first 4, for example "weddings"
            // becomes "wedd", while a 5-character value is kept whole.
            try {
                String tags = b.getString("TAGS");

                if (tags != null) {

                    if(! tags.isEmpty())
                    if(last_used_args.tags_str!= tags) {
                       last_used_args.forced_reload = true;

                          last_used_args.tags_str = tags;
                        String tags_tab_name = tags;
                        if(tags.length()>5)
                            tags_tab_name = tags.substring(0,4);
                        SelectCustomTab(tags_tab_name);

                    }

                }

            } catch (Exception e) {
            }

            // When no tags were set, the default interest tags are used.
            if (last_used_args.tags_str == null || last_used_args.tags_str.isEmpty())
                last_used_args.tags_str = default_tags_str;



            // An empty specific-post id counts as none, so later null checks are enough.
            if(topObjID != null && topObjID.isEmpty())
                topObjID = null;

            Log.d(TAG,"onResume: BUNDLE (TOPOBJID): "+topObjID);

            if(b!= null)
                for (String key: b.keySet())
                {
                    Object value = b.get(key);
                    Log.d(TAG,"onResume: FOR_EACH_KEY_IN_BUNDL-> " +
                            String.format("   %s %s (%s)", key,
                                    value.toString(), value.getClass().getName()));
                }



        } catch (Exception e) {
            e.printStackTrace();
        }

        // When a specific post is requested and nothing is loaded yet, the busy dialog is shown.
        // FORCE_RESET also clears the date range so the post is not filtered out by it.
        if(topObjID != null ) {

            if(posts_list.isEmpty())
                ShowBusy("Opening Post");

            if(forced_reset)
                last_used_args.ResetDuration();
        }


        setIntent(null);
    }

    @Override
    public void onFailedUserLogin() {
        super.onFailedUserLogin();
        tryShowErrorFinish("Oops! I lost my way","Let me come again.");
    }

    @Override
    public void onSuccessfulUserLogin(ParseObject user) {
        super.onSuccessfulUserLogin(user);

        try {
            // Reads the login-time config, rebuilds the disabled-tag list, sets up the categories,
            // and then applies the intent. The order matters: the category setup fills
            // default_tags_str, which ReadIntent falls back to.
            enable_all_posts_scroll = config.getBoolean("ENABLE_ALL_POSTS_SCROLL", false);

            JSONArray disabled_tags_json = config.getJSONArray("DISABLED_TAGS", null);
            APP_LEVEL_DISABLED_TAGS = new ArrayList<>();
            if(disabled_tags_json !=null && disabled_tags_json.length()>0)
                for(int i =0;i<disabled_tags_json.length();i++) {
                    try {
                        String disabled_tag = disabled_tags_json.get(i).toString();
                        APP_LEVEL_DISABLED_TAGS.add(disabled_tag);
                    } catch (Exception e) {
                        tryShowDebug(e.getMessage());
                    }
                }

            if(is_user_admin_)
                enable_all_posts_scroll = true;


            boolean cato_init_done = InitializeCatagoriesSpinner();
            ReadIntent();
            // When the category setup has not already started a load, OnCurrentItemChange runs if
            // nothing is visible or the top post is not the one saved at pause. Its PreLoadMore
            // call then fetches when few or no items remain.
            if(cato_init_done) {
                try {
                    ParseObject last_vis_obj = getFirstVisibleItemObject();
                    if (last_vis_obj==null || (last_used_args.shown_object_before_pause != last_vis_obj.getObjectId()))
                        OnCurrentItemChange();

                } catch (Exception e) {
                    tryShowDebug(e.getMessage());
                }
            }
        } catch (Exception e) {
            tryShowDebug(e.getMessage());
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {



        // ENABLE_POST_SEARCH also controls the admin delete item. Admins always get the search
        // item.
        boolean search_enabled = false;
        try {
            search_enabled = config.getBoolean("ENABLE_POST_SEARCH", true);
        } catch (Exception e) {

        }

        try {
            menu.findItem(R.id.item_auto_scroll).setVisible(true);
        } catch (Exception e) {

        }

        menu.findItem(R.id.item_show_broadcasts).setVisible(is_user_admin_);
        if(is_user_admin_) {
            menu.findItem(R.id.item_delete).setVisible(search_enabled);
            menu.findItem(R.id.item_change).setVisible(true);
        }
        menu.findItem(R.id.item_post).setVisible(true);
        menu.findItem(R.id.item_refresh_posts).setVisible(true);

        menu.findItem(R.id.item_search).setVisible(search_enabled || is_user_admin_);
        menu.findItem(R.id.item_review).setVisible(is_user_admin_);
        menu.findItem(R.id.item_save_image).setVisible(true);

        // On API 11 and later the refresh item always stays in the action bar instead of the
        // overflow menu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            MenuItem item = menu.findItem(R.id.item_refresh_posts);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }


        return true;
    }


    /**
     * Builds an admin-style search dialog. On Search its text is copied into search_txt, which the
     * query reads. A non-empty term is logged, shown on the custom tab as "Search", and reloaded;
     * an empty one shows "Invalid Keyword".
     */
    public Dialog CreateSearchDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();


        showToast("Enter search text like: neck");
        final View v = inflater.inflate(R.layout.user_search_options, null);


        builder.setView(v)

                // Add action buttons
                .setTitle("Search for post")
                .setPositiveButton("Search", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // The suggestion adapter is attached only when Search is pressed, after
                        // the text has been typed.
                        String[] SUGGESTIONS = new String[] {
                                "blouse", "saree"
                        };
                        AutoCompleteTextView textView = null;
                        textView = (AutoCompleteTextView)v.findViewById(R.id.auto_search);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(v.getContext(),
                                android.R.layout.simple_list_item_1, SUGGESTIONS);
                        textView.setAdapter(adapter);
                        textView.setThreshold(1);

                        search_txt .setText(textView.getText().toString());

                        List<String> tags = new ArrayList<>();

                        HideBusy();


                        if(search_txt.getText().toString()!=null &&  search_txt.getText().toString().length() > 0 ) {
                            ShowBusy("Searching...");

                            Bundle bundle = new Bundle();
                            bundle.putString("search_term", search_txt.getText().toString());
                            mFirebaseAnalytics.logEvent("my_post_search", bundle);

                            last_used_args.message = "Searching for '"+ search_txt.getText().toString()+"'";
                            SelectCustomTab("Search");
                            Reload();
                        }
                        else {
                            showToast("Invalid Keyword");
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        HideBusy();

                        try {
                            dialog.cancel();
                        } catch (Exception e) {

                        }
                    }
                });


        return builder.create();
    }

    /**
     * Asks an admin for a user object id. On Change it is stored as new_creator and the feed
     * reloads; the result handler then reassigns the Creator of every loaded post to that user,
     * saves them all, and clears the value.
     */
    public Dialog CreateChangeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();


        final View v = inflater.inflate(R.layout.user_search_options, null);


        builder.setView(v)

                // Add action buttons
                .setTitle("Change all posts")
                .setPositiveButton("Change", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        String[] SUGGESTIONS = new String[] {
                                "blouse", "saree"
                        };
                        AutoCompleteTextView textView = null;
                        textView = (AutoCompleteTextView)v.findViewById(R.id.auto_search);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(v.getContext(),
                                android.R.layout.simple_list_item_1, SUGGESTIONS);
                        textView.setAdapter(adapter);
                        textView.setThreshold(1);

                        String new_creator = textView.getText().toString();


                        HideBusy();


                        if(new_creator!=null &&  new_creator.length() > 0 ) {

                            last_used_args.new_creator = new_creator;
                            last_used_args.message = "Changing all posts";
                            Reload();
                        }
                        else {
                            showToast("Invalid Keyword");
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        HideBusy();

                        try {
                            dialog.cancel();
                        } catch (Exception e) {

                        }
                    }
                });


        return builder.create();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Every menu action first clears any pending delete count, the skip offset and the seek
        // bar, so an earlier seek position or delete never carries into the chosen action.
        last_used_args.delete_posts = 0;


        // Handle item selection
        final int id = item.getItemId();

        seek_bar.setProgress(0);
        last_used_args.manual_skip_count = 0;

        if (id == R.id.item_post) {

            // Opens the posting screen with an empty message.
            Intent intent = new Intent(MHWMsgSwapViewActivity.this,SellProductActivity.class).putExtra("MESSAGE", "");
            startActivityWithInternet(intent,true);

        } else if (id == R.id.item_auto_scroll) {


            // The speed dialog is shown only when auto-scroll is turned on. Turning it off ends
            // the loop at its next step.
            auto_scroll = !auto_scroll;
            AutoScrollWithAskSpeed();
        } else if (id == R.id.item_refresh_posts) {

            ResetAllSetingsAndReload();


        } else if (id == R.id.item_show_broadcasts) {

            // Broadcast mode keeps only posts whose channel_hint is "ALL" and forces a fresh
            // pager.
            last_used_args.show_update_dialog = true;
            last_used_args.forced_reload = true;
            last_used_args.message = "Checking Broadcasts";
            last_used_args.only_broadcast = true;
            SelectCustomTab("Broadcasts");


            DoUpdatePosts();


        } else if (id == R.id.items_with_my_comment) {

            PostsWithMyComments();

        } else if (id == R.id.item_review) {

            // ",r" is one of the fixed search keywords; QueryPostsToUpdate turns it into a filter
            // for posts without a Reviewed field.
            search_txt.setText(",r");
            last_used_args.message = "Searching for not reviewed posts";
            SelectCustomTab("Review");
            Reload();

        } else if (id == R.id.item_search) {

            search_txt.setVisibility(View.VISIBLE);
            search_button.setVisibility(View.VISIBLE);
            search_txt.requestFocus();
        } else if (id == R.id.item_change) {


            CreateChangeDialog().show();
        } else if (id == R.id.item_delete) {

            // The delete flow forces a fresh pager, so when the fetch returns, posts_list holds
            // exactly the fetched rows and all of them are deleted. For example, 100 fetches and
            // deletes up to 100 posts.
            ShowBusy("Deleting...");

            last_used_args.forced_reload = true;
            last_used_args.message = "Deleting";
            SelectCustomTab("Deleting");


            final EditText count_input = new EditText(this);
            count_input.setText("100");
            final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("Delete posts count")
                    .setConfirmText("Delete")
                    .setCustomView( count_input );

            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sDialog) {

                    try {
                        // A count that is not a number keeps the dialog open and shows a toast. A
                        // valid count limits the next query to that many rows.
                        last_used_args.delete_posts = Integer.parseInt(count_input.getText().toString());
                    } catch (NumberFormatException ex) {
                        showToast("Invalid count");
                        return;
                    }
                    DoUpdatePosts();
                    dialog.dismissWithAnimation();
                }
            });
            dialog.show();
        } else if (id == R.id.item_share_image) {


            ShareCurrentVisiblePost( );
        } else if (id == R.id.item_save_image) {


           ShareCurrentVisiblePost( );
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Starts a load from offset 0 with a fresh pager, which PostsQueryBegin builds because
     * forced_reload is set.
     */
    private void Reload() {

        seek_bar.setProgress(0);
        last_used_args.manual_skip_count = 0;
        last_used_args.forced_reload = true;
        DoUpdatePosts();
    }

    /**
     * Clears every filter and the paging state, then clicks the reset button. That empties the
     * search box and selects the interest tab, whose listener performs the reload with the default
     * tags.
     */
    private void ResetAllSetingsAndReload() {
        total_posts_on_server= 0;

        last_used_args.descending = true;
        last_used_args.show_update_dialog = true;
        last_used_args.forced_reload = true;

        last_used_args.only_broadcast = false;
        last_used_args.refresh_clicked_once = true;
        last_used_args.delete_posts = 0;



        search_txt .setText("");
        last_used_args.tags_str = default_tags_str;
        last_used_args.by_user = null;
        last_used_args.with_my_comment = null;
        last_used_args.new_creator = null;
        last_used_args.ResetDuration();

        last_used_args.message = "Resetting all filters and checking for available posts";
        ImageButton reset_button = (ImageButton) findViewById(R.id.reset_button);


        reset_button.callOnClick();
    }

    /**
     * Asks for a time range and then loads. Choice 0 clears the range; choices 1 to 5 mean 1, 2,
     * 7, 30 and 180 days back from now; choice 6 asks for start and end dates. For example, choice
     * 3 sets from_time = now minus 7 days and till_time = now.
     */
    private void DoUpdateWithDurationDialog() {

        seek_bar.setProgress(0);
        last_used_args.manual_skip_count = 0;
        last_used_args.forced_reload = true;


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Resources res = getResources();
        String[] sort_by_array ;
        sort_by_array = res.getStringArray(R.array.sort_by_rating);


        builder.setTitle("Fetch posts for duration...")
                .setItems(R.array.sort_by_rating, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        int days = 1;
                        switch (which) {
                            case 0: days = 1; last_used_args.ResetDuration(); break;
                            case 1: days = 1; break;
                            case 2: days = 2; break;
                            case 3: days = 7; break;
                            case 4: days = 30; break;
                            case 5: days = 180; break;
                            case 6: {
                                // ask for a custom start and end date

                                try {
                                    // Makes sure both calendars exist, so the date pickers'
                                    // callback can set their fields.
                                    last_used_args.InitTillFromTime();
                                    final Calendar      c = Calendar.getInstance();
                                     int year = c.get(Calendar.YEAR);
                                     final int month = c.get(Calendar.MONTH);
                                     final int day = c.get(Calendar.DAY_OF_MONTH);
                                    (new DatePickerDialog(MHWMsgSwapViewActivity.this, new android.app.DatePickerDialog.OnDateSetListener() {

                                        // The end date picker opens only after a start date is
                                        // chosen, and the load starts only after both are chosen.
                                        // Cancelling either picker leaves the range as it was and
                                        // loads nothing.
                                        @Override
                                        public void onDateSet(DatePicker view, final int s_year, final int s_month,
                                                              final int s_dayOfMonth) {

                                            (new DatePickerDialog(MHWMsgSwapViewActivity.this, new android.app.DatePickerDialog.OnDateSetListener() {

                                                @Override
                                                public void onDateSet(DatePicker view, int end_year, int end_month,
                                                                      int end_day) {

                                                    showToast(s_dayOfMonth +" " +s_month+", "+s_year+
                                                            " to "+end_day+" " +end_month+", "+end_year);
                                                    // DatePicker months are zero-based, the same as
                                                    // Calendar.MONTH, so they are stored without any
                                                    // change. The range runs from the start of the
                                                    // first day to the end of the last day.
                                                    last_used_args.from_time.set(Calendar.YEAR,s_year);
                                                    last_used_args.from_time.set(Calendar.MONTH,s_month);
                                                    last_used_args.from_time.set(Calendar.DAY_OF_MONTH,s_dayOfMonth);
                                                    last_used_args.from_time.set(Calendar.HOUR_OF_DAY,0);
                                                    last_used_args.from_time.set(Calendar.MINUTE,0);
                                                    last_used_args.from_time.set(Calendar.SECOND,0);
                                                    last_used_args.from_time.set(Calendar.MILLISECOND,0);

                                                    last_used_args.till_time.set(Calendar.YEAR,end_year);
                                                    last_used_args.till_time.set(Calendar.MONTH,end_month);
                                                    last_used_args.till_time.set(Calendar.DAY_OF_MONTH,end_day);
                                                    last_used_args.till_time.set(Calendar.HOUR_OF_DAY,23);
                                                    last_used_args.till_time.set(Calendar.MINUTE,59);
                                                    last_used_args.till_time.set(Calendar.SECOND,59);
                                                    last_used_args.till_time.set(Calendar.MILLISECOND,999);
                                                    DoUpdatePosts();
                                                }


                                            }, year, month, day)).show();

                                        }
                                    }, year, month, day)).show();



                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                        // The custom choice has already scheduled its own load, so it is excluded
                        // here. For 1 to 5, from_time is set to the current time and moved back by
                        // days, and till_time is set to the current time.
                        if(which !=6) {
                            if (which != 0) {
                                last_used_args.SetFromTimeToMidnight();
                                last_used_args.from_time.add(Calendar.DATE, -1 * days);
                                last_used_args.SetTillTimeToMidnight();
                            }

                            DoUpdatePosts();
                        }



                    }
                });
        builder.show();

    }






    /**
     * Asks for a speed only while auto-scroll is on. The default is 5; text that is not a number
     * shows a toast and keeps 5; values above 10 become 10, for example 25 becomes 10.
     */
    private void AutoScrollWithAskSpeed() {
        if(auto_scroll) {

            final EditText speed_input = new EditText(this);
            speed_input.setText("5");
            final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("Set scroll speed form 1 to 10")
                    .setConfirmText("Set")
                    .setCustomView( speed_input );

            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    int speed = 5;
                    try {
                         speed = Integer.parseInt(speed_input.getText().toString());
                    } catch (Exception e) {
                        showToast("Invalid speed");
                    }
                    if(speed>10)
                        speed =10;

                    AutoScroll(speed);
                    dialog.dismissWithAnimation();
                }
            });
            dialog.show();
        }
    }

    /**
     * The loop body runs once. It posts a step 10 ms later that scrolls the pager down by speed
     * pixels and schedules the next step while auto_scroll stays true. For example, speed 5 moves
     * at most 5 pixels about every 10 ms, plus the time until the pager runs the posted step.
     */
    private void AutoScroll(final int speed) {
        for(int i = 1; i<=1; i++) {
            final int first_run = i;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    pager.post(new Runnable() {
                        @Override
                        public void run() {
                            pager.scrollBy(0, speed);
                            if(first_run == 1 && auto_scroll)
                                AutoScroll(speed);
                        }
                    });
                }
            }, i*10);


        }
    }




    /**
     * Shares the first visible post, not the last visible one that getCurrentItemPos reports.
     */
    public void ShareCurrentVisiblePost( ) {

        ParseObject current_post = getFirstVisibleItemObject();

        ShareAnyInBackground(PostOperationUtils.PostObjToMessageInfo(this,current_post));

    }

    /**
     * Loads the image synchronously on the calling thread and then sets it as the wallpaper. Any
     * failure is only printed.
     */
    public void SetAsWallpaper(String url) {

        try {
            WallpaperManager myWallpaperManager
                    = WallpaperManager.getInstance(getApplicationContext());
            myWallpaperManager.setBitmap( imageLoader.loadImageSync(url));

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Fetches the current user's comments, collects the ids of their parent posts, and reloads the
     * feed filtered to those posts under a "WithMyComments" tab. A server-busy result can retry,
     * which runs the whole fetch again.
     */
    private void PostsWithMyComments() {
        try {
        ShowBusy("Fetching your comments");

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Comments");
        query.include("Creator");
        query.include("ParentPost");
        query.whereEqualTo("Creator", ParseUser.getCurrentUser());
        SetQueryCachePolocy(query);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> commentList, ParseException e) {

                HandleBusyServer(e, new OnBusyServerCheck() {
                    @Override
                    public void Retry() {
                        ShowBusy("Retrying...");
                        PostsWithMyComments();
                    }

                    @Override
                    public void OkToGo() {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        else {


                            List<String> my_comments_parent ;
                            my_comments_parent = new ArrayList<>();
                            // A comment whose parent post is missing is skipped, so one broken
                            // comment does not empty the list.
                            for (int i = 0; i < commentList.size(); i++) {
                                try {
                                    my_comments_parent.add(
                                            commentList.get(i).getParseObject("ParentPost").getObjectId());
                                } catch (Exception e) {

                                }

                            }

                            HideBusy();




                            // An empty list is kept, not dropped: QueryPostsToUpdate then matches
                            // objectId against an empty string instead of removing the filter.
                            last_used_args.with_my_comment = my_comments_parent;
                            last_used_args.ResetDuration();
                            last_used_args.message = "Loading Posts";
                            SelectCustomTab("WithMyComments");
                            Reload();

                        }
                    }

                    @Override
                    public boolean AllowBack() {
                        return true;
                    }
                });
            }
            
        });
        } catch (Exception e) {
            tryShowError("Opps something went wrong. Try again.");
        }
    }


    /**
     * Returns the last path segment, for example "a/b/c.jpg" gives "c.jpg".
     */
    private String GetClickedItemName(String url)
    {
        // Extract name from Uri
        File file = new File(url);
        return file.getName();
    }

    /**
     * Save a placeholder state value
     */
    @Override
    public void onSaveInstanceState(Bundle saveState) {

        super.onSaveInstanceState(saveState);
        try {

            saveState.putString(STATE_POSITION, "TEST");

        } catch (Exception e) {
        }
    }

    /**
     * Converts the last visible position to a 1-based index, shows an admin counter, syncs the
     * seek bar, and prefetches. For example, 20 loaded, last visible index 5, skip 100 and 900 on
     * the server show "5/20 s100(105/900) -createdAt".
     */
    private void OnCurrentItemChange() {

        int curr_pos =  getCurrentItemPos();
        int max = 0;
        if(post_pager_adapter != null)
            max = post_pager_adapter.getItemCount();

        int current_index = 1 + curr_pos;

        if(current_index > max && is_user_admin_)
            tryShowDebug("current_index > max "+current_index+" > "+max);

        if(is_user_admin_) {
            TextView temp = (TextView) findViewById(R.id.posts_count1);
            temp.setVisibility(View.VISIBLE);
            temp.setText(current_index + "/" + max
                    + " s" + last_used_args.manual_skip_count
                    + "(" + (last_used_args.manual_skip_count + current_index) + "/" + total_posts_on_server + ") " + last_used_args.order_by

            );
        }

        // Progress is the absolute position in the server result, skip plus index, which matches
        // the seek bar's maximum of total_posts_on_server.
        if(enable_all_posts_scroll) {
            seek_bar.setProgress(last_used_args.manual_skip_count + current_index);
        }


        PreLoadMore(false);
    }


    /**
     * Counts the items below the last visible one, for example 30 items with last visible position
     * 24 gives 30 - 25 = 5. With nothing laid out the position is -1, so the result is the full
     * item count.
     */
    private int GetRemainingNotSeenPosts()
    {
        int curr_pos =  getCurrentItemPos();
        int max = 0;
        if(pager != null && (pager.getAdapter() != null)) {
            max = ( pager.getAdapter() ).getItemCount();

        }

        int current_index = 1 + curr_pos;

        if(current_index > max && is_user_admin_)
            tryShowDebug("current_index > max "+current_index+" > "+max);


        return max - current_index;
    }

    /**
     * Stops after two empty fetches in a row; a non-empty fetch resets that counter. At zero
     * remaining it fetches, or only shows the spinner if a fetch is already running. At or below
     * the threshold it fetches silently. For example, 20 rows times 3 columns gives a threshold of
     * 60, and 40 rows times 3 gives 120, which is capped at 100.
     */
    private void PreLoadMore(boolean silent) {


        if(last_used_args.new_items_not_found_count >= 2)
            return;

        int remaining = GetRemainingNotSeenPosts();
        int min_rem = minimum_precached_rows;
        try {
            min_rem *= ((GridLayoutManager) pager.getLayoutManager()).getSpanCount();
        } catch (Exception e) {

        }
        if(min_rem>100)
            min_rem = 100;
        if(remaining<=0) {
            if(loading) {
                add_more_wait.setVisibility(View.VISIBLE);
            }
            else {
                DoUpdatePosts(silent);
            }
        }
        else if(remaining<=min_rem) {
            if(!loading)
                DoUpdatePosts(true);
        }
    }

    /**
     * Refreshes the adapter so rows appended without notification appear, then either shows the
     * spinner or starts a visible fetch.
     */
    private void OnBottomReached() {
        post_pager_adapter.notifyDataSetChanged();
        if(loading) {
            add_more_wait.setVisibility(View.VISIBLE);
        }
        else {
            DoUpdatePosts(false);
        }
    }


    /**
     * True from the start of DoUpdatePosts until PostsQueryDone. PreLoadMore and OnBottomReached
     * check it so they do not start overlapping fetches.
     */
    boolean loading = false;
    boolean auto_scroll = false;
    public void DoUpdatePosts() {
        DoUpdatePosts(false);
    }

    /**
     * Replaces any tracked query with a new one and loads the follow and block cache before
     * building it. The tracked query is cancelled and given the limit -99, which its result
     * callback checks so late results from a replaced query are dropped.
     */
    public void DoUpdatePosts(final boolean do_a_silent_update) {

        if(last_used_args.last_update_query != null) {

            // A silent request does nothing when the tracked query already carries the -99 marker.
            if(do_a_silent_update && last_used_args.last_update_query.getLimit() == -99) {
                return;
            }

            last_used_args.last_update_query.cancel();
            last_used_args.last_update_query.setLimit(-99);// mark it as dead.
        }


        final ParseQuery<ParseObject>     query = ParseQuery.getQuery("Posts_v1");
        last_used_args.last_update_query = query;
        loading = true;

        // The follow and block cache is loaded first; its status value is ignored, and the query
        // is built in its callback either way.
        FollowBlockUtils.CacheMyFollowingAndBlockedUsers("Block",new NotifyWhenDone() {
            @Override
            public void Done(boolean status) {


                QueryPostsToUpdate(query, do_a_silent_update, new PostsUpdated() {

                    @Override
                    public void PostsQueryBegin() {

                        // forced_reload is read by QueryPostsToUpdate before this callback clears
                        // it, so a forced load's skip leaves out the old item count and its rows
                        // go into the fresh pager built here.
                        if(last_used_args.forced_reload) {
                            SetupNewPager();
                            last_used_args.forced_reload = false;
                        }
                        else if(post_pager_adapter.getItemCount() > 1 && !auto_scroll) {

                            // The ad id gets the counter as a suffix, so the first ad uses
                            // "_MORE1". The counter goes up only when the ad is actually shown.
                            if(LoadFullScreenAdIfAllowed(FullscreenAdIDName()+"_MORE"+swip_ad_count, GetAdFrequencyTellerName()+"_MORE"))
                                swip_ad_count++;

                            swap_load_ad_after = GetQueryLimit();
                        }
                    }

                    @Override
                    public void PostsQueryDone(int count) {
                        ShowUsageTip();
                        loading = false;
                        // The pager was hidden by SetupNewPager and becomes visible here, after
                        // the first result or failure.
                        pager.setVisibility(View.VISIBLE);
                        add_more_wait.setVisibility(View.GONE);
                        if(pager.getAdapter().getItemCount()>1) {
                            pager.getLayoutManager().requestLayout();
                        }

                        if(post_pager_adapter.getItemCount()>0) {
                            SetProgressBar(false);
                            // A single loaded item after a non-empty fetch is taken as a post
                            // opened from a push notification and recorded once.
                            if(post_pager_adapter.getItemCount() <2 && count >0) {

                                if(post_pager_adapter.getItemCount() ==1)
                                    RecordGoogleAnalyticsPushOpen();

                            }
                        }
                        // A silent prefetch follows each completed fetch, so loading keeps going
                        // until the items below the view exceed the threshold or two fetches in a
                        // row return nothing.
                        PreLoadMore(true);
                        RecordQueryOnGoogleAnalytics();
                    }
                });


            }
        });
    }

    /**
     * Logs the layout type, grid column count, sort string and loaded item count; list mode
     * reports 1 column. Failures are ignored.
     */
    private void RecordQueryOnGoogleAnalytics() {
        try {
            String type = "Normal";
            int grid_size = 1;
            if (post_pager_adapter == post_pager_adapter_G){

                type = "Grid";
                grid_size = ((GridLayoutManager) pager.getLayoutManager()).getSpanCount();
            }

            Bundle bundle = new Bundle();
            bundle.putString("layout_type", type);
            bundle.putInt("GridSize", grid_size);
            bundle.putString("order_by", last_used_args.order_by);
            bundle.putInt("ItemCount", posts_list.size());
            mFirebaseAnalytics.logEvent("my_MSG_ACTIVITY_INFO", bundle);
        } catch (Exception ex) {

        }
    }

    /**
     * Runs once per push open: the flag is cleared first, then the first post's id and message are
     * logged in upper case.
     */
    private void RecordGoogleAnalyticsPushOpen() {
        if(from_push_notification) {
            from_push_notification = false;
            try {
                ParseObject the_post = posts_list.get(0);
                String open = (the_post.getObjectId() + ": " + the_post.getString("Message")).toUpperCase();
                Bundle bundle = new Bundle();
                bundle.putString("Open",  open);
                mFirebaseAnalytics.logEvent("my_push_notification", bundle);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Adds a post only when its object id is new. It returns false for duplicates, and the caller
     * counts those to move the skip offset past them.
     */
    private boolean AddItem(ParseObject current) {
        if(posts_set.contains(current.getObjectId())) {
            return false;
        }
        else {
            posts_set.add(current.getObjectId());
            posts_list.add(current);
            return true;
        }
    }


    /**
     * Turns last_used_args and the search box into query constraints, calls the begin callback,
     * runs the query, and merges the rows. Admin change and delete actions are applied in the
     * result handler. The done callback is invoked with the number of rows received, or 0 when the
     * query failed or returned no rows.
     */
    private void QueryPostsToUpdate(final ParseQuery<ParseObject> query,
                                    final boolean do_a_silent_update, final PostsUpdated callback) {

        // For a visible load, a feed of 1 or 2 items shows the message as a toast, and 3 or more
        // show the bottom spinner.
        if(!do_a_silent_update) {
            try {
                if (last_used_args.show_update_dialog) {
                    if (post_pager_adapter.getItemCount() < 3) {
                        if (post_pager_adapter.getItemCount() != 0)
                            showToast(last_used_args.message);
                    } else {
                        add_more_wait.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {

            }
        }

        // Page size is the base limit times the column count, capped at 100; for example 15 x 3 =
        // 45 and 40 x 3 = 120, which becomes 100.
        int limit = swap_load_ad_after;
        try {
            limit *= ((GridLayoutManager) pager.getLayoutManager()).getSpanCount();
        } catch (Exception e) {

        }
        if(limit > 100)
            limit = 100;
        query.setLimit( limit );
        // Including the creator and its public info returns them with each post, so adapters can
        // show author data from the result.
        query.include("Creator");
        query.include("Creator.UserPublicInfo");
        if(is_user_admin_)
            query.include("Creator.installation");

        // Some fixed keywords select review filters: "bhnt", ",r", ",rl", ",ibot", "ibhnt" and
        // ",ntn" combine bot-creator, image-type, missing Reviewed and missing ImageTN conditions
        // as coded below, and ",pin" and ",az" match fixed URL patterns. Any other text is a
        // case-insensitive literal match inside Message.
        if(search_txt.getText().toString() !=null && !search_txt.getText().toString().isEmpty()) {

            ParseQuery<ParseUser> isBot_query = ParseUser.getQuery();
            isBot_query.whereEqualTo("isBot", true);

            ParseQuery<ParseUser> isInstaBot_query = ParseUser.getQuery();
            isInstaBot_query.whereEqualTo("isInstaBot", true);



            if(search_txt.getText().toString().equals("bhnt")) {

                query.whereMatchesQuery("Creator", isBot_query);
                query.whereDoesNotExist("Reviewed");
            }
            else if(search_txt.getText().toString().equals(",r")) {
                query.whereDoesNotExist("Reviewed");
            }
            else if(search_txt.getText().toString().equals(",rl")) {
                query.whereDoesNotExist("Reviewed");
            }
            else if(search_txt.getText().toString().equals(",ibot")) {
                query.whereMatchesQuery("Creator", isInstaBot_query);
            }
            else if(search_txt.getText().toString().equals("ibhnt")) {

                query.whereMatchesQuery("Creator", isInstaBot_query);
                query.whereEqualTo("ResourceType", "image");
                query.whereDoesNotExist("Reviewed");
            }
            else if(search_txt.getText().toString().equals(",pin")) {
                query.whereMatches("ResourceURL", "(https:\\/\\/s-media-cache)", "i");
            }
            else if(search_txt.getText().toString().equals(",az")) {
                query.whereMatches("ResourceURL", "(https:\\/\\/miids.fi)", "i");
            }
            else if(search_txt.getText().toString().equals(",ntn")) {
                query.whereMatchesQuery("Creator", isBot_query);
                query.whereEqualTo("ResourceType", "image");
                query.whereDoesNotExist("ImageTN");
            }
            else {
                // search text is matched literally
                query.whereMatches("Message", "("+Pattern.quote(search_txt.getText().toString())+")", "i");
            }
        }



        // Tag filtering applies only when there is no user filter, no specific post and a
        // non-empty tag string.
        if(last_used_args.by_user==null && topObjID==null && last_used_args.tags_str!=null && !last_used_args.tags_str.isEmpty()) {
            String[] included_tags = last_used_args.tags_str.split("\\s+");


            // tags disabled by the app or excluded by the user's interests; the user is asked before using them
            ArrayList<String> disabled_tags = new ArrayList<>();
            for (String curr:APP_LEVEL_DISABLED_TAGS) {
                disabled_tags.add(curr);
            }
            String[] discluded_tags_list = discluded_tags_str.split("\\s+");
            for(String curr: discluded_tags_list){
                disabled_tags.add(curr);
            }
                // A tag list that contains UNTAGGED gets no TAGS constraint at all.
                if(! Arrays.asList( included_tags).contains("UNTAGGED") && included_tags.length > 0) {

                    // Collects the requested tags that the user excluded but the app does not
                    // disable. Only these tags trigger the warning dialog.
                    List<String> share_same_items = new ArrayList<>();
                    for (int i = 0; i < included_tags.length; i++) {
                        if (disabled_tags.contains(included_tags[i])) {
                            if(APP_LEVEL_DISABLED_TAGS.contains(included_tags[i]))
                                continue;

                            share_same_items.add(included_tags[i]);
                        }
                    }
                    if(!do_a_silent_update && share_same_items.size() > 0) {

                        try {
                            // Confirming sets the confirm text to "OK" before dismissing; the
                            // initial text is "Ok", so the dismiss listener can tell a
                            // confirmation from any other dismissal. Confirming allows the tags
                            // once and reloads; any other dismissal goes back to the interest tab.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Subcategory " + share_same_items.toString() + " is not in your interest list")
                                    .setContentText("(Review your interest list to avoid this conformation dialog in future.)")
                                    .setConfirmText("Ok")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(final SweetAlertDialog sweet_dialog) {

                                            try {
                                                sweet_dialog.setConfirmText("OK");
                                                sweet_dialog.dismiss();
                                            }catch (Exception ex) {

                                            }
                                            for (final String current_tag:share_same_items) {
                                                TemporarilyAllowTag( current_tag) ;
                                            }
                                            showToast(share_same_items.toString()+" subcategories are allowed once.");
                                            DoUpdatePosts();
                                        }
                                    });

                            pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if(!pDialog.getConfirmText().equals("OK")){

                                        SelectDefaultTab();
                                    }

                                }
                            });
                            pDialog.show();


                        } catch (Exception e) {
                            tryShowDebug(e.getMessage());
                        }
                    }

                    // query posts which have at least one of the tags
                    ArrayList<String> included_tags_list = new ArrayList<String>(Arrays.asList(included_tags));
                    query.whereContainedIn("TAGS", included_tags_list);
                    Log.d(TAG, "included_tags_list: "+included_tags_list.toString());

                }
        }

        boolean POSITIVE_SHARE_COUNT_POSTS_ONLY = false;
        try {
            POSITIVE_SHARE_COUNT_POSTS_ONLY = config.getBoolean("POSITIVE_SHARE_COUNT_POSTS_ONLY", false);
        } catch (Exception e) {

        }

        // When POSITIVE_SHARE_COUNT_POSTS_ONLY is set, posts must have ShareCount >= 0, except for
        // a specific-post request or an explicit share_count filter.
        if(POSITIVE_SHARE_COUNT_POSTS_ONLY && last_used_args.share_count == null) {
            if(topObjID == null || topObjID.isEmpty()) {
                query.whereGreaterThanOrEqualTo("ShareCount", 0);
            }
        }

        // An "l" prefix means less than: "l5" gives ShareCount < 5, while "5" gives ShareCount >
        // 5.
        if(last_used_args.share_count!= null) {
            String share_count = last_used_args.share_count;
            if(share_count.startsWith("l")) {
                share_count = share_count.replace("l","");
                query.whereLessThan("ShareCount", Integer.parseInt(share_count));
            }
            else
            query.whereGreaterThan("ShareCount", Integer.parseInt(share_count));
        }



        int existing_posts_count = 0;
        int skip = last_used_args.manual_skip_count;
        boolean was_query_with_top_post = false;
        boolean was_query_with_top_post_proxy = false;
        boolean is_using_DONT_LOAD_EXISTING_POSTS_filter = false;

        try {

            // A specific post is queried by id, and the id is consumed so later pages are normal
            // feed pages. The "proxy" id is remembered so its not-found toast is not shown.
            if(topObjID != null && !topObjID.isEmpty()) {
                query.whereEqualTo("objectId", topObjID);
                was_query_with_top_post = true;
                was_query_with_top_post_proxy = topObjID.equals("proxy");
                topObjID = null;
            }
            else {
                // A non-forced load skips the manual offset plus the items already loaded, for
                // example 100 + 45 = 145. With TO_OPTIMIZE_CAN_LOAD_EXISTING_POSTS false and the
                // sort string exactly "updatedAt", the loaded ids are excluded instead and the
                // loaded count is not added.
                if(! last_used_args.forced_reload) {
                    existing_posts_count = post_pager_adapter.getItemCount();

                    boolean can_load_existing = true;
                    try {
                        can_load_existing= config.getBoolean("TO_OPTIMIZE_CAN_LOAD_EXISTING_POSTS",true);
                    } catch (Exception e) {
                    }
                    if(!can_load_existing && last_used_args.order_by.equals("updatedAt")) {

                        Set<String> existing_post_ids_set = new HashSet<>(post_pager_adapter.getItemCount());

                        try {
                            for (ParseObject x:posts_list) {
                                existing_post_ids_set.add(x.getObjectId());
                            }
                        } catch (Exception e) {

                        }
                        if(existing_post_ids_set.size()>0) {
                            // Do not get posts already fetched earlier
                            query.whereNotContainedIn("objectId", existing_post_ids_set);
                            existing_posts_count = 0;
                            is_using_DONT_LOAD_EXISTING_POSTS_filter = true;
                        }
                    }
                    skip+= existing_posts_count;

                    if(is_user_admin_) {
                        TextView temp = (TextView) findViewById(R.id.posts_count1);
                        String old_text = "";
                        try {
                            old_text = temp.getText().toString();
                        } catch (Exception e) {

                        }
                        temp.setText(old_text + " Total Skip: "+skip +" manual_skip_count: "+
                                last_used_args.manual_skip_count+" + existing_posts_count: "+existing_posts_count);
                    }
                }
                // A forced load skips only the manual offset, so a seek bar jump to 250 starts the
                // fresh pager at the 251st post.
                query.setSkip(skip);
            }
        } catch (Exception e) {

        }

        final boolean final_was_query_with_top_post = was_query_with_top_post;
        final boolean final_was_query_with_top_post_proxy = was_query_with_top_post_proxy;
        final boolean f_is_using_DONT_LOAD_EXISTING_POSTS_filter = is_using_DONT_LOAD_EXISTING_POSTS_filter;


        boolean is_own_posts = false;
        try {
            if(last_used_args.by_user != null) {
                Log.d(TAG,"Get posts only from user: "+last_used_args.by_user);

                // A ParseUser that holds only the object id is enough for a pointer equality
                // constraint on Creator.
                ParseUser just_creator = new ParseUser();
                just_creator.setObjectId(last_used_args.by_user);
                query.whereEqualTo("Creator", just_creator);

                // A user viewing their own posts also sees posts that are not Visible.
                is_own_posts = last_used_args.by_user.equals(ParseUser.getCurrentUser().getObjectId());

                try {

                    findViewById(R.id.filter_layout).setVisibility(View.VISIBLE);


                    // The banner's reset drops the user filter and rebuilds the feed.
                    findViewById(R.id.reset_filter).setOnClickListener(
                            new android.view.View.OnClickListener() {
                                public void onClick(android.view.View view) {
                                    last_used_args.by_user = null;
                                    last_used_args.forced_reload = true;
                                    DoUpdatePosts();
                                }
                            }
                    );


                    ParseUser    viewingCreator = new ParseUser();
                    viewingCreator.setObjectId(last_used_args.by_user);

                    // The author is fetched in the background only to fill the banner's name and
                    // picture; on error the banner keeps its previous content.
                    viewingCreator.fetchInBackground(new GetCallback<ParseUser>() {
                        public void done(ParseUser author, ParseException e) {
                            if (e == null) {
                                ImagePagerAdapter.SetCreatorName(((TextView)findViewById(R.id.by_user_name)),author);
                                ImagePagerAdapter.SetCreatorDP(MHWMsgSwapViewActivity.this,(ImageView)findViewById(R.id.by_user_image),author,0);
                            }
                        }
                    });

                } catch (Exception e) {

                }
            }
            else {
                findViewById(R.id.filter_layout).setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        try {
            if(last_used_args.with_my_comment != null) {
                if (last_used_args.with_my_comment.size() > 0)
                    query.whereContainedIn("objectId", last_used_args.with_my_comment);
                else
                    query.whereEqualTo("objectId", "");
            }
        } catch (Exception e) {

        }

        if(!is_own_posts)
            query.whereEqualTo("Visible", true);

        if(last_used_args.only_broadcast)
            query.whereEqualTo("channel_hint", "ALL");

        // Shows the date banner in yyyy-MM-dd form. Its reset clears both bounds and forces a
        // rebuild. Both bounds are inclusive on createdAt.
        if(last_used_args.from_time != null || last_used_args.till_time != null) {
            findViewById(R.id.duration_filter_layout).setVisibility(View.VISIBLE);

            SimpleDateFormat sdf_v1=new SimpleDateFormat("yyyy-MM-dd");

            if(last_used_args.from_time != null)
                ((TextView)findViewById(R.id.duration_start)).setText(sdf_v1.format(last_used_args.from_time.getTime()));
            if(last_used_args.till_time != null)
                ((TextView)findViewById(R.id.duration_end)).setText(sdf_v1.format(last_used_args.till_time.getTime()));
            findViewById(R.id.reset_duration_filter).setOnClickListener(
                    new android.view.View.OnClickListener() {
                        public void onClick(android.view.View view) {

                            last_used_args.from_time = null;
                            last_used_args.till_time = null;
                            last_used_args.forced_reload = true;
                            DoUpdatePosts();
                        }
                    }
            );
        }
        else {
            findViewById(R.id.duration_filter_layout).setVisibility(View.GONE);
        }

        if(last_used_args.from_time != null)
            query.whereGreaterThanOrEqualTo("createdAt", last_used_args.from_time.getTime());
        if(last_used_args.till_time != null)
            query.whereLessThanOrEqualTo("createdAt", last_used_args.till_time.getTime());
        // Posts whose FakeOrderBy equals the sort string are excluded. The sort string is a
        // comma-separated list of keys: a leading "%" also requires the key to exist, and a
        // following "-" makes it descending. For example, "%-ShareCount,-createdAt" sorts by
        // ShareCount descending, requires ShareCount to exist, then sorts by createdAt descending
        // within equal counts.
        if(last_used_args.order_by != null) {
            query.whereNotEqualTo("FakeOrderBy",last_used_args.order_by);
            // comma separated keys; '%' prefix: key must exist, '-' prefix: descending
            final String[] splited = last_used_args.order_by.split(",");
            for (String aSplited : splited) {
                if (aSplited.length() > 0) {
                    boolean exists = false;
                    String order_str = aSplited;
                    if (aSplited.charAt(0) == '%') {
                        exists = true;
                        order_str = aSplited.substring(1);
                    }
                    boolean last_used_args_descending = false;

                    if (order_str.charAt(0) == '-') {
                        order_str = order_str.substring(1);
                        last_used_args_descending = true;
                    }

                    if (last_used_args_descending)
                        query.addDescendingOrder(order_str);
                    else
                        query.addAscendingOrder(order_str);

                    if (exists)
                        query.whereExists(order_str);
                }
            }
        }
        // The begin callback runs after the skip is computed and before the fetch. It may rebuild
        // the pager, so this fetch's rows go into the fresh list.
        if(callback != null)
            callback.PostsQueryBegin();


        // The delete action fetches exactly delete_posts rows, not a normal page.
        if(last_used_args.delete_posts>0)
            query.setLimit(last_used_args.delete_posts);
        SetQueryCachePolocy(query);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> enityList, ParseException e) {


                // Results of a query that a later DoUpdatePosts replaced are dropped.
                if(query.getLimit() == -99) // eliminate duplicate result msg.
                    return;

                // On a server-busy error, Retry runs the same query object with the same callback.
                // AllowBack false keeps the busy handling from offering a back action.
                HandleBusyServer(e,new OnBusyServerCheck() {
                    @Override
                    public void Retry() {
                        QueryPostsToUpdate(query,do_a_silent_update,callback);
                    }

                    @Override
                    public void OkToGo() {
                        try {


                            uncached_images_failed.clear();

                            // The server count is fetched only once (while it is zero), only when
                            // full-range scrolling is on, and not when loaded ids are excluded,
                            // because that count would leave out the loaded posts.
                            if(total_posts_on_server==0 && enable_all_posts_scroll && !f_is_using_DONT_LOAD_EXISTING_POSTS_filter) {

                                query.countInBackground(new CountCallback() {
                                    @Override
                                    public void done(int count, ParseException e) {
                                        if (e != null)
                                            activity_on_top_.tryShowError(e.getMessage());
                                        else {
                                            total_posts_on_server = count;


                                            seek_bar.setVisibility(View.VISIBLE);
                                            seek_bar.setMax(total_posts_on_server);
                                        }
                                    }
                                });
                            }
                            else {

                                if(! is_user_admin_)
                                    seek_bar.setVisibility(View.GONE);
                            }

                            // The error is shown with "Parse" and "parse" removed from its text,
                            // and the done callback gets 0.
                            if (e != null) {
                                tryShowError(e.getMessage()
                                        .replace("Parse","")
                                        .replace("parse","")
                                );
                                if (callback != null) {
                                    callback.PostsQueryDone(0);
                                }
                            }
                            else if (enityList != null && enityList.size() > 0) {

                                last_used_args.new_items_not_found_count = 0;

                                boolean old_emty = posts_list.isEmpty();

                                int skip_count_to_increase = 0;
                                for (ParseObject parseObject : enityList) {

                                    // For an admin change, each row gets the new creator, fetched
                                    // synchronously, plus its CreatorId, before the rows are
                                    // merged.
                                    if(is_user_admin_ && last_used_args.new_creator != null && !last_used_args.new_creator.isEmpty()) {

                                        ParseUser newCreator = new ParseUser();
                                        newCreator.setObjectId(last_used_args.new_creator);

                                        newCreator.fetch();

                                        parseObject.put("Creator",newCreator);
                                        parseObject.put("CreatorId",newCreator.getObjectId());
                                    }





                                    try {
                                        // A post without a message gets "Nice", so views that show
                                        // the text receive a value.
                                        if(parseObject.getString("Message")==null)
                                            parseObject.put("Message","Nice");
                                    } catch (Exception e) {

                                    }

                                    boolean added = AddItem(parseObject);
                                    if (!added)
                                        skip_count_to_increase++;
                                }

                                // Duplicates move the manual offset forward, so the next page
                                // starts past them; for example, 3 duplicates in 15 rows add 3.
                                // Admins get an error when this happens while loaded ids are
                                // excluded.
                                if(skip_count_to_increase>0) {
                                    if (is_user_admin_ && f_is_using_DONT_LOAD_EXISTING_POSTS_filter)
                                        tryShowError("Fix me: we tried to AddItem '" + skip_count_to_increase + "' duplicate posts. It should not happen.");

                                    last_used_args.manual_skip_count += skip_count_to_increase;
                                }

                                // The adapter is notified only when the list was empty before.
                                // Rows appended to a non-empty list appear when CachePostsImages
                                // notifies the adapter two seconds later.
                                if(old_emty) {
                                    post_pager_adapter.notifyDataSetChanged();
                                }

                                // Saves every loaded post, then clears new_creator so the next
                                // page is not changed too. The change flow reloads first, so the
                                // list holds just the fetched rows at this point.
                                if(last_used_args.new_creator != null && ! last_used_args.new_creator.isEmpty()) {
                                    ParseObject.saveAll(posts_list);
                                    last_used_args.new_creator = null;
                                    post_pager_adapter.notifyDataSetChanged();
                                    showToast(enityList.size()+" posts updated");
                                }

                                // Deletes every post in posts_list and clears the count, so later
                                // pages are not deleted. The delete flow forced a fresh pager, so
                                // the list holds only this fetch.
                                if(last_used_args.delete_posts>0) {
                                    ParseObject.deleteAll(posts_list);
                                    last_used_args.delete_posts = 0;
                                    post_pager_adapter.notifyDataSetChanged();
                                    showToast(enityList.size()+" posts deleted");
                                }

                                CachePostsImagesAfter(2000);

                                if (callback != null)
                                    callback.PostsQueryDone(enityList.size());
                            }
                            else  {
                                SetProgressBar(false);
                                add_more_wait.setVisibility(View.GONE);
                                // A visible load says there are no more posts when some are
                                // already shown. With nothing loaded, it reports a missing
                                // specific post unless that post was the proxy.
                                if(! do_a_silent_update) {
                                    if (post_pager_adapter.getItemCount() > 0) {
                                        showToast("No More post found on this thread!\nTry after some time");
                                    }
                                    else if((!final_was_query_with_top_post_proxy) && final_was_query_with_top_post ) {

                                        showToast("Given Post not found!, Come back later ");
                                    }
                                }


                                // Counts fetches in a row that returned nothing; PreLoadMore stops
                                // fetching when this reaches 2.
                                last_used_args.new_items_not_found_count++;
                                if (callback != null)
                                    callback.PostsQueryDone(0);


                            }
                        }
                        catch (Exception e2)
                        {
                            // A failed change or delete is shown, and its settings are cleared so
                            // that the next fetch does not change or delete another batch.
                            last_used_args.new_creator = null;
                            last_used_args.delete_posts = 0;
                            tryShowError(e2.getMessage());
                            if (callback != null)
                                callback.PostsQueryDone(enityList.size());
                        }
                        finally {
                            // The busy dialog is hidden on every path out of the result handler.
                            HideBusy();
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
     * Clears every pending callback on the shared handler first, so repeated calls collapse into
     * one caching run after the last delay.
     */
    private void CachePostsImagesAfter(int delayMillis) {
        handler.removeCallbacksAndMessages(null);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "POSS: "+delayMillis);
                CachePostsImages();
            }
        }, delayMillis);
    }

    /**
     * Warms the image cache from the end of the list back to the last visible position, so the
     * farthest posts are requested first. In grid mode the TN thumbnail URL is used when present.
     * The adapter is then notified, which also shows rows appended without notification.
     */
    private void CachePostsImages() {

        if(posts_list == null || posts_list.size()==0)
            return;

        // cache last posts first
        for(int i=posts_list.size()-1; i >= getCurrentItemPos() ;i--) {
            if(i >=0)
                try {
                    String url = posts_list.get(i).getString("ResourceURL");
                    String TN = posts_list.get(i).getString("TN");
                    if (post_pager_adapter == post_pager_adapter_G) {

                        if(TN != null && !TN.isEmpty())
                            url = TN;
                    }
                    CacheImagesInPosts(url);
                } catch (Exception e) {

                }

        }

        post_pager_adapter.notifyDataSetChanged();
    }




    /**
     * Asks the image loader to fetch and cache one URL with the shared display options. Null and
     * empty URLs, and any URL containing ".webp" or ".gif" (for example "x.gif?y"), are skipped.
     */
    private void CacheImagesInPosts(String resourcePath) {

        try {
            if(resourcePath== null || resourcePath.isEmpty() || resourcePath.contains(".webp") || resourcePath.contains(".gif"))
                return;

                imageLoader.loadImage(resourcePath, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    try {
                        uncached_images_failed.remove(imageUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    try {
                        uncached_images_failed.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {

        }

    }


    /**
     * PostsQueryBegin runs after the query is built and before it is sent. PostsQueryDone gets the
     * number of rows returned, or 0 when the query failed or returned nothing.
     */
    interface PostsUpdated{
        public void PostsQueryBegin();
        public void PostsQueryDone(int count);
    }

    @Override
    public void onBackPressed() {


            // A pending specific-post request is dropped. Back from the list view returns to the
            // grid, at the current position, when the user has switched views before and a grid
            // default exists; otherwise the activity goes back normally.
            topObjID= null;
            if(has_history_of_view_switch && getGridSize() == 0 && (!default_grid_size.equals("0"))) {
                setGridSize(default_grid_size, getCurrentItemPos());
            }
            else {
                super.onBackPressed();
            }


    }



    /**
     * Starts an empty feed: both adapters are built over the same cleared posts_list, so AddItem
     * appends are seen by whichever adapter is attached. The pager stays hidden behind the
     * progress bar until the next query's done callback.
     */
    public void SetupNewPager() {


        posts_list.clear();
        posts_set.clear();

        post_pager_adapter_L = new com.generic.library.photowebviewer.Posts.ImagePagerAdapter(this,posts_list,1   );

        post_pager_adapter_G = new GridRecyclerViewAdapter(posts_list, imageLoader, options);

        post_pager_adapter_G.setOnItemClickListener(new GridRecyclerViewAdapter.OnItemClickListener() {

            // Tapping a grid item opens that post in list mode at the same position. Video posts
            // also open their Action_URL in the internal web view; other posts may show a
            // fullscreen ad.
            @Override
            public void onItemClick(View view, GridRecyclerViewAdapter.ViewHolder vh) {


                if(vh != null) {

                    if(vh.parse_object != null) {
                        topObjID = vh.parse_object.getObjectId();

                        setGridSize("0", vh.position);


                        try {
                            if (vh.parse_object.getBoolean("TAG_Video")) {

                                final String original_url = vh.parse_object.getString("Action_URL");
                                LoadUrlWithInternalWebview(MHWMsgSwapViewActivity.this, original_url);
                            } else {
                                LoadFullScreenAdIfAllowed(FullscreenAdIDName()+"_GRID_TO_FULL", GetAdFrequencyTellerName()+"_GRID_TO_FULL");
                            }
                        } catch (Exception e) {

                        }
                    }
                    else {
                        tryShowDebug("onItemClick vh.parse_object is null");
                    }
                }
                else {
                    tryShowDebug("onItemClick vh is null");
                }

            }

            @Override
            public boolean onItemLongClick(View view, GridRecyclerViewAdapter.ViewHolder vh) {

                vh.parse_object.getObjectId();

                // Long press opens the post's popup menu. Returning false reports the event as not
                // consumed.
                PostOperationUtils.DropPopupmenu(MHWMsgSwapViewActivity.this,vh.parse_object,vh.post_ctx_menu_button,null);

                return false;
            }
        });

        // Size 0 selects the list adapter with one column. A grid size chooses the grid adapter
        // only when no specific post is being opened; otherwise the list adapter is used.
        int grid_size = getGridSize();
        if(grid_size == 0) {
            post_pager_adapter = post_pager_adapter_L;
            grid_size = 1;
        }
        else if(topObjID == null) {
            post_pager_adapter = post_pager_adapter_G;
        }
        else {
            post_pager_adapter = post_pager_adapter_L;
        }


        pager = (android.support.v7.widget.RecyclerView) findViewById(R.id.recycler);
        pager.setAdapter(post_pager_adapter);

        GridLayoutManager           layoutManager     = new GridLayoutManager(this, grid_size);




        pager.setLayoutManager(layoutManager);
        pager.setVisibility(View.GONE);
        add_more_wait.setVisibility(View.GONE);
        SetProgressBar(true);

        // Scroll movement only records the last visible position. The bottom check runs when a
        // scroll starts settling: if the last item is visible, OnBottomReached runs; otherwise a
        // silent PreLoadMore does.
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem = 0, old_value_of_lastVisibleItem = 0;
            boolean scrolled = false;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrolled = true;
                super.onScrolled(recyclerView, dx, dy);
                Log.d("YYYYY",""+dy);
                old_value_of_lastVisibleItem = lastVisibleItem;
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        Log.d("YYYYY","The RecyclerView is not scrolling");
                        break;
                    }
                    case RecyclerView.SCROLL_STATE_DRAGGING:{
                        scrolled = false;
                        Log.d("YYYYY","Scrolling now");
                        break;
                    }
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Log.d("YYYYY","Scroll Settling");


                      if (layoutManager.findLastVisibleItemPosition()==
                                MHWMsgSwapViewActivity.this.pager.getAdapter().getItemCount()-1) {

                            OnBottomReached();

                        }
                        else {

                          PreLoadMore(true);

                      }
                        break;
                }
            }
        });





    }

    /**
     * Holds the filters, sort, date range, paging and admin actions for the next query. One
     * instance is shared through last_used_args and read fresh on every query build.
     */
    public class Args {
        /**
         * Object id of the user whose posts are shown; null means no user filter.
         */
        public String by_user;
        public String first_obj_before_update;
        public String last_obj_before_update;
        /**
         * User object id that an admin change assigns as Creator of the fetched posts; cleared
         * after the save or after a failure.
         */
        public String new_creator;
        /**
         * Optional ShareCount filter: "l" followed by a number means less than that number; a bare
         * number means greater than it.
         */
        public String share_count;
        /**
         * Object id of the first visible post saved at pause, compared after login to decide
         * whether to reprocess the current item.
         */
        public String shown_object_before_pause;
        /**
         * Space-separated tags; a post matches when it has any of them.
         */
        public String tags_str;
        /**
         * Parent post ids of the user's comments; null means no filter, and an empty list gives an
         * empty result.
         */
        public List<String> with_my_comment;
        /**
         * Fetches in a row that returned no rows; PreLoadMore stops fetching at 2.
         */
        public int new_items_not_found_count = 0;
        public boolean show_update_dialog = true;
        /**
         * Starts true, so the first query builds a fresh pager. PostsQueryBegin clears it after
         * the rebuild.
         */
        public boolean forced_reload = true;
        /**
         * The newest query; DoUpdatePosts cancels it and marks it with the -99 limit when
         * replacing it.
         */
        public ParseQuery<ParseObject> last_update_query = null;
        public String message = "Loading Posts...";
        /**
         * Offset chosen on the seek bar, plus duplicates skipped; the loaded item count is added
         * to it when a non-forced query is built.
         */
        public int manual_skip_count = 0;
        /**
         * Comma-separated sort keys with optional "%" and "-" prefixes, as parsed in
         * QueryPostsToUpdate.
         */
        public String order_by = "-createdAt";
        public boolean descending = true;
        public boolean only_broadcast = false;
        public Calendar till_time = null;
        public Calendar from_time = null;
        /**
         * Number of rows to fetch and delete in the admin delete flow; 0 means no delete.
         */
        public int delete_posts = 0;
        public boolean refresh_clicked_once = false;
        public boolean order_set_by_intent = false;

        public Args() {
            ResetDuration();
        }

        /**
         * Creates the calendars only when missing, so the custom date picker can set fields on
         * existing objects.
         */
        public void InitTillFromTime() {
            if(till_time == null)
                till_time = Calendar.getInstance();
            if(from_time == null)
                from_time = Calendar.getInstance();
        }

        /**
         * Leaves both from_time and till_time null, which removes the date constraints from the
         * query and hides the duration banner.
         */
        public void ResetDuration() {
            if(from_time != null) {
                from_time = Calendar.getInstance();
                from_time.add(Calendar.YEAR, -10);
                from_time = null;
            }
            if(till_time != null) {
                till_time = Calendar.getInstance();
                till_time = null;
            }
        }

        /**
         * Sets from_time to the current date and time; the duration dialog then moves it back by
         * the chosen number of days.
         */
        public void SetFromTimeToMidnight() {
            from_time = Calendar.getInstance();
        }

        /**
         * Sets till_time to the current date and time, the upper bound for the preset durations.
         */
        public void SetTillTimeToMidnight() {
            till_time = Calendar.getInstance();
        }
    }

}
