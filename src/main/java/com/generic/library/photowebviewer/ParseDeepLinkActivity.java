package com.generic.library.photowebviewer;

import android.content.Intent;
import android.os.Bundle;

/**
 * Closes itself at once, so a deep link only brings the app forward.
 */
public class ParseDeepLinkActivity extends AbstractLevel1Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //close this activity
        finish();
    }

    /**
     * Returns the launch intent for any URL; "/pages/create" has no special handling.
     */
    private Intent parseDeepLinkId(String url) {
        Intent i = new Intent();
        // url will be in the form of /pages/create or something else
        if ("/pages/create".equals(url)) {

        }

        // start the app's launch activity anyway
        return getPackageManager().getLaunchIntentForPackage(getPackageName());
    }
}
