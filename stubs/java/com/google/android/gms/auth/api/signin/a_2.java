// Stand-in for Google Sign-In's GoogleSignIn entry point (obfuscated name a_2): every sign-in result is "cancelled".
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.common.api.b_2;
import com.google.android.gms.d.h;

public final class a_2 {
    static final int SIGN_IN_CANCELLED = 12501;

    public static c_2 a(Activity activity, GoogleSignInOptions options) { return new c_2(activity); }

    public static h<GoogleSignInAccount> a(Intent data) {
        return new h<>(null, new b_2(SIGN_IN_CANCELLED, "Sign-in cancelled"));
    }
}
