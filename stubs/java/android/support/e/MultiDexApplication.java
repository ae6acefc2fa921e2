// Stand-in for the support library's MultiDexApplication (obfuscated package e = multidex): a plain Application; no secondary dex to install.
package android.support.e;

import android.app.Application;

public class MultiDexApplication extends Application {
}
