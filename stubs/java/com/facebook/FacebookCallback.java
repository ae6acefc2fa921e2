// Stand-in for the Facebook SDK's FacebookCallback: result callback of login and share calls.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
