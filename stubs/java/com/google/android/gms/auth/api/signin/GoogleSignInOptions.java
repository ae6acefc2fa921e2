// Stand-in for Google Sign-In's GoogleSignInOptions (DEFAULT_SIGN_IN is f, the Builder is a_2).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions f = new GoogleSignInOptions(false);

    final boolean requestEmail;

    private GoogleSignInOptions(boolean requestEmail) { this.requestEmail = requestEmail; }

    public static final class a_2 {
        private boolean requestEmail;

        public a_2(GoogleSignInOptions base) { requestEmail = base.requestEmail; }

        public a_2 b() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions d() { return new GoogleSignInOptions(requestEmail); }
    }
}
