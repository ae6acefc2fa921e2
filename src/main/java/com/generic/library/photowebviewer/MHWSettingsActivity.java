/*
 * Settings screen for image loading and push notifications, kept in the SETTINGS shared
 * preferences and mirrored in static fields that other screens read. onCreate loads the saved
 * values (falling back to remote config and network speed), fills the checkboxes, spinners and
 * toggles, then attaches listeners that save each change at once; onResume shows or hides the push
 * options and writes back every control, and onPause applies the scroll listener and subscribes to
 * notifications. Static helpers classify the active network as connected and fast, and pick a
 * default image compression level from that. Turning push off needs a confirmation dialog and is
 * also stored on the current Parse user.
 */
package com.generic.library.photowebviewer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.parse.ParseUser;

public class MHWSettingsActivity extends AbstractLevel2Activity {
    // Manually putting layout in control
    LinearLayout push_options_layout = null;
    /**
     * Master push switch; its state decides whether push_options_layout is visible, and its click
     * handler runs SetupPushNotificationButon.
     */
    ToggleButton is_push_notification_allowed = null;
    ToggleButton is_sound_enabled = null;
    ToggleButton is_vibration_enabled = null;

    /**
     * Per-event push toggles, saved only through onCheckBoxClick.
     */
    ToggleButton when_someone_post = null;
    ToggleButton when_someone_follows_me = null;
    ToggleButton when_someone_comments = null;

    /**
     * Zero-based grid spinner position shared across screens; its default is the configured grid
     * size minus one.
     */
    public static int NT_SPINNER_POSITION_INT;
    /**
     * Static, so the slow-network toast appears at most once while the class stays loaded, across
     * all activities that call GetDefaultImageCompressionLevel.
     */
    public static boolean msg_shown = false;

    // Checks active connectivity
    public static NetworkInfo getNetworkInfo(Context context){
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which is why both
        // callers below check for null first.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info;
    }
    // Checks fast active connectivity
    public static Boolean isConnectedFast(Context context){
        NetworkInfo info = getNetworkInfo(context);
        // Needs all three: a network, connected, and a type and subtype that isConnectionFast
        // accepts.
        return (info != null && info.isConnected() && isConnectionFast(info.getType(),info.getSubtype()));
    }
    // Checks active network availability
    public static Boolean isConnected(Context context){
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected());
    }


    @Override
    public void onPause() {
        // applyScrollListener and SubscribeNotifications are inherited; they run on every pause so
        // that leaving this screen applies the pause flags and push choices saved here.
        super.onPause();
        applyScrollListener();

        // Subscribe to Push Notifications if applicable
        SubscribeNotifications();
    }

    /**
     * Returns 0 with no network; otherwise it starts from DEFAULT_IMAGE_COMPRESSION_LEVEL in
     * config and switches to SLOW_NETWORK_IMAGE_COMPRESSION_LEVEL when the connection is not fast.
     * Example: config values 1 and 3 on an EDGE mobile link give 3, set R_SPINNER_POSITION_INT to
     * 3 and show the toast the first time; on Wi-Fi the result is 1 and no toast appears.
     */
    public static int GetDefaultImageCompressionLevel(AbstractLevel1Activity current_activity_obj) {
        // trivial case: no network
        if (!isNetworkAvailable(current_activity_obj)) {
            return 0;
        }

        final String DEFAULT_IMAGE_COMPRESSION_LEVEL = "DEFAULT_IMAGE_COMPRESSION_LEVEL";
        final String SLOW_NETWORK_IMAGE_COMPRESSION_LEVEL = "SLOW_NETWORK_IMAGE_COMPRESSION_LEVEL";
        int img_compression_level = config.getInt(DEFAULT_IMAGE_COMPRESSION_LEVEL,0);
        // Check internet speed / slow for extra caution
        try {
            // If the speed check throws, the default level from config is kept.
            if (!isConnectedFast(current_activity_obj)) {
                img_compression_level = config.getInt(SLOW_NETWORK_IMAGE_COMPRESSION_LEVEL, 0);
            }
        } catch (Exception e) {
        }

        // Side effect: the shared spinner position is overwritten even with no saved value yet;
        // onCreate then replaces it from SETTINGS when a saved value exists.
        R_SPINNER_POSITION_INT = img_compression_level;
        // Only levels 2 and up count as reduced quality for the toast.
        if (img_compression_level > 1 && !msg_shown) {
            current_activity_obj.showToast("Images quality is reduced due to slow internet.\nCheck settings to improve..");
            msg_shown = true;
        }

        return img_compression_level;
    }

    /**
     * Sets NT_SPINNER_POSITION_INT from the saved SETTINGS value, or from config GRID_SIZE minus
     * one; e.g. GRID_SIZE 3 with nothing saved gives position 2, and a config error keeps a grid
     * size of 2, so position 1.
     */
    public static void IntiGrigSizeDefaultValue(AbstractLevel1Activity current_activity_obj) {
        SharedPreferences settings = current_activity_obj.getSharedPreferences("SETTINGS", 0);
        // get values from settings if available else use default
        final String GRID_SIZE = "GRID_SIZE";
        int DFT_GRID_SIZE = 2;
        try {
            DFT_GRID_SIZE = config.getInt(GRID_SIZE,2);
        } catch (Exception e) {
        }
        // Set Value From Settings
        NT_SPINNER_POSITION_INT = settings.getInt("NT_SPINNER_POSITION_INT", DFT_GRID_SIZE - 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // onSuccessfulUserLogin is inherited and called with null here.
        onSuccessfulUserLogin(null);
        //======= PAUSE SCROLL ON IMAGELOADING ====
        int DEFAULT_IMAGE_COMPRESSION_LEVEL = GetDefaultImageCompressionLevel(this);
        SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
        // Defaults: no pause while scrolling, pause while flinging.
        MHWSettingsActivity.pauseOnScroll = settings.getBoolean("pauseOnScroll", false);
        MHWSettingsActivity.pauseOnFling = settings.getBoolean("pauseOnFling", true);

        // get values from settings if available else use default
        MHWSettingsActivity.R_SPINNER_POSITION_INT = settings.getInt("R_SPINNER_POSITION_INT", DEFAULT_IMAGE_COMPRESSION_LEVEL);

        MHWSettingsActivity.IntiGrigSizeDefaultValue(this);

        //======= PLACE SPINNER ON CONTROL ========
        Boolean isNotificationAllowed = settings.getBoolean("isNotificationAllowed",true);
        // The keys isSoundEnabled2 and isVibrationEnabled2 must match those written in
        // onCheckBoxClick; every push option defaults to on.
        Boolean isSoundEnabled = settings.getBoolean("isSoundEnabled2",true);
        Boolean isVibrationEnabled = settings.getBoolean("isVibrationEnabled2",true);

        Boolean whenSomeonePost = settings.getBoolean("whenSomeonePost",true);
        Boolean whenSomeoneFollowsMe = settings.getBoolean("whenSomeoneFollowsMe",true);
        Boolean whenSomeoneComments = settings.getBoolean("whenSomeoneComments",true);


        CheckBox checkBoxPauseOnScroll = (CheckBox) findViewById(R.id.checkBoxPauseOnScroll);
        CheckBox checkBoxPauseOnFling = (CheckBox) findViewById(R.id.checkBoxPauseOnFling);
        Spinner r_spinner = ((Spinner)findViewById(R.id.r_spinner));
        Spinner nt_spinner = ((Spinner)findViewById(R.id.nt_spinner));
        push_options_layout = (LinearLayout) findViewById(R.id.push_options_layout);
        is_push_notification_allowed = (ToggleButton) findViewById(R.id.is_push_notification_allowed);
        is_sound_enabled = (ToggleButton) findViewById(R.id.is_sound_enabled);
        is_vibration_enabled = (ToggleButton) findViewById(R.id.is_vibration_enabled);
        when_someone_post = (ToggleButton) findViewById(R.id.when_someone_post);
        when_someone_follows_me = (ToggleButton) findViewById(R.id.when_someone_follows_me);
        when_someone_comments = (ToggleButton) findViewById(R.id.when_someone_comments);

        // A ToggleButton flips its checked state before this listener runs, so
        // SetupPushNotificationButon sees the new state.
        is_push_notification_allowed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetupPushNotificationButon();
            }
        });

        // Selections are restored before the listeners below are attached; if a selection callback
        // does arrive with the restored position, the r_spinner listener sees no lower position
        // and only saves the same value again.
        try {
            if (checkBoxPauseOnScroll != null) {
                checkBoxPauseOnScroll.setChecked(MHWSettingsActivity.pauseOnScroll);
            }
            if (checkBoxPauseOnFling != null) {
                checkBoxPauseOnFling.setChecked(MHWSettingsActivity.pauseOnFling);
            }
            if (r_spinner != null) {
                r_spinner.setSelection(R_SPINNER_POSITION_INT);
            }
            if (nt_spinner != null) {
                nt_spinner.setSelection(NT_SPINNER_POSITION_INT);
            }
        }catch (Exception ex){}

        // The toggles take their saved states; the shared preference writes happen later in
        // onCheckBoxClick.
        if (is_push_notification_allowed != null) {
            is_push_notification_allowed.setChecked(isNotificationAllowed);
        }
        if (is_sound_enabled != null) {
            is_sound_enabled.setChecked(isSoundEnabled);
        }
        if (is_vibration_enabled != null) {
            is_vibration_enabled.setChecked(isVibrationEnabled);
        }
        if (when_someone_post != null) {
            when_someone_post.setChecked(whenSomeonePost);
        }
        if (when_someone_follows_me != null) {
            when_someone_follows_me.setChecked(whenSomeoneFollowsMe);
        }
        if (when_someone_comments != null) {
            when_someone_comments.setChecked(whenSomeoneComments);
        }

        if (r_spinner != null) {
            r_spinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            // A lower position than before clears the disc cache
                            if (pos < R_SPINNER_POSITION_INT) {
                                clearDiscCache();
                            }
                            // Example: going from 3 to 1 clears the cache and stores 1, while
                            // going from 1 to 3 only stores 3; the static is updated first so
                            // other screens see the new value at once.
                            R_SPINNER_POSITION_INT = pos;
                            // Seek for settings
                            SharedPreferences settings = getSharedPreferences("SETTINGS",0);
                            SharedPreferences.Editor editor = settings.edit();
                            if (editor != null) {
                                editor.putInt("R_SPINNER_POSITION_INT",R_SPINNER_POSITION_INT);
                                // apply writes asynchronously, so the value is in memory right
                                // away and reaches disk later.
                                editor.apply();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
        }

        if (nt_spinner != null) {
            nt_spinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            // No cache clearing here; the saved position is what
                            // IntiGrigSizeDefaultValue reads back.
                            NT_SPINNER_POSITION_INT = pos;
                            // Seek for settings
                            SharedPreferences settings = getSharedPreferences("SETTINGS",0);
                            SharedPreferences.Editor editor = settings.edit();
                            if (editor != null) {
                                editor.putInt("NT_SPINNER_POSITION_INT",NT_SPINNER_POSITION_INT);
                                editor.apply();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
        }

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // SetupNavigationDrawer is inherited and wires the drawer menu for this screen.
        SetupNavigationDrawer(navigationView);

        // Report the current screen to analytics
        mFirebaseAnalytics.setCurrentScreen(this, "Settings", null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the push options visibility on each resume to match the master switch, then saves
        // every control so the preferences match what is shown.
        if (is_push_notification_allowed.isChecked()) {
            push_options_layout.setVisibility(View.VISIBLE);
        }else{
            push_options_layout.setVisibility(View.GONE);
        }

        onCheckBoxClick(null);
    }

    /**
     * Saves a snapshot of every checkbox and toggle into SETTINGS and copies the two pause flags
     * into the shared static fields; the view argument is not read, so callers here pass null.
     */
    public void onCheckBoxClick(View view) {
        // Seek for settings
        SharedPreferences settings = getSharedPreferences("SETTINGS",0);
        SharedPreferences.Editor editor = settings.edit();

        pauseOnScroll = ((CheckBox) findViewById(R.id.checkBoxPauseOnScroll)).isChecked();
        pauseOnFling = ((CheckBox) findViewById(R.id.checkBoxPauseOnFling)).isChecked();

        if (editor != null) {
            editor.putBoolean("pauseOnScroll",pauseOnScroll);
            editor.putBoolean("pauseOnFling",pauseOnFling);

            editor.putBoolean("isNotificationAllowed",is_push_notification_allowed.isChecked());
            editor.putBoolean("isSoundEnabled2",is_sound_enabled.isChecked());
            editor.putBoolean("isVibrationEnabled2",is_vibration_enabled.isChecked());

            editor.putBoolean("whenSomeonePost",when_someone_post.isChecked());
            editor.putBoolean("whenSomeoneFollowsMe",when_someone_follows_me.isChecked());
            editor.putBoolean("whenSomeoneComments",when_someone_comments.isChecked());

            editor.apply();

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Returning true keeps the options menu shown after the base class prepares it.
        return true;
    }

    private static final String SPINNER_POSITION = "SPINNER_POSITION";
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the grid spinner position in the saved-state bundle under SPINNER_POSITION.
        outState.putInt(SPINNER_POSITION, ((Spinner)findViewById(R.id.nt_spinner)).getSelectedItemPosition());
    }

    /**
     * Called after the master toggle has flipped. When it is now on, it saves true on the Parse
     * user, shows the options and saves the preferences; when it is now off, the toggle goes back
     * on and a dialog asks for confirmation, where Cancel just saves with push still on.
     */
    private void SetupPushNotificationButon() {
        // Save the user's choice on the current Parse user; turning push off is saved only once
        // the user confirms it below
        try {
            ParseUser current_user = ParseUser.getCurrentUser();

            if (current_user != null && is_push_notification_allowed.isChecked()) {
                current_user.put("isNotificationAllowed", true);
                // saveInBackground returns at once; a failed save is not reported to this screen.
                current_user.saveInBackground();
            }

        } catch (Exception e) {
        }

        if (is_push_notification_allowed.isChecked()) {
            push_options_layout.setVisibility(View.VISIBLE);

            showToast("Configure push notifications!");
            onCheckBoxClick(null);
        } else {
            // Keep notifications on until the user confirms
            is_push_notification_allowed.setChecked(true);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Disable All PUSH Messages?")
                    .setMessage("Are you sure!\nYou really want to STOP all PUSH notifications including critical ones?")
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                            onCheckBoxClick(null);
                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Only the Yes button turns push off, hides its options and saves the change,
                    // on the Parse user too.
                    is_push_notification_allowed.setChecked(false);
                    push_options_layout.setVisibility(View.GONE);
                    ParseUser current_user = ParseUser.getCurrentUser();
                    if (current_user != null) {
                        current_user.put("isNotificationAllowed", false);
                        current_user.saveInBackground();
                    }

                    showToast("All push notifications are permanently disabled");

                    // Saves the now-unchecked toggle to SETTINGS, so onResume keeps the options
                    // hidden.
                    onCheckBoxClick(null);
                }
            });

            builder.create();
            builder.show();
        }
    }

    /**
     * Wi-Fi always counts as fast; mobile links count as fast only for the listed faster subtypes,
     * so EDGE or GPRS gives false and HSPA, UMTS or LTE gives true.
     */
    public static boolean isConnectionFast(int type, int subType){
        if(type== ConnectivityManager.TYPE_WIFI){
            return true;
        }else if(type==ConnectivityManager.TYPE_MOBILE){
            switch(subType){
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false; // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false; // ~ 14-64 kbps
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false; // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true; // ~ 400-1000 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true; // ~ 600-1400 kbps
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false; // ~ 100 kbps
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true; // ~ 2-14 Mbps
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true; // ~ 700-1700 kbps
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true; // ~ 1-23 Mbps
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true; // ~ 400-7000 kbps
                case TelephonyManager.NETWORK_TYPE_EHRPD: // API level 11
                    return true; // ~ 1-2 Mbps
                case TelephonyManager.NETWORK_TYPE_EVDO_B: // API level 9
                    return true; // ~ 5 Mbps
                case TelephonyManager.NETWORK_TYPE_HSPAP: // API level 13
                    return true; // ~ 10-20 Mbps
                case TelephonyManager.NETWORK_TYPE_IDEN: // API level 8
                    return false; // ~25 kbps
                case TelephonyManager.NETWORK_TYPE_LTE: // API level 11
                    return true; // ~ 10+ Mbps
                // Unknown
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                // Unknown and unlisted mobile subtypes count as slow.
                default:
                    return false;
            }
        }else{
            // Any type other than Wi-Fi or mobile counts as slow.
            return false;
        }
    }
}
