// Stand-in for the Facebook SDK's ShareApi: posting is not available, so every share ends in onError.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.SharePhotoContent;

public final class ShareApi {
    public static void share(SharePhotoContent content, FacebookCallback<Sharer.Result> callback) {
        if (callback != null)
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(new FacebookException("Facebook sharing is not available")));
    }
}
