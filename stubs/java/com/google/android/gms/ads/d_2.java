// Stand-in for Google Mobile Ads' AdRequest (obfuscated name d_2) and its Builder (a_2).
package com.google.android.gms.ads;

import android.util.Log;

public final class d_2 {
    public static final int ERROR_CODE_NO_FILL = 3;

    private d_2() {}

    public static final class a_2 {
        public a_2 b(String testDeviceId) {
            Log.d("AdRequest", "addTestDevice " + testDeviceId);
            return this;
        }

        public d_2 a() { return new d_2(); }
    }
}
