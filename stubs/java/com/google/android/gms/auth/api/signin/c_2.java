// Stand-in for Google Sign-In's GoogleSignInClient (obfuscated name c_2): no account is ever signed in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import com.google.android.gms.common.api.b_2;
import com.google.android.gms.d.h;

public class c_2 {
    private static final int SIGN_IN_REQUIRED = 4;
    private final Activity activity;

    c_2(Activity activity) { this.activity = activity; }

    public Intent a() { return new Intent(activity, SignInCancelledActivity.class); }

    public h<GoogleSignInAccount> b() { return new h<>(null, new b_2(SIGN_IN_REQUIRED, "Sign-in required")); }

    public void c() { Log.d("GoogleSignInClient", "signOut: no account signed in"); }
}
