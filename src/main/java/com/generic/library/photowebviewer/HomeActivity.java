/*
 * Builds the home screen on top of the base home activity: it sets the layout, lets the base class
 * initialize, starts crash reporting, then binds the proceed button, wait spinner and three extra
 * buttons into inherited fields. A tap on the background image may first show a full-screen ad and
 * then runs the action chosen by remote config, and a label shows the installed version name.
 */
package com.generic.library.photowebviewer;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.fabric.sdk.android.Fabric;

import com.beardedhen.androidbootstrap.AwesomeTextView;
import com.crashlytics.android.Crashlytics;

public class HomeActivity extends AbstractHomeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        // The layout is set before the base class initializes its views
        setContentView(R.layout.activity_main);

        super.onCreate(savedInstanceState);

        // A crash-reporting start-up failure does not stop the screen; its message only goes to
        // tryShowDebug.
        try {
            Fabric.with(this, new Crashlytics());
        } catch (Exception e) {
            tryShowDebug(e.getMessage());
        }

        proceed_button = (FloatingActionButton) this.findViewById(R.id.fab);
        progress_bar_wait = (ProgressBar) this.findViewById(R.id.progress_bar_wait);

        home_screen_extra_button_people = (AwesomeTextView) this.findViewById(R.id.home_screen_extra_button_people);
        home_screen_extra_button_post = (AwesomeTextView) this.findViewById(R.id.home_screen_extra_button_post);
        home_screen_extra_button_comments = (AwesomeTextView) this.findViewById(R.id.home_screen_extra_button_comments);

        home_background_image_ = this.findViewById(R.id.home_background_image);
        home_background_image_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The ad is tried only when SHOW_ON_EXIT_AD is true and either a newer app
                    // version is available than the installed one or the user is an admin; both ad
                    // names get a _BG_CLICK suffix, and any exception is swallowed so the default
                    // action below still runs.
                    if (config.getBoolean("SHOW_ON_EXIT_AD", false)) {
                        if (available_app_ver_code > current_app_ver_code || is_user_admin_) {
                            LoadFullScreenAdIfAllowed(FullscreenAdIDName()+"_BG_CLICK", GetAdFrequencyTellerName()+"_BG_CLICK");
                        }
                    }
                }catch (Exception e){}

                // try to use Default Behavior
                try {
                    // The default APP_USAGE shows the about message, SHOW_DRAWER opens the left
                    // drawer, and any other value does nothing.
                    String DFT_BEHAVIOR = config.getString("HOME_BG_CLICK_ACTION","APP_USAGE");
                    if (DFT_BEHAVIOR.equals("SHOW_DRAWER")) {
                        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }else if (DFT_BEHAVIOR.equals("APP_USAGE")) {
                        showAboutAppMsg();
                    }
                } catch (Exception e) {
                }
            }
        });

        try {
            // If reading the package version fails, the label keeps its layout text.
            TextView app_ver_lable = (TextView) this.findViewById(R.id.textView3);
            String version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            app_ver_lable.setText("(v"+version+")");
        }catch (Exception e){}
    }

}
