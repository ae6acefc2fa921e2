/*
 * Drives the follow and block buttons on a post. A click asks for confirmation in a dialog. It
 * then adds or removes the current user in a relation on the creator's public info object, changes
 * that object's counter, and subscribes to or unsubscribes from the creator's push channel. It
 * also mirrors the change on the current user's own UserPublicInfo and in the static
 * AbstractLevel1Activity.this_user_map cache. That cache holds, for each type string ("Follow",
 * "Block", "Favourites"), a map from object id to object; the private
 * CacheMyFollowingAndBlockedUsers overload fills it page by page, and the status methods read it
 * to choose button text, outline and like icon.
 */
package com.generic.library.Helper;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.generic.library.photowebviewer.Posts.ImagePagerAdapter;
import com.generic.library.photowebviewer.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Has only static methods and no fields; the state they share is
 * AbstractLevel1Activity.this_user_map and the Parse objects passed in.
 */
public class FollowBlockUtils {

    /**
     * Wires the button in holder to one creator. A type of "Block" picks the block texts, the
     * creator-side relation "BlockedBy" and the counter "blockedByCount"; any other value picks
     * the follow texts, "Followers" and "followersCount".
     */
    public static void SetButtonClickListner(final AbstractLevel1Activity activity,
                                             final ImagePagerAdapter.ViewHolder holder,
                                             final ParseUser creator_user,
                                             final ParseObject creator_user_public_info,
                                             final String type) {
        String title = "";
        String msg = "";
        String obtitle = "";
        String obmsg = "";
        String bt_title = "";
        String bt_obtitle = "";
        String count_col_name = "";
        String relation = "";
        String creatorUserName = ImagePagerAdapter.SetCreatorName(null, creator_user);
        if (type == "Block") {
            title = creatorUserName + " has been blocked";
            msg = "Block " + creatorUserName + "?\n\nYou will not receiving any notification from '" + creatorUserName + "' after blocking.";
            obtitle = "User unblocked '" + creatorUserName;
            obmsg = "Unblocking " + creatorUserName + "?\n\nYou will start receiving notification from '" + creatorUserName + "' after unblocking.";
            bt_title = "Blocked";
            bt_obtitle = "Unblock";
            count_col_name = "blockedByCount";
            relation = "BlockedBy";
        } else {
            title = "We will notify you when '" + creatorUserName + "' publish next post";
            msg = "Start following " + creatorUserName + "?\n\nYou will receive new post notification from '" + creatorUserName + "' after following.";
            obtitle = "Unsubscribed from '" + creatorUserName + "' posts";
            obmsg = "Stop following " + creatorUserName + "?\n\nYou will not receive new post notification from '" + creatorUserName + "' after unfollow.";
            bt_title = "Following";
            bt_obtitle = "Unfollow";
            count_col_name = "followersCount";
            relation = "Followers";
        }

        // The branch assignments above keep the locals from being effectively final, so the
        // anonymous listener captures these final copies instead.
        final String final_count_col_name = count_col_name;
        final String final_title = title;
        final String final_obtitle = obtitle;
        final String final_bt_title = bt_title;
        final String final_bt_obtitle = bt_obtitle;
        final String final_msg = msg;
        final String final_obmsg = obmsg;
        final String final_relation = relation;

        holder.follow_block_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The name derived from the creator's email is used below both as the Parse
                    // Push channel and as the Firebase Messaging topic for that creator.
                    final String user_channel_name = PostUtils.EmailToChannelName(creator_user.getEmail());
                    // The button is swapped for the wait view while work runs; the early return
                    // below, the dialog and the save callbacks swap it back.
                    holder.follow_block_button.setVisibility(View.GONE);
                    holder.follow_block_button_wait.setVisibility(View.VISIBLE);
                    if (creator_user == null || creator_user_public_info == null || user_channel_name == null) {
                        activity.showToast("Unable to get this user's details!");
                        holder.follow_block_button.setVisibility(View.VISIBLE);
                        holder.follow_block_button_wait.setVisibility(View.GONE);
                        return;
                    }

                    // An outlined button means the creator's id is not in the current user's
                    // cached set, as SetButtonStatusFromeCache and the save callbacks set it. So
                    // an outlined button turns follow or block on, and a filled one turns it off.
                    if (holder.follow_block_button.isShowOutline()) {
                        //---------------------------------------------------------------
                        // Follow-Block is Disable - Enable it
                        //---------------------------------------------------------------
                        activity.LoadFullScreenAdIfAllowed(activity.FullscreenAdIDName() + "_FOLLOW", activity.GetAdFrequencyTellerName() + "_FOLLOW");
                        FollowOrBlockUserWithDialogBox(user_channel_name,
                                creator_user_public_info, final_relation, final_count_col_name, activity,
                                creator_user, holder, type, final_title, final_bt_title, final_msg
                        );
                    } else {
                        //---------------------------------------------------------------
                        // Follow-Block is Enabled - Disable it
                        //---------------------------------------------------------------
                        UnFollowOrUnBlockUserWithDialogBox(user_channel_name, holder, creator_user_public_info,
                                final_relation, final_count_col_name, creator_user, type, activity,
                                final_obtitle, final_bt_obtitle, final_obmsg);
                    }
                } catch (Exception e) {
                    // Any exception in the handler is shown only as a toast of its message.
                    activity.showToast(e.getMessage());
                }
                return;
            }
        }); //setOnClickListener - ends
    }

    /**
     * Asks to confirm an unfollow or unblock. Here message is the toast after success,
     * yesButtonTitle is the dialog title and confirmationMessage is its body. An auto-created user
     * gets the login dialog instead, and nothing on the server changes.
     */
    private static void UnFollowOrUnBlockUserWithDialogBox(final String user_channel_name, final ImagePagerAdapter.ViewHolder holder,
                                                           final ParseObject creator_user_public_info, final String relation,
                                                           final String count_col_name, final ParseUser creator_user,
                                                           final String type, final AbstractLevel1Activity activity,
                                                           final String message, String yesButtonTitle, String confirmationMessage) {
        if (activity.IsAutoCreatedUser()) {
            activity.initParseUserAndInstallation.ShowLoginDialogBox(false);
            holder.follow_block_button.setVisibility(View.VISIBLE);
            holder.follow_block_button_wait.setVisibility(View.GONE);
        } else {
            holder.follow_block_button.setVisibility(View.GONE);
            holder.follow_block_button_wait.setVisibility(View.VISIBLE);
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // Yes leaves the final button state to the save callback in
                        // UnFollowOrUnBlockUser.
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            UnFollowOrUnBlockUser(user_channel_name, creator_user_public_info,
                                    relation, count_col_name, creator_user, holder, type, activity, message);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            holder.follow_block_button.setVisibility(View.VISIBLE);
                            holder.follow_block_button_wait.setVisibility(View.GONE);
                            break;
                    }
                }
            };

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            builder.setTitle(yesButtonTitle);
            builder.setMessage(confirmationMessage).setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener);
            // The dismiss listener needs API 17. It catches closes by Back or by a touch outside,
            // which press neither button, so the button comes back in those cases too. It also
            // fires after Yes, so the button reappears while the save is still running, and the
            // save callback later sets its text and outline.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        holder.follow_block_button.setVisibility(View.VISIBLE);
                        holder.follow_block_button_wait.setVisibility(View.GONE);
                    }
                });
            }
            builder.show();
        }
    }

    /**
     * Removes the current user from the creator's relation and lowers the counter by one. On a
     * successful save it removes the creator from the current user's own set through
     * CacheValueInLocalMap. A null holder leaves the UI alone and a null message skips the toast;
     * the silent unfollow after a block calls it that way.
     */
    private static void UnFollowOrUnBlockUser(final String user_channel_name, final ParseObject creator_user_public_info,
                                              final String relation, final String count_col_name, final ParseUser creator_user,
                                              final ImagePagerAdapter.ViewHolder holder, final String type,
                                              final AbstractLevel1Activity activity, final String message) {

        // The unsubscribe calls are wrapped, so a failure in either push service still lets the
        // relation and counter update below go ahead.
        try {
            ParsePush.unsubscribeInBackground(user_channel_name);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(user_channel_name);
        } catch (Exception e) {
        }

        // Both changes stay local to the object until the single saveInBackground below sends them
        // together.
        creator_user_public_info.getRelation(relation).remove(ParseUser.getCurrentUser());
        creator_user_public_info.increment(count_col_name, -1);

        // A failed save is shown and only restores the button; otherwise the local cache and
        // button are updated.
        creator_user_public_info.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    ShowFailedSave(activity, holder, e);
                    return;
                }
                // The current user's own mirror and the in-memory set change only after the
                // creator-side save has succeeded.
                CacheValueInLocalMap(creator_user, false, type);
                if (message != null)
                    activity.showToast(message);
                if (holder != null) {
                    // The button text becomes the type string itself, e.g. "Follow", ready for the
                    // next press.
                    holder.follow_block_button.setText(type);
                    holder.follow_block_button.setShowOutline(true);
                    holder.follow_block_button.setVisibility(View.VISIBLE);
                    holder.follow_block_button_wait.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A failed save of the creator's public info is shown and only gives the button back.
     */
    private static void ShowFailedSave(AbstractLevel1Activity activity, ImagePagerAdapter.ViewHolder holder, ParseException e) {
        // activity must be non-null; a null holder only skips restoring the button.
        activity.showToast(e.getMessage());
        if (holder != null) {
            holder.follow_block_button.setVisibility(View.VISIBLE);
            holder.follow_block_button_wait.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same flow as UnFollowOrUnBlockUserWithDialogBox but turns follow or block on.
     * The dialog title is type, message is the success toast, and yesButtonTitle becomes the
     * button text after success, e.g. "Following".
     */
    private static void FollowOrBlockUserWithDialogBox(final String user_channel_name,
                                                       final ParseObject creator_user_public_info,
                                                       final String relation, final String count_col_name,
                                                       final AbstractLevel1Activity activity,
                                                       final ParseUser creator_user,
                                                       final ImagePagerAdapter.ViewHolder holder,
                                                       final String type,
                                                       final String message,
                                                       final String yesButtonTitle, String confirmationMessage) {

        // Auto-created users are sent to the login dialog, and the button is shown again with
        // nothing changed.
        if (activity.IsAutoCreatedUser()) {
            activity.initParseUserAndInstallation.ShowLoginDialogBox(false);
            holder.follow_block_button.setVisibility(View.VISIBLE);
            holder.follow_block_button_wait.setVisibility(View.GONE);
        } else {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            FollowOrBlockUser(user_channel_name, creator_user_public_info,
                                    relation, count_col_name, activity,
                                    creator_user, holder, type, message, yesButtonTitle
                            );
                            //Yes button clicked
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            holder.follow_block_button.setVisibility(View.VISIBLE);
                            holder.follow_block_button_wait.setVisibility(View.GONE);
                            break;
                    }
                }
            };

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            builder.setTitle(type);
            builder.setMessage(confirmationMessage).setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        holder.follow_block_button.setVisibility(View.VISIBLE);
                        holder.follow_block_button_wait.setVisibility(View.GONE);
                    }
                });
            }
            builder.show();
            builder.setTitle(type);
        }
    }

    /**
     * Subscribes this device to the creator's channel on Parse Push and Firebase, adds the current
     * user to the creator's relation, raises the counter and saves. On success it adds the creator
     * to the current user's set, shows message, and turns the button filled with new_title.
     */
    private static void FollowOrBlockUser(final String user_channel_name, final ParseObject creator_user_public_info,
                                          final String relation, final String count_col_name,
                                          final AbstractLevel1Activity activity, final ParseUser creator_user,
                                          final ImagePagerAdapter.ViewHolder holder, final String type,
                                          final String message, final String new_title) {
        ParsePush.subscribeInBackground(user_channel_name);
        FirebaseMessaging.getInstance().subscribeToTopic(user_channel_name);
        creator_user_public_info.getRelation(relation).add(ParseUser.getCurrentUser());
        // If increment throws, the counter is set to 0 instead, and the relation change is still
        // saved with it.
        try {
            creator_user_public_info.increment(count_col_name);
        } catch (Exception e) {
            creator_user_public_info.put(count_col_name, 0);
        }
        creator_user_public_info.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    ShowFailedSave(activity, holder, e);
                    return;
                }
                // The in-memory set gains the creator only after the creator-side save succeeds,
                // so a failed save leaves the cache and the button as they were.
                CacheValueInLocalMap(creator_user, true, type);
                activity.showToast(message);
                if (holder != null) {
                    holder.follow_block_button.setText(new_title);
                    holder.follow_block_button.setShowOutline(false);
                    holder.follow_block_button.setVisibility(View.VISIBLE);
                    holder.follow_block_button_wait.setVisibility(View.GONE);
                }
                // Blocking also silently unfollows the same creator, if the user follows them: it
                // passes no holder, so this button is left alone, and no message, so no toast is
                // shown.
                if (type.equals("Block")) {
                    // The Follow set is loaded only if it is absent; if it is already cached, the
                    // callback runs at once against the cached set.
                    CacheMyFollowingAndBlockedUsers("Follow", new AbstractLevel1Activity.NotifyWhenDone() {
                        public void Done(boolean success) {
                            try {
                                // If the Follow set is missing, this lookup throws; the catch
                                // below swallows it and no unfollow happens.
                                if (AbstractLevel1Activity.this_user_map.get("Follow").containsKey(creator_user.getObjectId()))
                                    UnFollowOrUnBlockUser(user_channel_name, creator_user_public_info,
                                            "Followers", "followersCount", creator_user, null, "Follow", activity, null);
                            } catch (Exception e1) {
                            }
                        }
                    });
                }
            }
        });
    }

    //
    // Follow-Block Button Status Logic
    //
    public static void SetButtonStatusFromeCache(final ParseUser creator_user,
                                                 final ImagePagerAdapter.ViewHolder holder, final String type) {
        // While the cache is read, the wait view replaces the button. The callback then shows the
        // button filled, with "Following" or "Blocked", when the creator's id is in the type's
        // set, and outlined, with "Follow" or "Block", otherwise.
        if (holder != null) {
            holder.follow_block_button.setVisibility(View.GONE);
            holder.follow_block_button_wait.setVisibility(View.VISIBLE);
        }

        // The success flag is not used: only the map's contents decide the button state, whether
        // the set was cached already or just loaded.
        CacheMyFollowingAndBlockedUsers(type, new AbstractLevel1Activity.NotifyWhenDone() {
            public void Done(boolean success) {
                try {
                    holder.follow_block_button_wait.setRotation(180);
                    // A set left null by a failed load skips the update.
                    if (AbstractLevel1Activity.this_user_map.get(type) != null) {
                        Log.d("==> ", "Map is not empty");
                        boolean isThereACreator = AbstractLevel1Activity.this_user_map.get(type).containsKey(creator_user.getObjectId());
                        Log.d("==> ", "following: " + isThereACreator);
                        if (holder != null) {
                            Log.d("==> ", "holder is good");
                            if (isThereACreator) {
                                holder.follow_block_button.setShowOutline(false);
                                if (type == "Follow")
                                    holder.follow_block_button.setText("Following");
                                else
                                    holder.follow_block_button.setText("Blocked");
                            } else {
                                holder.follow_block_button.setShowOutline(true);
                                if (type == "Follow")
                                    holder.follow_block_button.setText("Follow");
                                else
                                    holder.follow_block_button.setText("Block");
                            }
                            holder.follow_block_button.setVisibility(View.VISIBLE);
                            holder.follow_block_button_wait.setVisibility(View.GONE);
                        } else
                            Log.e("==> ", "holder is null");
                    }
                } catch (Exception e) {
                    // Any failure while reading the cache or setting the button still shows the
                    // button again.
                    holder.follow_block_button.setVisibility(View.VISIBLE);
                    holder.follow_block_button_wait.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        });
    }

    // Like Button Status Logic
    public static void SetLikeStatusFromeCache(final ParseObject has_this_object_id,
                                               final ImagePagerAdapter.ViewHolder holder, final String type) {
        // Loads the type's set of the current user if it is absent, then shows heart when the
        // object's id is in that set and heart_black otherwise. The view's tag keeps the shown
        // state as a Boolean.
        CacheFromCurrentUserTable(type, new AbstractLevel1Activity.NotifyWhenDone() {
            public void Done(boolean success) {
                try {
                    if (AbstractLevel1Activity.this_user_map.get(type) != null && holder != null) {
                        boolean isThereA = AbstractLevel1Activity.this_user_map.get(type).containsKey(has_this_object_id.getObjectId());
                        if (isThereA) {
                            holder.like_button_image.setImageResource(R.drawable.heart);
                            holder.like_button_image.setTag(true);
                        } else {
                            holder.like_button_image.setImageResource(R.drawable.heart_black);
                            holder.like_button_image.setTag(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Mirrors a follow, block or favourite change on the current user's UserPublicInfo. It adds or
     * removes object in the matching relation, moves the matching counter by one, and updates the
     * in-memory set for type. The background save has no callback, so its result is not reported,
     * and all exceptions are swallowed.
     */
    public static void CacheValueInLocalMap(final ParseObject object, boolean add, String type) {
        try {
            // UI cache (Follow & Block)
            String relation_name = "";
            String count_column_name = "";
            // Any other type leaves both names empty.
            if (type.equals("Block")) {
                relation_name = "Blocked";
                count_column_name = "blockCount";
            } else if (type.equals("Follow")) {
                relation_name = "Following";
                count_column_name = "followingCount";
            } else if (type.equals("Favourites")) {
                relation_name = "Favourites";
                count_column_name = "FavouritesCount";
            }

            // Without a UserPublicInfo pointer on the current user, nothing here changes, not even
            // the in-memory set.
            ParseObject userPublicInfo = ParseUser.getCurrentUser().getParseObject("UserPublicInfo");
            if (userPublicInfo != null) {
                if (add) {
                    userPublicInfo.getRelation(relation_name).add(object);
                    userPublicInfo.increment(count_column_name);
                    try {
                        AbstractLevel1Activity.this_user_map.get(type).put(object.getObjectId(), object);
                    } catch (Exception e) {
                        // An absent set makes the put throw. The type is then stored as null, so
                        // the next load treats it as missing and fetches it from the server.
                        AbstractLevel1Activity.this_user_map.put(type, null);
                    }
                } else {
                    userPublicInfo.getRelation(relation_name).remove(object);
                    try {
                        // If the decrement throws, the counter is set to 0 instead.
                        userPublicInfo.increment(count_column_name, -1);
                    } catch (Exception e) {
                        userPublicInfo.put(count_column_name, 0);
                    }
                    try {
                        AbstractLevel1Activity.this_user_map.get(type).remove(object.getObjectId());
                    } catch (Exception e) {
                        // As with the add case, an absent set is stored as null so that the next
                        // load refetches it.
                        AbstractLevel1Activity.this_user_map.put(type, null);
                    }
                }
                userPublicInfo.saveInBackground();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the type's set from the current user's UserPublicInfo relation if it is not cached. An
     * exception here, e.g. from there being no current user, is only printed.
     */
    public static void CacheMyFollowingAndBlockedUsers(String type, AbstractLevel1Activity.NotifyWhenDone nwd) {
        try {
            ParseObject userPublicInfo = ParseUser.getCurrentUser().getParseObject("UserPublicInfo");

            CacheMyFollowingAndBlockedUsers(userPublicInfo, type, nwd, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same as the method above but without the try, so exceptions from reading the
     * current user reach the caller.
     */
    public static void CacheFromCurrentUserTable(String type, AbstractLevel1Activity.NotifyWhenDone nwd) {
        ParseObject userPublicInfo = ParseUser.getCurrentUser().getParseObject("UserPublicInfo");
        CacheMyFollowingAndBlockedUsers(userPublicInfo, type, nwd, false);
    }


    /**
     * Fills this_user_map.get(type) from the_object's relation one query page per call, then calls
     * nwd at the end. Example: with no Follow set and 130 followed users, a first query returning
     * 100 rows grows the set from 0 to 100, so it recurses forced with skip 100. That query
     * returns 30 (100→130) and it recurses with skip 130. An empty page leaves 130 = 130, so
     * followingCount is set to 130 and saved, and nwd gets whether that save succeeded.
     */
    private static void CacheMyFollowingAndBlockedUsers(final ParseObject the_object,
                                                        final String type,
                                                        final AbstractLevel1Activity.NotifyWhenDone nwd,
                                                        boolean forceRefresh) {
        // With no logged-in user, the cache is left untouched and nwd gets false.
        if (ParseUser.getCurrentUser() == null) {
            if (nwd != null)
                nwd.Done(false);
            return;
        }

        String count_column_name = "";
        String field_name = "";
        if (type.equals("Block")) {
            field_name = "Blocked";
            count_column_name = "blockCount";
        } else if (type.equals("Follow")) {
            field_name = "Following";
            count_column_name = "followingCount";
        } else if (type.equals("Favourites")) {
            field_name = "Favourites";
            count_column_name = "FavouritesCount";
        }

        // The shared map is created on first use.
        if (AbstractLevel1Activity.this_user_map == null)
            AbstractLevel1Activity.this_user_map = new HashMap<>();
        Object cachedSet = AbstractLevel1Activity.this_user_map.get(type);
        boolean wasSetMissing = false, wasSetEmpty = false;
        if (cachedSet == null) {
            // The empty set is stored before loading starts, so a second call made while this load
            // runs finds the set present and returns at once.
            AbstractLevel1Activity.this_user_map.put(type, new ConcurrentHashMap<String, ParseObject>());
            wasSetMissing = true;
        }

        try {
            if (AbstractLevel1Activity.this_user_map.get(type) == null || AbstractLevel1Activity.this_user_map.get(type).isEmpty()) {
                wasSetEmpty = true;
            }
        } catch (Exception e) {
            wasSetEmpty = true;
        }

        // Already cached (or being loaded) - only reload when forced
        if (!forceRefresh && (!wasSetMissing || !wasSetEmpty)) {
            // Without forceRefresh, only a set absent at the start is loaded. An existing set,
            // even an empty one, reports false at once, and the callers in this file read the map
            // whatever the flag says.
            if (nwd != null) {
                nwd.Done(false);
            }
        } else if (the_object != null) {
            // The entries already loaded become the skip count, so each forced pass asks only for
            // rows past them.
            final int old_size = AbstractLevel1Activity.this_user_map.get(type).size();
            ParseQuery<ParseObject> query = the_object.getRelation(field_name).getQuery();
            final String final_count_column_name = count_column_name;

            query.setSkip(old_size);
            AbstractLevel1Activity.SetQueryCachePolocyStatic(query);

            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> objects, ParseException e) {
                    if (e != null) {
                        if (nwd != null) nwd.Done(false);
                        // A set still empty after the failed load is dropped, so the next call
                        // loads it again instead of taking it as loaded.
                        try {
                            if (AbstractLevel1Activity.this_user_map.get(type).isEmpty())
                                AbstractLevel1Activity.this_user_map.put(type, null);
                        } catch (Exception e2) {
                        }
                        return;
                    }
                    // Entries are keyed by object id, so a row fetched twice does not grow the
                    // set.
                    for (ParseObject po : objects) {
                        try {
                            AbstractLevel1Activity.this_user_map.get(type).put(po.getObjectId(), po);
                        } catch (Exception e2) {
                        }
                    }
                    try {
                        int new_size = AbstractLevel1Activity.this_user_map.get(type).size();
                        // loading not completed get more...
                        if (old_size != new_size) {
                            CacheMyFollowingAndBlockedUsers(the_object, type, nwd, true);
                        }

                        // loading done update count...
                        else {
                            // The stored counter is corrected to the number of rows actually
                            // loaded before nwd is told.
                            the_object.put(final_count_column_name, new_size);
                            the_object.saveInBackground(new SaveCallback() {
                                public void done(ParseException e) {
                                    if (nwd != null) {
                                        nwd.Done(e == null);
                                    }
                                }
                            });
                        }
                    } catch (Exception e3) {
                    }
                    return;
                }
            });
        }

    }

}
