// Stand-in for the Audience Network AdError; the only error ever reported is "no fill".
package com.facebook.ads;

public class AdError {
    static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int code;
    private final String message;

    private AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getErrorMessage() { return message; }

    @Override
    public String toString() { return code + ": " + message; }

    static void postNoFill(Ad ad, java.util.function.Supplier<AdListener> listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            AdListener l = listener.get();
            if (l != null) l.onError(ad, NO_FILL);
        });
    }
}
