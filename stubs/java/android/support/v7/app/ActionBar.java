// Stand-in for the support library's ActionBar returned by getSupportActionBar(): sets the title on the framework action bar or the toolbar.
package android.support.v7.app;

import android.widget.Toolbar;

public class ActionBar {
    private final android.app.ActionBar bar;
    private final Toolbar toolbar;

    ActionBar(android.app.ActionBar bar, Toolbar toolbar) {
        this.bar = bar;
        this.toolbar = toolbar;
    }

    public void setTitle(CharSequence title) {
        if (bar != null) bar.setTitle(title);
        else toolbar.setTitle(title);
    }
}
