package com.generic.library.photowebviewer.Users;

import android.os.Bundle;

import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.generic.library.photowebviewer.R;

/**
 * Admin tools. Its buttons call the inherited handlers clearDiscCache(View), resetSettings(View)
 * and ShowDeviceID(View) through android:onClick. Anyone who is not an admin is sent back.
 */
public class AdminActivity extends AbstractLevel1Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!is_user_admin_) {
            showToast("Only admins can open this page");
            finish();
            // finish() does not end onCreate; the return keeps a non-admin from getting the admin
            // layout and its onClick handlers.
            return;
        }
        setContentView(R.layout.activity_admin);
        setTitle("Admin");
        SetProgressBar(false);
    }
}
