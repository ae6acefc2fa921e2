// Stand-in for Universal-Image-Loader's ImageLoader under its plain name; the instance is the obfuscated d_2.
package com.a.a.b;

import android.util.Log;

public class ImageLoader {
    volatile ImageLoaderConfiguration configuration;

    public static ImageLoader getInstance() { return d_2.a(); }

    public synchronized void init(ImageLoaderConfiguration config) {
        if (config == null) throw new IllegalArgumentException("ImageLoader configuration can not be initialized with null");
        if (configuration != null) Log.w("ImageLoader", "ImageLoader initialized again: the new configuration replaces the old one");
        configuration = config;
    }
}
