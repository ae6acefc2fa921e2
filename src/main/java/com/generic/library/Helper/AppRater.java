package com.generic.library.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.generic.library.photowebviewer.R;

/**
 * Asks the user to rate the app on the Play Store. State lives in the "apprater" preferences:
 * "dontshowagain" (set by "Rate" and "No, thanks"; resetSettings clears it), "launch_count" and
 * "date_firstlaunch".
 */
public class AppRater {
    /**
     * A prompt needs both LAUNCHES_UNTIL_PROMPT counted uses and DAYS_UNTIL_PROMPT days since the
     * first counted use.
     */
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    /**
     * Request code used when the store is opened from an Activity.
     */
    private static final int INTENT_RATE = 300;

    /**
     * Counts one use and shows the dialog once the app has been used often and long enough.
     */
    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once dontshowagain is set, counting stops and neither counter changes again.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        long date_firstlaunch = prefs.getLong("date_firstlaunch", 0);
        // A value of 0 means no first launch has been stored. The date is never reset, so after
        // the first prompt only the use count gates later prompts.
        if (date_firstlaunch == 0) {
            date_firstlaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstlaunch);
        }
        // 3 days is 3*24*60*60*1000 = 259,200,000 ms. The 24L makes the product long, so a larger
        // DAYS_UNTIL_PROMPT can't overflow int.
        boolean prompt = launch_count >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= date_firstlaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000;
        // After a prompt the count starts again, so "Remind me later" waits for as many new uses.
        editor.putLong("launch_count", prompt ? 0 : launch_count);
        editor.apply();
        if (prompt) {
            showRateDialog(context, prefs);
        }
    }

    /**
     * Shows the dialog now, unless the user has already rated or declined.
     */
    public static void showRateDialog_OwnerDontShowAgain(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("dontshowagain", false)) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        final String app_name = context.getString(R.string.app_name);
        new AlertDialog.Builder(context)
                .setTitle("Rate " + app_name)
                .setMessage("If you enjoy using " + app_name + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before the store opens, so the dialog won't come back even if
                        // opening fails.
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                        String pkg = context.getPackageName();
                        try {
                            OpenStore(context, "market://details?id=" + pkg);
                        } catch (ActivityNotFoundException e) {
                            OpenStore(context, "https://play.google.com/store/apps/details?id=" + pkg);
                        }
                    }
                })
                .setNeutralButton("Remind me later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                    }
                })
                .show();
    }

    private static void OpenStore(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, INTENT_RATE);
        } else {
            // Starting an activity from a context that isn't an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
