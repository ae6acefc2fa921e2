// Stand-in for the Android support library's AppCompatActivity: a framework Activity whose toolbar becomes its action bar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {
    private Toolbar supportToolbar;

    public void setSupportActionBar(Toolbar toolbar) {
        supportToolbar = toolbar;
        // AppCompat throws here; this stub does not.
        try {
            setActionBar(toolbar);
        } catch (IllegalStateException windowHasActionBar) {
            // The window decor already supplies an action bar; the toolbar stays a plain view.
        }
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null && supportToolbar == null ? null : new ActionBar(bar, supportToolbar);
    }
}
