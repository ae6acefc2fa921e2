// Stand-in for the Facebook SDK's ShareDialog: it can never show; a show() request ends in onError.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {}

    /**
     * Always false here, whereas the SDK checks whether some share handler can take that content
     * type.
     */
    public static boolean canShow(Class<?> contentType) { return false; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) { this.callback = callback; }

    public void show(SharePhotoContent content) {
        FacebookCallback<Sharer.Result> cb = callback;
        if (cb != null)
            new Handler(Looper.getMainLooper()).post(() -> cb.onError(new FacebookException("Facebook share dialog cannot show")));
    }
}
