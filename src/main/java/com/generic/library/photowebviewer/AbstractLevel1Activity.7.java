package com.generic.library.photowebviewer;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v7.app.e;
import android.util.Log;
import android.view.animation.AnimationUtils;
import com.generic.library.Helper.AppRater;
import com.generic.library.Helper.InitParseUserAndInstallation;
import com.generic.library.Helper.PostUtils;
import com.generic.library.NotificationUtil.AppLevelParseConfig;
import com.generic.library.photowebviewer.Posts.ImagePagerAdapter;
import com.generic.library.photowebviewer.Posts.MHWMsgSwapViewActivity;
import com.generic.library.photowebviewer.Users.UserProfileActivity;
import com.google.android.gms.ads.reward.d_2;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractLevel1Activity extends e implements NavigationView.a_2, InitParseUserAndInstallation.OnIntiParseUserAndInstallation, d_2 {

    public static AbstractLevel1Activity activity_on_top_ = null;
    public static AppLevelParseConfig config = new AppLevelParseConfig();

    /**
     * Finds the first row in tableName whose select_column_name equals select_cell_value, then
     * updates its counter, creating the row if none matches. With only_one_vote, a user already in
     * the "<incr_this_column>Users" relation is refused. Does nothing when offline.
     */
    public void setRatingOnParse(final com.parse.GetCallback<ParseObject> callback, final String tableName, final String select_column_name, final String select_cell_value, final HashMap<String, String> setTheseColumnsMap, final String incr_this_column, final int incr_by, final Boolean show_toasts, final Boolean show_wait_glass, final boolean only_one_vote) {
        if (!isNetworkAvailable(this)) {
            return;
        }

        try {
            if (show_wait_glass) ShowBusy("Please wait....");
            ParseQuery<ParseObject> query = ParseQuery.getQuery(tableName);
            query.whereEqualTo(select_column_name, select_cell_value);
            SetQueryCachePolocy(query);

            query.getFirstInBackground(new com.parse.GetCallback<ParseObject>() {
                @Override
                public void done(final ParseObject masterItem, ParseException e) {
                    try {
                        if (show_wait_glass) HideBusy();
                        // 101: no matching row, a new one is created below
                        if (e != null && e.getCode() != 101) {
                            Log.w("setRatingOnParse", "Error Code: " + e.getCode());
                            return;
                        }
                        if (masterItem == null) {
                            Log.d("setRatingOnParse", "Creating new entry in Table: " + tableName);
                            ParseObject _masterItem = new ParseObject(tableName);
                            // objectId is assigned by the server, so it is never written as a
                            // column on a new row.
                            if (!"objectId".equals(select_column_name))
                                _masterItem.put(select_column_name, select_cell_value);
                            if (setTheseColumnsMap != null) {
                                for (Map.Entry<String, String> entry : setTheseColumnsMap.entrySet()) {
                                    _masterItem.put(entry.getKey(), entry.getValue());
                                }
                            }
                            UpdateLikeCount(callback, _masterItem, incr_this_column, incr_by, show_toasts);
                        } else {
                            Log.d("setRatingOnParse", "Item Popularity row: Update existing");
                            // The voters relation is named after the counter column plus "Users".
                            // With an empty column it is just "Users", matching what
                            // UpdateLikeCount adds to.
                            ParseQuery<ParseObject> _query = masterItem.getRelation(incr_this_column + "Users").getQuery();
                            _query.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());
                            _query.getFirstInBackground(new com.parse.GetCallback<ParseObject>() {
                                @Override
                                public void done(ParseObject parseObject, ParseException e) {
                                    // Any lookup error leaves parseObject null, so the vote is
                                    // counted as new.
                                    if (only_one_vote && parseObject != null) {
                                        Log.d("setRatingOnParse", "You have already voted for this item!");
                                        if (show_toasts)
                                            showToast("You have already voted for this item!");
                                    } else {
                                        Log.d("setRatingOnParse", "Update new user rating==========");
                                        UpdateLikeCount(callback, masterItem, incr_this_column, incr_by, show_toasts);
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void SetQueryCachePolocy(ParseQuery query) {
        SetQueryCachePolocy(query, this);
    }
    public static void SetQueryCachePolocyStatic(ParseQuery query) {
        SetQueryCachePolocy(query, null);
    }

    /**
     * Picks the query cache policy from the remote config key "CACHE_POLICY". It defaults to
     * NETWORK_ELSE_CACHE when the key is absent, and any unrecognised value also falls back to
     * NETWORK_ELSE_CACHE. Without a config or network it uses CACHE_ELSE_NETWORK. The toast is
     * shown only when an activity is passed, so the static variant stays silent.
     */
    private static void SetQueryCachePolocy(ParseQuery query, AbstractLevel1Activity activity) {
        try {
            if (config != null && isNetworkAvailable(activity)) {
                String cache_policy = "CACHE_ELSE_NETWORK";
                try {
                    cache_policy = config.getString("CACHE_POLICY", "NETWORK_ELSE_CACHE");
                } catch (Exception ex) { }
                if (cache_policy.equals("IGNORE_CACHE")) {
                    query.setCachePolicy(ParseQuery.CachePolicy.IGNORE_CACHE);
                } else if (cache_policy.equals("CACHE_ONLY")) {
                    query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ONLY);
                } else if (cache_policy.equals("NETWORK_ONLY")) {
                    query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
                } else if (cache_policy.equals("CACHE_ELSE_NETWORK")) {
                    query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
                } else if (cache_policy.equals("CACHE_THEN_NETWORK")) {
                    query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
                } else
                    query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
            } else {
                if(activity != null)
                    activity.showToast("Check your Internet connection! App is running on saved information");
                query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
            }
        } catch (Exception ex) {
            // Any failure while choosing still leaves the query with a defined policy.
            query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        }
    }

    public static void ReFollowToSetChennal(final ParseObject current_user_public_info) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The channels list is cleared and saved before rebuilding. Without this, channels for
        // users no longer followed would stay subscribed. Rebuilding starts only after the clear
        // succeeds; if the clear fails, nothing is rebuilt.
        installation.remove("channels");
        installation.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    ReFollowToSetChennal(current_user_public_info, 0);
                }
            }
        });
    }

    /**
     * Pages through the "Following" relation by skip offset. Each saved page restarts the query at
     * skip plus that page's size, so a page of 100 moves skip from 0 to 100. An empty page ends
     * the chain.
     */
    private static void ReFollowToSetChennal(final ParseObject current_user_public_info, final int skip) {
        if (current_user_public_info != null) {
            ParseQuery<ParseObject> relationQuery = current_user_public_info.getRelation("Following").getQuery();
            relationQuery.setSkip(skip);
            SetQueryCachePolocyStatic(relationQuery);

            // Users followed, fetched page by page starting at skip
            relationQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> itemlist, ParseException e) {
                    if (e != null) {
                        return;
                    }
                    int count = 0;
                    Collection<String> new_channels = new ArrayList<>();
                    // "Updates" is added on every page. addAllUnique keeps it, and any repeated
                    // channel, from being stored twice.
                    new_channels.add("Updates");
                    for (ParseObject parseObject : itemlist) {
                        count++;
                        String email = ((ParseUser) parseObject).getEmail();
                        String channel_name = PostUtils.EmailToChannelName(email);
                        new_channels.add(channel_name);
                    }

                    ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                    // This merges with channels saved by earlier pages rather than replacing them.
                    installation.addAllUnique("channels", new_channels);
                    final int final_count = count;
                    installation.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            Log.d("ReFollowToSetChennal", "------------- installation.saveInBackground C H A N N E L S  S A V E D -----------------");
                            if (final_count > 0) {
                                ReFollowToSetChennal(current_user_public_info, skip + final_count);
                            } else {
                                // This is reached only once a page comes back empty, so the busy
                                // indicator stays up for the whole chain. It needs
                                // activity_on_top_ to be set when that happens.
                                activity_on_top_.HideBusy();
                            }
                        }
                    });
                }
            });
        }
    }

    private void UpdateLikeCount(final com.parse.GetCallback<ParseObject> callback, final ParseObject masterItem, String column, int by, Boolean show_toasts) {
        try {
            if (!isNetworkAvailable(this)) {
                return;
            }

            // An empty column means like or dislike. A positive value adds 1 to Like and the full
            // value to Likes, so by=3 gives Like+1 and Likes+3. A negative value adds 1 to Dislike
            // but always only -1 to Likes, so by=-3 gives Likes-1. Zero changes no counter but
            // still records the user and saves.
            if (column.isEmpty()) {
                if (by > 0) {
                    masterItem.increment("Like");
                    masterItem.increment("Likes", by);
                    if (show_toasts) showToast("+1");
                } else if (by < 0) {
                    masterItem.increment("Dislike");
                    masterItem.increment("Likes", -1);
                    if (show_toasts) showToast("-1");
                }
            } else {
                // -9999 resets the column instead of incrementing it
                if (by == -9999) {
                    masterItem.put(column, 0);
                } else {
                    masterItem.increment(column, by);
                }
            }

            Log.d("setRatingOnParse", "Saving... entry in background");
            // Adding the current user here is what the only_one_vote check later looks up.
            masterItem.getRelation(column + "Users").add(ParseUser.getCurrentUser());
            masterItem.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        Log.e("setRatingOnParse", e.getMessage() + "   \ncode: " + e.getCode());
                        e.printStackTrace();
                    } else {
                        Log.d("setRatingOnParse", "Entry saved successfully");
                    }
                    // The callback runs after success and failure alike, with e set on failure.
                    if (callback != null) callback.done(masterItem, e);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds 1 to the current user's counter named by key. The rate dialog is offered only after a
     * successful save, and never for "Chooser".
     */
    private void UserUpdate(final String key) {
        if (!isNetworkAvailable(this)) {
            return;
        }

        ParseUser user = ParseUser.getCurrentUser();
        if (user != null) {
            user.increment(key);
            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(final ParseException e) {
                    // Show Rate us dialog if it's not owner's chooser update
                    if (e == null && !key.equals("Chooser")) {
                        try {
                            AppRater.showRateDialog_OwnerDontShowAgain(AbstractLevel1Activity.this);
                        } catch (Exception ex) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs the rotate animation once, 1000 ms later, on the UI thread. Timer tasks run on a
     * background thread.
     */
    public void RotateFabAfterDelay(final FloatingActionButton fab) {
        try {
            final Runnable setImageRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        fab.startAnimation(AnimationUtils.loadAnimation(AbstractLevel1Activity.this, R.anim.anim_rotate));
                    } catch (Exception ex) {
                    }
                }
            };
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(setImageRunnable);
                }
            };
            new Timer().schedule(task, 1000);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the larger of the installation's usageCount and the saved "AppUsageCount". The saved
     * value defaults to the installation count, and either source falls back to 0 when it cannot
     * be read.
     */
    public int GetDeviceLevelUsageCount() {
        int installation_usage_count = 0;
        try {
            installation_usage_count = ParseInstallation.getCurrentInstallation().getInt("usageCount");
            Log.e("BASE_ACRIVITY1", "from installation installation_usage_count : " + installation_usage_count);
        } catch (Exception ex) {
        }
        int local_AppUsageCount = 0;
        try {
            SharedPreferences settings = getSharedPreferences("Main", MODE_PRIVATE);
            local_AppUsageCount = settings.getInt("AppUsageCount", installation_usage_count);
            Log.e("BASE_ACRIVITY1", "from prefs AppUsageCount installation_usage_count : " + local_AppUsageCount);
        } catch (Exception ex) {
        }
        if (local_AppUsageCount < installation_usage_count)
            local_AppUsageCount = installation_usage_count;
        return local_AppUsageCount;
    }
    public void CountAppUsage() {
        // App Usage Update
        if (!isNetworkAvailable(this)) {
            return;
        }

        try {
            // This increments the user's usageCount, not the installation's, so
            // GetDeviceLevelUsageCount below is not raised by this call.
            ParseUser.getCurrentUser().increment("usageCount");
            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    SignOutIfInvalidSession(e);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The share count is the sum of the user's "Chooser" and "WhatsApp" counters, and stays 0
        // if the user cannot be read.
        int local_ShareOutsideCount = 0;
        try {
            local_ShareOutsideCount += ParseUser.getCurrentUser().getInt("Chooser");
            local_ShareOutsideCount += ParseUser.getCurrentUser().getInt("WhatsApp");
        } catch (Exception ex) {
        }
        try {
            SharedPreferences settings = getSharedPreferences("Main", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // This stores the device count as read now, before the background save has
                // finished.
                editor.putInt("AppUsageCount", GetDeviceLevelUsageCount());
                editor.putInt("ShareOutsideCount", local_ShareOutsideCount);
                editor.apply();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the MD5 digest as lowercase hex, two characters per byte, so always 32 characters
     * long. Bytes come from the platform default charset. If MD5 is unavailable, the input is
     * returned unchanged.
     */
    public static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(in.getBytes());
            byte[] a = digest.digest();
            int len = a.length;
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                // The 0xFF mask stops negative bytes from being sign-extended into eight hex
                // digits.
                String hex = Integer.toHexString(a[i] & 0xFF);
                // Pads single-digit bytes, so 0x0a becomes "0a" and not "a".
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return in;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public String GetClipBoardText() {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Matches by substring, so any package name containing one of these strings counts.
     */
    public boolean isFriendsApp(String packagename) {
        if (packagename.contains("com.dec.indian.brands"))
            return true;
        if (packagename.contains("com.fashion.and.style.designer.blouses"))
            return true;
        if (packagename.contains("com.example.pics.wall.mehndidesigns"))
            return true;
        if (packagename.contains("com.fashion.and.style.tattoo"))
            return true;
        if (packagename.contains("app.designer.suits"))
            return true;
        return false;
    }

    /**
     * Starts from the name given by ImagePagerAdapter.SetCreatorName. For users with a GroupId,
     * the name is replaced by the group's "FBName" from APP_ACTIONS.GALLERY in the config. A
     * non-empty "DP_URL" is copied onto userFound, which is not saved here.
     */
    public String GetUserGroupName(ParseUser userFound) {
        String CreatorName= ImagePagerAdapter.SetCreatorName(null, userFound);
        try {
            String Creator = userFound.getString("GroupId");
            if (Creator != null && !Creator.isEmpty()) {
                // Any missing level in the config throws, and the default name is kept.
                JSONObject group_app_info = config.getJSONObject("APP_ACTIONS", null).getJSONObject("GALLERY").getJSONObject(Creator);
                try {
                    String group_app_name = group_app_info.getString("FBName");
                    if (group_app_name != null && !group_app_name.isEmpty())
                        CreatorName = group_app_name;
                } catch (Exception ex) {
                }
                try {
                    String group_app_dp_url = group_app_info.getString("DP_URL");
                    if (group_app_dp_url == null || group_app_dp_url.isEmpty()) {
                    } else {
                        // found
                        userFound.put("DP_URL", group_app_dp_url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
        }
        return CreatorName;
    }

    /**
     * Opens the screen configured for the user's GroupId under APP_ACTIONS.GALLERY. Returns true
     * when an action ran. It returns false with a toast for an unknown ACTIVITY or any failure,
     * including a user with no GroupId.
     */
    public boolean TakeActionIfUserIsGroup(ParseUser userFound) {
        try {
            String GroupId = userFound.getString("GroupId");
            JSONObject UserTaps_config = config.getJSONObject("APP_ACTIONS", null).getJSONObject("GALLERY").getJSONObject(GroupId);
            String action = UserTaps_config.getString("ACTIVITY");
            RecordGoogleAnalytics("App Interaction", action);
            if (action.equals("UserProfileActivity")) {
                String USER_ID = UserTaps_config.getString("USER_ID");
                Intent HomeScreen = new Intent(this, UserProfileActivity.class);
                HomeScreen.putExtra("PROFILE_USER_ID", USER_ID);
                startActivity(HomeScreen);
                return true;
            } else if (action.equals("MHWMsgSwapViewActivity")) {
                Intent HomeScreen = new Intent(this, MHWMsgSwapViewActivity.class);
                if (UserTaps_config.has("SEARCH"))
                    HomeScreen.putExtra("SEARCH", UserTaps_config.getString("SEARCH"));
                if (UserTaps_config.has("USE_GRID"))
                    HomeScreen.putExtra("USE_GRID", UserTaps_config.getString("USE_GRID"));
                if (UserTaps_config.has("TAGS"))
                    HomeScreen.putExtra("TAGS", UserTaps_config.getString("TAGS"));
                if (UserTaps_config.has("ORDER_BY"))
                    HomeScreen.putExtra("ORDER_BY", UserTaps_config.getString("ORDER_BY"));
                if (UserTaps_config.has("ORDER"))
                    HomeScreen.putExtra("ORDER", UserTaps_config.getString("ORDER"));
                if (UserTaps_config.has("DAYS"))
                    HomeScreen.putExtra("DAYS", UserTaps_config.getString("DAYS"));

                startActivity(HomeScreen);
                return true;
            } else if (action.equals("MHWWebViewActivity")) {
                // A missing URL still counts as handled, and nothing is loaded.
                if (UserTaps_config.has("URL"))
                    LoadUrlWithInternalWebview(this, UserTaps_config.getString("URL"));
                return true;
            } else if (action.equals("CHROME")) {
                // Without a configured URL, the view intent is sent with an empty URI.
                String url = "";
                if (UserTaps_config.has("URL"))
                    url = UserTaps_config.getString("URL");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // Chrome browser presumably not installed so allow user to choose instead
                    intent.setPackage(null);
                    startActivity(intent);
                }
                return true;
            }
            showToast("Error: Loading cached images..");
        } catch (Exception ex) {
            showToast("Error: Loading cached images.");
        }
        return false;
    }

}
