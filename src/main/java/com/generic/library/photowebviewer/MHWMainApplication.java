/*
 * Runs at each process start to set up process-wide services: crash reporting, the ad network,
 * Fresco, the shared storage root, icon sets, background services, the Parse backend and Universal
 * Image Loader. Only the Parse set-up is wrapped in a try block, so a failure there is printed and
 * start-up goes on, while a failure in any other step propagates out of onCreate.
 */
package com.generic.library.photowebviewer;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.widget.Toast;

import io.fabric.sdk.android.Fabric;

import com.beardedhen.androidbootstrap.TypefaceProvider;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.generic.library.Helper.Constants;
import com.generic.library.Helper.MHWImageDownloader;
import com.generic.library.NotificationUtil.NotificationUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.parse.Parse;
import com.parse.ParseUser;

public class MHWMainApplication extends MultiDexApplication {
        @Override
        public void onCreate() {
                Log.i(getString(R.string.app_name), "========== onCreate APP " + getString(R.string.app_name) + "==========");
                super.onCreate();

                Fabric.with(this, new Crashlytics());
                AudienceNetworkAds.initialize(this);
                Fresco.initialize(this);

                // Other code reads the shared storage root from Constants; here it is the app's
                // private files directory.
                Constants.STORAGE_ROOT = getFilesDir();

                TypefaceProvider.registerDefaultIconSets();

                // Ensure that we are running all required services
                NotificationUtils.EnsureAllRequiredServicesAreRunning(this, "MHWMainApplication.onCreate",null);

                // Parse is set up before the image loader, and after the services check above.
                InitParseUserID();

                initImageLoader(getApplicationContext());
        }

        /**
         * Configures Parse from string resources: the application id, the server URL, and a client
         * key that becomes null when the server URL contains miindia. It then enables revocable
         * sessions and automatic anonymous users, so ParseUser.getCurrentUser can return a user
         * before any sign-in.
         */
        private void InitParseUserID() {
                Log.i(getString(R.string.app_name), "========== INIT APP "+getString(R.string.app_name)+" with PARSE ==========");

                String PARSE_SERVER = getString(R.string.aws_parse_server);
                String PARSE_CLIENTKEY = getString(R.string.parse_clientkey);

                // No client key is sent to this server
                if (PARSE_SERVER.contains("miindia")) {
                        PARSE_CLIENTKEY=null;
                }

                try{
                        //Initialize the parse configuration
                        Parse.initialize(new Parse.Configuration.Builder(MHWMainApplication.this)
                                .applicationId(getString(R.string.parse_applicationid))
                                .clientKey(PARSE_CLIENTKEY)
                                .server(PARSE_SERVER)
                                .build()
                        );
                        // These two calls run only if initialize did not throw, since they share
                        // its try block.
                        ParseUser.enableRevocableSessionInBackground();
                        ParseUser.enableAutomaticUser();
                }catch(Exception ex){
                        ex.printStackTrace();
                }
        }

    /**
     * Static so any context can configure the shared ImageLoader singleton: six worker threads at
     * normal priority, one cached size per image in memory, disk cache files named by MD5 hash,
     * newest requests served first (LIFO), and downloads through MHWImageDownloader.
     */
    public static void initImageLoader(Context ctx) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
                .threadPoolSize(6)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new MHWImageDownloader(ctx))
                .threadPriority(Thread.NORM_PRIORITY)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

        /**
         * Shows the message as a long toast tied to the application context.
         */
        public void showToast(String message) {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

}
