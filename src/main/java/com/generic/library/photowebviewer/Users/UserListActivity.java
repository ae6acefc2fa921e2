/*
 * Lists other users in a paged, single-column grid that grows as the user scrolls. Paging uses two
 * counters: loaded_count is the number of rows fetched from the server and serves as the skip;
 * shown_count is the number of rows added after filtering. The loading and all_loaded flags stop
 * overlapping or pointless requests. The first page waits for onSuccessfulUserLogin, and later
 * pages come from the scroll listener. AddUsers drops the current user and blocked users, and
 * inserts a placeholder ad row after every configured number of real rows.
 */
package com.generic.library.photowebviewer.Users;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.generic.library.photowebviewer.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;
import java.util.Map;

/**
 * People directory: users with their "UserPublicInfo", a page of GetQueryLimit() at a time, the
 * next page loading when the list is scrolled to its end. By default the most recently active
 * users come first (with distances); "USER_TYPE"="NEW_USERS" lists the newest accounts first.
 * Blocked users are left out. A tap opens the user's profile, or the configured action for group
 * accounts.
 */
public class UserListActivity extends AbstractLevel1Activity implements UserListRecyclerViewAdapter.OnItemClickListener {

    private UserListRecyclerViewAdapter adapter;
    private GridLayoutManager layout_manager;
    /**
     * Set once in onCreate. It chooses both the sort key and whether the adapter shows distances.
     */
    private boolean new_users = false;
    private boolean loading = false;
    private boolean all_loaded = false;
    /**
     * Counts every user the server returned, including ones filtered out, so the next skip stays
     * aligned with the server's ordering. Using shown_count as the skip would fetch rows again.
     */
    private int loaded_count = 0;
    /**
     * Counts only real users added to the adapter, not ad rows. It drives both the ad spacing and
     * the empty-list message.
     */
    private int shown_count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        try {
            // A missing extras bundle throws here. The exception is swallowed, which leaves the
            // default list of recently active users.
            new_users = "NEW_USERS".equals(getIntent().getExtras().getString("USER_TYPE"));
        } catch (Exception e) {
        }
        setTitle(new_users ? "New People" : "People");

        RecyclerView list = (RecyclerView) findViewById(R.id.user_list_recycler);
        layout_manager = new GridLayoutManager(this, 1);
        list.setLayoutManager(layout_manager);
        adapter = new UserListRecyclerViewAdapter(new ParseObject[0], this);
        adapter.setImageLoader(imageLoader, options);
        adapter.setOnItemClickListener(this);
        adapter.show_distance = !new_users;
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // idle at the last row
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layout_manager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    LoadUsers();
                }
            }
        });

        SetProgressBar(true);
        // The first page is loaded from onSuccessfulUserLogin, once the current user is known.
        initParseUserAndInstallation.IntiParseUser(false);
    }

    @Override
    public void onSuccessfulUserLogin(ParseObject config_object) {
        super.onSuccessfulUserLogin(config_object);
        // A callback arriving after a page has loaded does not append a second copy of the first
        // page.
        if (loaded_count == 0) {
            LoadUsers();
        }
    }

    private void LoadUsers() {
        // loading blocks a second request while one is in flight. all_loaded is set after a short
        // page, so scrolling to the end afterwards does nothing.
        if (loading || all_loaded) {
            return;
        }
        loading = true;
        final int limit = GetQueryLimit();
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.include("UserPublicInfo");
        query.setLimit(limit);
        query.setSkip(loaded_count);
        // createdAt orders the new-users list by account age; updatedAt orders the default list by
        // the latest change to the user object.
        query.orderByDescending(new_users ? "createdAt" : "updatedAt");
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> users, ParseException e) {
                loading = false;
                SetProgressBar(false);
                if (e != null) {
                    tryShowError("Unable to load people!\n" + e.getMessage());
                    return;
                }
                // A short page means the server has nothing more. With a limit of 20, a page of 13
                // sets all_loaded. A full page of 20 leaves it false, so the next request comes
                // back with 0 rows and sets it then.
                if (users.size() < limit) {
                    all_loaded = true;
                }
                loaded_count += users.size();
                AddUsers(users);
            }
        });
    }

    private void AddUsers(List<ParseUser> users) {
        // The Block map is looked up by user id; null means nobody is blocked.
        Map blocked = this_user_map.get("Block");
        String my_id = ParseUser.getCurrentUser().getObjectId();
        // Placeholder users with this e-mail become native ad rows in the adapter.
        int ad_every = GetFBAdCount(FullscreenAdIDName());
        for (ParseUser user : users) {
            String id = user.getObjectId();
            if (id.equals(my_id) || (blocked != null && blocked.containsKey(id))) {
                continue;
            }
            adapter.add(user);
            shown_count++;
            // With ad_every = 5, an ad row follows the 5th, 10th, 15th and later shown users.
            // shown_count carries across pages, so the spacing continues from page to page. A
            // value of 0 or less turns ads off.
            if (ad_every > 0 && shown_count % ad_every == 0) {
                ParseUser ad = new ParseUser();
                ad.setEmail("ad@fb");
                adapter.add(ad);
            }
        }
        adapter.notifyDataSetChanged();
        // Shown only when every page has loaded and no row survived filtering.
        if (shown_count == 0 && all_loaded) {
            showToast("No people found");
        }
    }

    @Override
    public void onItemClick(View view, UserListRecyclerViewAdapter.ViewHolder viewHolder) {
        // Ad placeholder rows have no object id, so tapping one does nothing.
        if (viewHolder == null || viewHolder.parse_object == null || viewHolder.parse_object.getObjectId() == null) {
            return;
        }
        ParseUser user = (ParseUser) viewHolder.parse_object;
        String group_id = user.getString("GroupId");
        // A non-empty GroupId marks a group account, which goes to TakeActionIfUserIsGroup instead
        // of the profile screen.
        if (group_id != null && !group_id.isEmpty()) {
            TakeActionIfUserIsGroup(user);
            return;
        }
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("PROFILE_USER_ID", user.getObjectId());
        startActivityWithInternet(intent, true);
    }

    @Override
    public boolean onItemLongClick(View view, UserListRecyclerViewAdapter.ViewHolder viewHolder) {
        return false;
    }
}
