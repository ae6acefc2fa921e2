// Stand-in for Play services' ApiException (obfuscated name b_2): a failed call with its status code.
package com.google.android.gms.common.api;

public class b_2 extends Exception {
    public b_2(int statusCode, String message) { super(statusCode + ": " + message); }
}
