// Stand-in for Universal-Image-Loader's DisplayImageOptions (obfuscated name c_2) and its Builder (a_2).
package com.a.a.b;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public final class c_2 {
    int onLoadingRes, emptyUriRes, onFailRes;
    Drawable onLoading;
    boolean resetView, cacheInMemory, cacheOnDisk, considerExif;
    Bitmap.Config config = Bitmap.Config.ARGB_8888;
    com.a.a.b.a.d_2 scaleType = com.a.a.b.a.d_2.IN_SAMPLE_POWER_OF_2;
    com.a.a.b.c.b_2 displayer;
    com.a.a.b.g.a_2 processor;

    Drawable loadingDrawable(Resources r) { return onLoading != null ? onLoading : drawable(r, onLoadingRes); }

    static Drawable drawable(Resources r, int id) { return id != 0 ? r.getDrawable(id, null) : null; }

    private void copyFrom(c_2 o) {
        onLoadingRes = o.onLoadingRes; emptyUriRes = o.emptyUriRes; onFailRes = o.onFailRes; onLoading = o.onLoading;
        resetView = o.resetView; cacheInMemory = o.cacheInMemory; cacheOnDisk = o.cacheOnDisk; considerExif = o.considerExif;
        config = o.config; scaleType = o.scaleType; displayer = o.displayer; processor = o.processor;
    }

    public static class a_2 {
        private final c_2 o = new c_2();

        public a_2 a(int loadingRes) { o.onLoadingRes = loadingRes; return this; }

        public a_2 a(Drawable loading) { o.onLoading = loading; return this; }

        public a_2 b(int emptyUriRes) { o.emptyUriRes = emptyUriRes; return this; }

        public a_2 c(int failRes) { o.onFailRes = failRes; return this; }

        public a_2 a(boolean resetViewBeforeLoading) { o.resetView = resetViewBeforeLoading; return this; }

        public a_2 b(boolean cacheInMemory) { o.cacheInMemory = cacheInMemory; return this; }

        public a_2 c(boolean cacheOnDisk) { o.cacheOnDisk = cacheOnDisk; return this; }

        public a_2 d(boolean considerExifParams) { o.considerExif = considerExifParams; return this; }

        public a_2 a(com.a.a.b.a.d_2 scaleType) { o.scaleType = scaleType; return this; }

        public a_2 a(Bitmap.Config config) { o.config = config; return this; }

        public a_2 a(com.a.a.b.c.b_2 displayer) { o.displayer = displayer; return this; }

        public a_2 a(com.a.a.b.g.a_2 processor) { o.processor = processor; return this; }

        public a_2 a(c_2 from) { if (from != null) o.copyFrom(from); return this; }

        public c_2 a() {
            c_2 built = new c_2();
            built.copyFrom(o);
            return built;
        }
    }
}
