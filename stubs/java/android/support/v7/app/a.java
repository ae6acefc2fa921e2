// Stand-in for the support library's ActionBar returned by getSupportActionBar() (the code never names the type; "a" is a chosen name).
package android.support.v7.app;

import android.app.ActionBar;
import android.widget.Toolbar;

public class a {
    private final ActionBar bar;
    private final Toolbar toolbar;

    a(ActionBar bar, Toolbar toolbar) {
        this.bar = bar;
        this.toolbar = toolbar;
    }

    /** setTitle */
    public void a(CharSequence title) {
        if (bar != null) bar.setTitle(title);
        else toolbar.setTitle(title);
    }
}
