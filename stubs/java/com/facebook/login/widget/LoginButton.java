// Stand-in for the Facebook SDK's LoginButton: a plain Button whose click ends the log-in as cancelled.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import java.util.List;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;
    private List<String> readPermissions;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            Log.d("LoginButton", "Facebook login not available, cancelled (permissions " + readPermissions + ")");
            FacebookCallback<LoginResult> cb = callback;
            if (cb != null) new Handler(Looper.getMainLooper()).post(cb::onCancel);
        });
    }

    public void setReadPermissions(List<String> permissions) { readPermissions = permissions; }

    /**
     * The callback manager is ignored; the SDK routes the login result through it from
     * onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) { this.callback = callback; }
}
