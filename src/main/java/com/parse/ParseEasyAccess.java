package com.parse;

import android.util.Log;

/**
 * Wipes the Parse SDK's saved state (package-private, hence this package): the current user, the
 * current installation with its installation id, and the query cache. Parse stays initialised; the
 * next getCurrentUser()/getCurrentInstallation() makes fresh ones. Never throws.
 */
public class ParseEasyAccess {

    public static void clearParse() {
        // Each step has its own try, so a failure clearing one store still lets the others be
        // cleared.
        try {
            ParseUser.getCurrentUserController().clearFromDisk();
        } catch (Exception e) {
            Log.e("ParseEasyAccess", "current user: " + e.getMessage());
        }
        try {
            ParseInstallation.getCurrentInstallationController().clearFromDisk();
        } catch (Exception e) {
            Log.e("ParseEasyAccess", "current installation: " + e.getMessage());
        }
        try {
            ParseKeyValueCache.clearKeyValueCacheDir();
        } catch (Exception e) {
            Log.e("ParseEasyAccess", "query cache: " + e.getMessage());
        }
    }
}
