package com.generic.library.Helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.generic.library.photowebviewer.AbstractLevel1Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions the app's media features need (reading pictures from storage)
 * and calls the listener back once they are granted.
 */
public class AddAppPermissions {

    /**
     * Every entry must be granted before the listener runs, so a permission added here is both
     * checked and requested.
     */
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    // The listener waiting for the answer to the last request.
    private static OnAddAppPermissionListener pending_listener = null;

    public interface OnAddAppPermissionListener {
        void OnAddPermission();
    }

    public AddAppPermissions() {
    }

    /**
     * Calls the listener at once when every permission is already granted. Otherwise, when
     * ask_user is true, asks the user for the missing ones, and the listener is called from
     * ProcessOnRequestPermissionsResult if the user grants them all.
     */
    public void AskForRequiredPermissions(Activity activity, OnAddAppPermissionListener listener, boolean ask_user) {
        List<String> missing = new ArrayList<>();
        // Before Android 6.0 permissions are granted at install, so nothing is ever missing and
        // the listener is called at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : REQUIRED_PERMISSIONS) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.OnAddPermission();
            }
            return;
        }
        if (ask_user) {
            // Only one listener is kept, so a second request before the answer replaces the first,
            // which is then never called.
            pending_listener = listener;
            activity.requestPermissions(missing.toArray(new String[0]), AbstractLevel1Activity.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Handles the user's answer to AskForRequiredPermissions; other request codes are ignored.
     */
    public static void ProcessOnRequestPermissionsResult(AbstractLevel1Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != AbstractLevel1Activity.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            return;
        }
        OnAddAppPermissionListener listener = pending_listener;
        // Cleared before the callback so each answer reaches the waiting listener only once.
        pending_listener = null;
        // A null or empty result counts as denied.
        boolean all_granted = grantResults != null && grantResults.length > 0;
        if (all_granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    all_granted = false;
                    break;
                }
            }
        }
        if (all_granted) {
            if (listener != null) {
                listener.OnAddPermission();
            }
        } else {
            activity.showToast("Permission denied!\nThe app can't read your pictures without storage access.");
        }
    }
}
