// Stand-in for Google Sign-In's GoogleSignInClient: no account is ever signed in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private static final int SIGN_IN_REQUIRED = 4;
    private final Activity activity;

    GoogleSignInClient(Activity activity) { this.activity = activity; }

    public Intent getSignInIntent() { return new Intent(activity, SignInCancelledActivity.class); }

    /**
     * Always fails; the real client can return an already signed-in account.
     */
    public Task<GoogleSignInAccount> silentSignIn() { return new Task<>(null, new ApiException(SIGN_IN_REQUIRED, "Sign-in required")); }

    public void signOut() { Log.d("GoogleSignInClient", "signOut: no account signed in"); }
}
