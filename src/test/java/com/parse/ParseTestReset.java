package com.parse;

/** Lets tests drop the Parse SDK's static state between tests that share one Robolectric sandbox. */
public class ParseTestReset {
    public static void destroy() {
        try { Parse.destroy(); } catch (Exception ignored) { }
    }
}
