/*
 * Home-screen base activity: on creation it starts the analytics, ads and messaging SDKs, creates
 * two notification channels on Android 8.0 and later, subscribes to three messaging topics, and
 * then starts user setup through initParseUserAndInstallation. The login callbacks both save the
 * notification settings, run the update check and call onHomeScreenReady. onHomeScreenReady hides
 * the wait bar, counts usage, either consumes the has_opening_intent flag or auto-starts a
 * configured screen, toggles the extra buttons and recomputes an engagement level. ShowPostDialog
 * turns an incoming share intent into a SellProductActivity launch and strips the intent
 * afterwards, so the later call from onResume does not post it again. Leaving the app takes two
 * BACK presses within two seconds.
 */
package com.generic.library.photowebviewer;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.AwesomeTextView;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.generic.library.Helper.FollowBlockUtils;
import com.generic.library.Helper.PostUtils;
import com.generic.library.photowebviewer.Posts.ImagePagerAdapter;
import com.generic.library.photowebviewer.Posts.SellProductActivity;
import com.google.android.gms.ads.MobileAds;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The view fields below are never assigned in this class. Every use of them either checks for null
 * or sits inside a try block, so a subclass that leaves one unset only loses that piece of
 * behaviour.
 */
public abstract class AbstractHomeActivity extends AbstractLevel1Activity {

    private static final String TAG = "HOME_ACTIVITY";
    AlertDialog mydialog;
    public ProgressBar progress_bar_wait;
    /**
     * Set to true by the first BACK press and reset to false by a Handler 2000 ms later. A second
     * press inside that window exits.
     */
    Boolean doubleBackToExitPressedOnce = false;
    /**
     * Holds the result of ShowNotificationMsg for the current intent. onHomeScreenReady reads it
     * to skip AutostartSecondActivity, then clears it so the skip applies only once.
     */
    Boolean has_opening_intent = false;
    protected View home_background_image_ = null;
    public AwesomeTextView show_drawer = null;
    public FloatingActionButton proceed_button = null;
    public Animation animTranslate = null;
    /**
     * Static, so it outlives a single activity instance: once CheckForNewApplication has shown the
     * update dialog, it stays false until the process restarts.
     */
    public static Boolean can_show_update_dialog = true;
    public AwesomeTextView home_screen_extra_button_people = null;
    public AwesomeTextView home_screen_extra_button_post = null;
    public AwesomeTextView home_screen_extra_button_comments = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // SDK initialisation runs right after super.onCreate and before any channel, topic or
        // login work that may report events.
        super.onCreate(savedInstanceState);
        com.facebook.FacebookSdk.sdkInitialize(this.getApplicationContext());
        AppEventsLogger.activateApp(this);
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        // The same resource string serves as the notification channel id, as its display name and
        // as a messaging topic name.
        String channelId = getString(R.string.default_notification_channel_id);
        /* Create a channel to receive Firebase Message Service Notifications */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);

            notificationManager.createNotificationChannel((new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW)));
        }

        /* Create a channel to receive Periodic Tasks. */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);

            notificationManager.createNotificationChannel((new NotificationChannel("Perodic", "Perodic", NotificationManager.IMPORTANCE_LOW)));
        }
        // Three topic subscriptions are made on every onCreate: the default channel id, "news" and
        // "Updates".
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(channelId);
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("news");
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("Updates");

        Log.d("_TRACE_", "========== AbstractHomeActivity.onCreate");

        // The bar is shown only if a subclass assigned it before calling super.onCreate.
        // onHomeScreenReady hides it again.
        if (progress_bar_wait != null)
            progress_bar_wait.setVisibility(View.VISIBLE);
        if (REFERRER != null)
            Log.d("HOME_ACTIVITY", "AbstractHomeActivity REFERRER: " + REFERRER);

        if (show_drawer != null)
            show_drawer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        // User setup starts here. Its outcome comes back through onSuccessfulUserLogin or
        // onFailedUserLogin, which both end in onHomeScreenReady.
        StartAppOperations();

        animTranslate = AnimationUtils.loadAnimation(this, R.anim.anim_translate);
        // Tags the analytics screen as "HOME" with no class override.
        mFirebaseAnalytics.setCurrentScreen(this, "HOME", null /* class override */);

    }


    /**
     * The four setters run before IntiParseUser so their values are already in place when it runs.
     * SetFinishOnCancel(false) keeps the app open if the login form is cancelled.
     */
    private void StartAppOperations() {
        initParseUserAndInstallation.ForceConfigUpdate(true);
        initParseUserAndInstallation.SetUserInfoProvider(null);
        initParseUserAndInstallation.SetFinishOnCancel(false); //If user cancels login form then don't finish the app
        initParseUserAndInstallation.SetCheckAndFixInstallation(true);
        initParseUserAndInstallation.IntiParseUser(true);
    }

    /**
     * On failure, the notification intent is checked first, so has_opening_intent is already set
     * when onHomeScreenReady reads it. If the intent was a notification, the auto-started screen
     * is skipped.
     */
    @Override
    public void onFailedUserLogin() {
        super.onFailedUserLogin();
        Log.d("_TRACE_", "========== AbstractHomeActivity.onUserLogin ----> Failed");
        has_opening_intent = ShowNotificationMsg(getIntent(),false);
        onPostExecuteUpdateSettings();
        onHomeScreenReady();

    }

    /**
     * Caches the followed and blocked user lists. Only the Block request passes a callback, which
     * saves the list when the fetch succeeds or restores the saved one when it fails.
     */
    @Override
    public void onSuccessfulUserLogin(ParseObject user) {
        super.onSuccessfulUserLogin(user);
        FollowBlockUtils.CacheMyFollowingAndBlockedUsers("Follow", null);
        FollowBlockUtils.CacheMyFollowingAndBlockedUsers("Block", new NotifyWhenDone() {
            @Override
            public void Done(boolean success) {
                CacheBlockedUsersInPersistantStorage(success);
            }
        });

        // In this path ShowNotificationMsg runs after onHomeScreenReady. onHomeScreenReady
        // therefore sees the flag left by an earlier onNewIntent, or its initial false.
        onPostExecuteUpdateSettings();
        onHomeScreenReady();
        has_opening_intent = ShowNotificationMsg(getIntent(),true);
        // ShowPostDialog also runs from onResume. Once it has handled a share, it clears the
        // intent, so the repeated call finds nothing to post.
        ShowPostDialog();
        String email = null;
        // Any exception here, such as one from a null current user, leaves email null and skips
        // the identity tagging below.
        try {
            email = ParseUser.getCurrentUser().getEmail();
        } catch (Exception e) {
        }
        // The analytics email property and the crash-report user email and name are set only when
        // a non-empty email exists.
        if (email != null && !email.isEmpty()) {
            mFirebaseAnalytics.setUserProperty("email", email);
            com.crashlytics.android.Crashlytics.setUserEmail(email);
            com.crashlytics.android.Crashlytics.setUserName(ImagePagerAdapter.SetCreatorName(null, ParseUser.getCurrentUser()));
        }

    }

    /**
     * On a successful fetch, writes the keys of the in-memory "Block" map to the SETTINGS file as
     * BLOCKED_USERS. On failure, it reads that set back and puts it into the in-memory map, first
     * creating the outer map and the "Block" entry if either is missing. Any exception is printed
     * and ignored.
     */
    private void CacheBlockedUsersInPersistantStorage(boolean success) {
        try {
            if (success) {
                SharedPreferences settings_main = getSharedPreferences("SETTINGS", 0);
                SharedPreferences.Editor editor = settings_main.edit();
                if (editor != null) {
                    // If this_user_map or its "Block" entry is null, the exception is caught below
                    // and nothing is saved.
                    editor.putStringSet("BLOCKED_USERS", AbstractLevel1Activity.this_user_map.get("Block").keySet());
                    editor.apply();
                }
            } else {
                SharedPreferences settings_main = getSharedPreferences("SETTINGS", 0);
                // If the set was never saved, the default is an empty set.
                Set<String> map = settings_main.getStringSet("BLOCKED_USERS", new HashSet<String>());
                if (AbstractLevel1Activity.this_user_map == null)
                    AbstractLevel1Activity.this_user_map = new HashMap<>();
                if (AbstractLevel1Activity.this_user_map.get("Block") == null)
                    AbstractLevel1Activity.this_user_map.put("Block", new ConcurrentHashMap<String, String>());
                ConcurrentHashMap<String, String> blocked_users = AbstractLevel1Activity.this_user_map.get("Block");
                for (String uid : map) {
                    blocked_users.put(uid, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume prepares all seven fullscreen ad slots by key, so they are ready before any
        // of the matching screens or the exit path asks for one.
        PrepareFullscreenAd("AD_ID_MHWLISTVIEWACTIVITY");
        PrepareFullscreenAd("AD_ID_MHWMSGSWAPVIEWACTIVITY");
        PrepareFullscreenAd("AD_ID_MHWCOMMENTSACTIVITY");
        PrepareFullscreenAd("AD_ID_USERLISTACTIVITY");
        PrepareFullscreenAd("AD_ID_ON_EXIT");
        PrepareFullscreenAd("AD_ID_ON_MSG_READ");
        PrepareFullscreenAd("AD_ID_HOMEACTIVITY");
        ShowPostDialog();
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Android calls onNewIntent, and then onResume, when this activity is brought back with a
        // new intent.
        Log.d("_TRACE_", "onNewIntent");
        //Called only when app is already in memory before launch the app again
        super.onNewIntent(intent);
        // setIntent is required so that later getIntent calls, including ShowPostDialog on the
        // following onResume, see the new intent and not the one from launch.
        setIntent(intent);
        has_opening_intent = ShowNotificationMsg(intent,true);
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d("_TRACE_", "========== AbstractHomeActivity.onPause");
        AppEventsLogger.deactivateApp(this);
        // Logs topObjID, held by the base class, when the activity pauses.
        Log.e("HOME_ACTIVITY", "BringGivenNotificationOnTop 4(objectId): " + topObjID);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // setShowAsAction exists only from API 11. The menu must contain item_msg, because
        // findItem returns null otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            menu.findItem(R.id.item_msg).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reads a share intent (ACTION_SEND or ACTION_SEND_MULTIPLE), joins the subject and text into
     * one message, and keeps a single image or video URI. It then clears the intent and opens
     * SellProductActivity with MESSAGE and IMAGE_URI.
     */
    public void ShowPostDialog() {
        String action = null;
        String type = null;
        String msg = null;
        Uri uri = null;
        Intent intent = null;
        String subject = null;
        ArrayList<Uri> imageUris = null;
        Bundle extras = null;

        try {
            intent = getIntent();
            action = intent.getAction();
            type = intent.getType();
            extras = intent.getExtras();
            // For ACTION_SEND_MULTIPLE the stream extra is a list, so this cast throws and uri
            // stays null. The list is read separately in the branch below.
            try {
                if (extras != null)
                    uri = (Uri) extras.get(Intent.EXTRA_STREAM);
            } catch (Exception ex) {
                uri = null;
            }

            try {
                // A null uri throws here and is swallowed, and uri stays null. A stream that is
                // neither image nor video is dropped, and the ACTION_SEND branch below keeps it
                // dropped.
                String mime_type = PostUtils.getMimeType(uri.getPath());
                if (!mime_type.contains("image") && !mime_type.contains("video")) {
                    uri = null;
                }
            } catch (Exception ex) {
            }

            // A share without a MIME type falls through both branches. Only EXTRA_STREAM is then
            // removed, and nothing is posted unless a stream URI survived.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                try {
                    subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                } catch (Exception ex) {
                    subject = null;
                }
                //
                //Reset Intent.EXTRA_SUBJECT
                try {
                    // Subject and text are removed as soon as they are read, so a later run of
                    // this method on the same intent cannot post them twice.
                    intent.removeExtra(Intent.EXTRA_SUBJECT);
                    if (subject != null){
                        Log.d("Intent.EXTRA_TEXT", subject);
                    }
                } catch (Exception ex) {
                }
                try {
                    msg = intent.getStringExtra(Intent.EXTRA_TEXT);
                } catch (Exception ex) {
                    msg = null;
                }
                //
                //Reset Intent.EXTRA_TEXT
                try {
                    intent.removeExtra(Intent.EXTRA_TEXT);
                    if (msg != null)
                        Log.d("Intent.EXTRA_TEXT", msg);
                } catch (Exception ex) {
                }
                try {
                    // The stream is read again only if the MIME filter above kept it. A dropped
                    // non-media stream stays dropped.
                    if (uri != null) uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (uri != null) {
                        Log.d("Intent.EXTRA_STREAM", "imageUri: " + uri);
                    }
                } catch (Exception ex) {
                    uri = null;
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                // Only image types are taken from a multiple share, and only the first URI is
                // forwarded. For example, three shared photos post just the first one. This URI
                // never went through the MIME filter, because uri was null when that filter ran.
                if (type.startsWith("image/")) {
                    imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    if (imageUris != null) {
                        if (imageUris.size() > 0) {
                            uri = imageUris.get(0);
                        }
                        Log.d("Intent.EXTRA_STREAM", "imageUris: " + imageUris.toString());
                    }
                }
            }
            //
            //Reset Intent.EXTRA_STREAM
            intent.removeExtra(Intent.EXTRA_STREAM);
        } catch (Exception ex) {
            // If reading the intent itself fails, nothing is posted and the extras are not logged.
            ex.printStackTrace();
            return;
        }
        try {
            // Worked example: subject "Hi" with text "there" gives "Hi\nthere". Subject "Hi" with
            // no text gives "Hi\n". Empty subject with no text gives null.
            if (subject != null && !subject.isEmpty())
                subject += "\n";
            else
                subject = null;
            if (msg != null && !msg.isEmpty()) {
                msg = (subject != null)?(subject + msg):msg;
            }else
                msg = subject;
            // A post goes out if there is text or a media URI. When only a URI exists, the message
            // defaults to ":)".
            if (msg != null || uri != null) {
                if (msg == null)
                    msg = ":)";
                if (uri != null)
                    Log.d("HOME_ACTIVITY", "ShowPostDialog: Before PostUserMsgWithFloatingDialog: " + "\bmsg: " + msg + "\nuri: " + uri.toString());
                // Clearing the extras, action, data and flags makes the current intent no longer
                // look like a share, so the onResume call does not open SellProductActivity again.
                intent.replaceExtras(new Bundle());
                intent.setAction("");
                intent.setData(null);
                intent.setFlags(0);

                Intent sellIntent = new Intent(AbstractHomeActivity.this, SellProductActivity.class);
                //Enter Name
                sellIntent.putExtra("MESSAGE", msg);
                //Scan and Save Image
                sellIntent.putExtra("IMAGE_URI", uri);
                startActivityWithInternet(sellIntent, true);
                Log.d("HOME_ACTIVITY", "ShowPostDialog: After PostUserMsgWithFloatingDialog: ");
            }

            // Logs every key, value and class name from the bundle captured at the start of the
            // method. Null values are skipped.
            if (extras != null) {
                Set<String> keys = extras.keySet();
                Log.e("HOME_ACTIVITY", "BringGivenNotificationOnTop 3(objectId): " + topObjID);
                for (String key : keys) {
                    Object obj = extras.get(key);
                    String class_name = "Unknown class";
                    if (obj != null) {
                        if (obj.getClass() != null)
                            class_name = obj.getClass().getName();
                        Log.d("HOME_ACTIVITY", "ShowPostDialog: FOR_EACH_KEY_IN_BUNDLE " +String.format("%s %s (%s)", key, obj.toString(), class_name));
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while building or starting the post is only passed to tryShowDebug.
            tryShowDebug(ex.getMessage());
        }
    }

    /**
     * Shows ShareMsgDialog when the config's UPDATE_MSG (default: the share_msg string) differs
     * from the last stored one, then always stores the new one. On first run the stored default
     * "We have a surprise" is compared, so any other message shows once. A stored empty string
     * suppresses the dialog for that run.
     */
    public void ShowShareMsgIfChanged() {
        try {
            //check if this is new update then show dialog
            SharedPreferences settings_main = getSharedPreferences("Main", 0);
            String last_msg = settings_main.getString("PREF_LAST_UPDATE_MSG", "We have a surprise");
            String new_msg = getString(R.string.share_msg);
            new_msg = config.getString("UPDATE_MSG", new_msg);
            if (last_msg != null && !last_msg.isEmpty()) {
                if (new_msg != null && !new_msg.equals(last_msg)) {
                    ShareMsgDialog(new_msg);
                }
            }
            SharedPreferences.Editor editor = settings_main.edit();
            if (editor != null) {
                editor.putString("PREF_LAST_UPDATE_MSG", new_msg);
                editor.apply();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns true when a package with the given name is installed.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            // Only NameNotFoundException is caught. Any other exception from the package manager
            // propagates to the caller.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Called from both login callbacks. The wait bar is hidden inside a try, because a subclass
     * may never have assigned it.
     */
    private void onHomeScreenReady() {
        try {
            progress_bar_wait.setVisibility(View.GONE);
        } catch (Exception ex) {
        }
        CountAppUsage();
        SubscribeNotifications();
        int engagement_level = 0;
        if (proceed_button != null)
            proceed_button.setVisibility(View.VISIBLE);
        // A notification intent suppresses the auto-started screen for this one call only, because
        // the flag is cleared here.
        if (has_opening_intent) {
            has_opening_intent = false;
        } else
            AutostartSecondActivity();

        ShowExtraButtonOnHome();
        try {
            // Without a current user or the field, the level stays 0.
            engagement_level = ParseUser.getCurrentUser().getInt("engagement_level");
        } catch (Exception e) {
        }
        if (getString(R.string.app_short_name).equals("DB")) {

        }
        try {
            SharedPreferences settings_main = getSharedPreferences("Main", 0);
            int ShareOutsideCount = settings_main.getInt("ShareOutsideCount", 0);

            int device_level_usage = GetDeviceLevelUsageCount();
            // A null current user throws here, so the whole block is skipped, including the
            // analytics event below.
            int user_level_usage = ParseUser.getCurrentUser().getInt("usageCount");
            tryShowDebug("device_level_usage_count:" + device_level_usage + " user_level_usage_count:" + user_level_usage + "  ShareOutsideCount:" + ShareOutsideCount);
            Bundle params = new Bundle();
            params.putString("content_type", "engagement_level");

            // Levels are checked from highest to lowest and each only raises the level. Example:
            // level 1, 60 outside shares, usage 15 fails the checks for 6, 5 and 4 on the share
            // count, then passes the check for 3 (1<=2, 60>50, 15>10), so the user is set to 3.
            if (engagement_level <= 5 && ShareOutsideCount > 500 && device_level_usage > 100) {
            /*level6*/
                params.putInt("level", 6);
                ParseUser.getCurrentUser().put("engagement_level", 6);
                mFirebaseAnalytics.setUserProperty("engagement_level", String.valueOf(6));
            } else if (engagement_level <= 4 && ShareOutsideCount > 250 && device_level_usage > 50) {
            /*level5*/
                params.putInt("level", 5);
                ParseUser.getCurrentUser().put("engagement_level", 5);
                mFirebaseAnalytics.setUserProperty("engagement_level", String.valueOf(5));

            } else if (engagement_level <= 3 && ShareOutsideCount > 100 && device_level_usage > 20) {
            /*level4*/
                params.putInt("level", 4);
                ParseUser.getCurrentUser().put("engagement_level", 4);
                mFirebaseAnalytics.setUserProperty("engagement_level", String.valueOf(4));

            } else if (engagement_level <= 2 && ShareOutsideCount > 50 && device_level_usage > 10) {
                /*level3*/
                params.putInt("level", 3);
                ParseUser.getCurrentUser().put("engagement_level", 3);
                mFirebaseAnalytics.setUserProperty("engagement_level", String.valueOf(3));

            } else if (engagement_level <= 1 && ShareOutsideCount > 5 && device_level_usage > 1) {
                /*level2*/
                params.putInt("level", 2);
                ParseUser.getCurrentUser().put("engagement_level", 2);
                mFirebaseAnalytics.setUserProperty("engagement_level", String.valueOf(2));

            }
            // The event is logged on every successful pass, with only content_type when no level
            // rule matched.
            mFirebaseAnalytics.logEvent("my_user_engagement", params);
        } catch (Exception ex) {
        }
    }

    /**
     * The config default is true, but if config is null the lookup throws and the flag keeps its
     * initial false, so the buttons are hidden. A null button aborts the rest of the block,
     * including the long-press listener.
     */
    private void ShowExtraButtonOnHome() {
        boolean show_extra_buttons = false;
        try {
            show_extra_buttons = config.getBoolean("HOME_SCREEN_EXTRA_BUTTON", true);
        } catch (Exception ex) {
        }
        try {
            if (show_extra_buttons) {
                home_screen_extra_button_people.setVisibility(View.VISIBLE);
                home_screen_extra_button_post.setVisibility(View.VISIBLE);
                home_screen_extra_button_comments.setVisibility(View.VISIBLE);
            } else {
                home_screen_extra_button_people.setVisibility(View.GONE);
                home_screen_extra_button_post.setVisibility(View.GONE);
                home_screen_extra_button_comments.setVisibility(View.GONE);
            }
            home_screen_extra_button_people.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long-pressing the people button shows the device id. Returning false leaves
                    // the long press not consumed.
                    AbstractHomeActivity.this.ShowDeviceID(v);
                    return false;
                }
            });
        } catch (Exception ex) {
        }
    }

    private void AutostartSecondActivity() {
        if (config == null)
            return;
        try {
            SharedPreferences settings_main = getSharedPreferences("Main", 0);
            int device_level_usage = GetDeviceLevelUsageCount();
            // With no config value this is "GALLERY". An empty string selects the drawer branch
            // further down instead.
            String start_activity_on_home = config.getString("AUTO_START_ACTIVITY", "GALLERY");
            if (!start_activity_on_home.isEmpty()) {
                String start_msg = null;
                Intent intent = getIntent();
                if (intent != null) {
                    String type = intent.getType();
                    Bundle extras = intent.getExtras();
                    // The start message is looked up in order: the intent's MIME type, then a
                    // START_UP_MSG extra, then the "com.parse.Data" extra. If any of them is
                    // present, no screen is auto-started, so share intents, which carry a type,
                    // also block it.
                    if (type == null && extras != null) {
                        type = extras.getString("START_UP_MSG");
                    }
                    if (type == null) {//After opening from notification
                        type = intent.getStringExtra("com.parse.Data");
                    }
                    start_msg = type;
                }
                //If called from onCreate of base class
                //But if current activity is subclass then don't bother
                boolean is_base_home = true;
                try {
                    // True only when the top activity's direct superclass is AbstractHomeActivity.
                    // It stays true if the lookup throws, for example when activity_on_top_ is
                    // null.
                    is_base_home = activity_on_top_.getClass().getSuperclass() == AbstractHomeActivity.class;
                } catch (Exception ex) {
                }
                // The threshold defaults to -1, so without a config value a screen is auto-started
                // only if the usage count is -1 or lower. Example: usage 3 with a threshold of 5
                // starts the screen.
                if (device_level_usage <= config.getInt("AUTO_START_ACTIVITY_USAGE_THRESHOLD", -1) && is_base_home) {
                    //Auto start only if start_msg is not set either to open a post or channel messages list.
                    if (start_msg == null) {
                        // Values are compared in upper case, so "posts" matches POSTS. Any value
                        // other than POSTS, PEOPLE or GALLERY starts nothing.
                        if (start_activity_on_home.toUpperCase().equals("POSTS")) {
                            startMessagesActivity(null);
                        } else if (start_activity_on_home.toUpperCase().equals("PEOPLE")) {
                            startPeopleActivity();
                        } else if (start_activity_on_home.toUpperCase().equals("GALLERY")) {
                            StartFirstListView(false);
                        }
                    }
                }
            } else {
                // The comparison is strict and the default is 0, so without config the drawer
                // opens only for a usage count below 0. A layout without drawer_layout throws, and
                // the exception is swallowed.
                if (device_level_usage < config.getInt("AUTO_DRAWER_USAGE_THRESHOLD", 0)) {
                    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                    drawer.openDrawer(Gravity.LEFT);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Compares the config's APP_VERSION_CODE with the installed versionCode and offers an update.
     * It also stores current_app_ver_code and available_app_ver_code, which onBackPressed compares
     * later.
     */
    public void CheckForNewApplication() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String current_app_ver_name = pInfo.versionName;
            current_app_ver_code = pInfo.versionCode;
            available_app_ver_code = config.getInt("AVAILABLE_APP_VER_CODE", 0);
            int app_version = config.getInt("APP_VERSION_CODE", 0);
            String app_version_name = config.getString("APP_VERSION", "1");

            // Example: config 12 and installed 10 show the dialog once per process. An equal or
            // lower config value shows nothing.
            if (can_show_update_dialog && app_version > current_app_ver_code) {
                can_show_update_dialog = false;
                String message = "You are using old version(" + current_app_ver_name + ").\nDo you want to update?";
                DialogInterface.OnClickListener dialog_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Only "Yes" acts, by calling UpdateApp. "No" just closes the
                                // dialog.
                                initParseUserAndInstallation.UpdateApp();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Version(" + app_version_name + ") released").setMessage(message).setPositiveButton("Yes", dialog_listener)
                        .setNegativeButton("No", dialog_listener).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onPostExecuteUpdateSettings() {

        // This lookup runs outside the try blocks below, so it needs config to be set.
        int ALARM_INTERVAL_IN_SECONDS = config.getInt("ALARM_INTERVAL_IN_SECONDS", 0);

        MHWSettingsActivity.GetDefaultImageCompressionLevel(AbstractHomeActivity.this);
        try {
            String NOTIFY_MSG = config.getString("NOTIFY_MSG", getString(R.string.notification_msg));

            // Copies the alarm interval and notification message from config into the Main
            // preferences file, opened with MODE_MULTI_PROCESS.
            SharedPreferences settings_main = getSharedPreferences("Main", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = settings_main.edit();
            if (editor != null) {
                editor.putInt("NotifyInterval", ALARM_INTERVAL_IN_SECONDS);
                editor.putString("NotifyMsg", NOTIFY_MSG);
                editor.apply();
            }
        } catch (Exception ex) {
        }
        try {
            // The update check runs after the settings are stored, and its own failures are
            // swallowed.
            CheckForNewApplication();
        } catch (Exception ex) {
        }
    }

    //***********************************  EXTERNAL API **********************************
    public void onImageListClick(View view) {

        try {
            // If the animation was not loaded, the failure is swallowed and navigation below still
            // happens.
            view.startAnimation(animTranslate);
        } catch (Exception ex) {

        }
        onHomeButtonClick();
    }

    //***********************************  EXTERNAL API **********************************

    public void onHomeButtonClick() {
        // Entry point for subclasses and layout clicks; it delegates to
        // StartFirstActivityAfterHome from the base class.
        StartFirstActivityAfterHome();
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            try {
                mydialog.dismiss();
            } catch (Exception ex) {
            }
            // On the exiting press, the dialog is dismissed and the image loader stopped before
            // the optional exit ad and the final super call.
            imageLoader.stop();
            Boolean show_google_ad_on_exit = config.getBoolean("SHOW_ON_EXIT_AD", false);
            // Example: available 12 and current 10 with SHOW_ON_EXIT_AD off still pass the outer
            // check and then the inner check. The ad loads unless REPLACE_GOOGLE_AD_WITH_SA_AD is
            // true and ONLY_SHOW_MOPUB_FULLSCREEN_AD is false.
            if (available_app_ver_code > current_app_ver_code || show_google_ad_on_exit) {
                boolean ssp_user_ad = false;
                try {
                    ssp_user_ad = ParseUser.getCurrentUser().getBoolean("SHOW_ON_EXIT_AD");
                } catch (Exception ex) {
                }
                // Admin users pass this check regardless of their own SHOW_ON_EXIT_AD flag.
                if ((ssp_user_ad || (available_app_ver_code > current_app_ver_code)) || is_user_admin_) {
                    Boolean replace_google_ad_with_sa_ad = config.getBoolean("REPLACE_GOOGLE_AD_WITH_SA_AD", false);
                    Boolean only_mopub_fullscreen_ad = config.getBoolean("ONLY_SHOW_MOPUB_FULLSCREEN_AD", false);
                    if (!replace_google_ad_with_sa_ad || only_mopub_fullscreen_ad) {
                        LoadFullScreenAdIfAllowed("AD_ID_ON_EXIT", "AD_FEQ_ON_EXIT");
                    }
                }
            }
            super.onBackPressed();
            return;
        }
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // The Handler uses the current thread's looper, so the reset runs on the UI thread 2000 ms
        // after the first press.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    private void PostGettingPermissions() {
    }
}
