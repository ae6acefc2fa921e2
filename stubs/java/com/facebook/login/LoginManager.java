// Stand-in for the Facebook SDK's LoginManager: log-in requests go nowhere, log-out clears the token and profile.
package com.facebook.login;

import android.app.Activity;
import android.util.Log;
import com.facebook.AccessToken;
import com.facebook.Profile;
import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() { return INSTANCE; }

    /**
     * No login screen opens and no callback fires here, unlike the SDK, which starts its login
     * activity.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d("LoginManager", "Facebook login not available, read permissions " + permissions + " not granted");
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        Log.d("LoginManager", "Facebook login not available, publish permissions " + permissions + " not granted");
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
