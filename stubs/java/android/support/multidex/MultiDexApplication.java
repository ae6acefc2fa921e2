// Stand-in for the support library's MultiDexApplication: a plain Application; no secondary dex to install.
package android.support.multidex;

import android.app.Application;

/**
 * There is no attachBaseContext override, so MultiDex.install never runs, unlike the library
 * class.
 */
public class MultiDexApplication extends Application {
}
