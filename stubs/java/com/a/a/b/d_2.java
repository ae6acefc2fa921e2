// Stand-in for Universal-Image-Loader's ImageLoader instance (obfuscated name d_2): loads images through the configured
// downloader on a background pool, keeps memory and disk caches, shows them in ImageViews and calls the listeners on the main looper.
package com.a.a.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.a.a.b.a.QueueProcessingType;
import com.a.a.b.a.b_2;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d_2 extends ImageLoader {
    private static final d_2 INSTANCE = new d_2();
    private static final c_2 DEFAULTS = new c_2.a_2().a();
    private final Map<ImageView, Object> viewTokens = Collections.synchronizedMap(new WeakHashMap<ImageView, Object>());
    private LruCache<String, Bitmap> memory;
    private ThreadPoolExecutor executor;
    private volatile int generation;
    private final Object pauseLock = new Object();
    private boolean paused;

    private static final class Undecodable extends IOException {
        Undecodable(String uri) { super("Image can't be decoded: " + uri); }
    }

    public static d_2 a() { return INSTANCE; }

    public void a(String uri, ImageView view, c_2 options, com.a.a.b.f.a_2 listener) { start(uri, view, options, listener, null); }

    public void a(String uri, ImageView view, c_2 options, com.a.a.b.f.a_2 listener, com.a.a.b.f.b_2 progress) {
        start(uri, view, options, listener, progress);
    }

    public void a(String uri, com.a.a.b.f.a_2 listener) { start(uri, null, null, listener, null); }

    public void a(String uri, c_2 options, com.a.a.b.f.a_2 listener) { start(uri, null, options, listener, null); }

    public Bitmap a(String uri) {
        ImageLoaderConfiguration c = cfg();
        if (uri == null || uri.isEmpty()) return null;
        int[] size = targetSize(c, null);
        try {
            return obtain(c, uri, DEFAULTS, size, memoryKey(c, uri, size), null);
        } catch (Throwable t) {
            Log.e("ImageLoader", "Sync load failed: " + uri, t);
            return null;
        }
    }

    public void b() { memory().evictAll(); }

    public void c() {
        File[] files = cfg().diskCacheDir.listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    public void pause() {
        synchronized (pauseLock) { paused = true; }
    }

    public void resume() {
        synchronized (pauseLock) { paused = false; pauseLock.notifyAll(); }
    }

    private void waitWhilePaused() throws InterruptedException {
        synchronized (pauseLock) { while (paused) pauseLock.wait(); }
    }

    public synchronized void g() {
        generation++;
        if (executor != null) executor.shutdownNow();
        executor = null;
    }

    private ImageLoaderConfiguration cfg() {
        ImageLoaderConfiguration c = configuration;
        if (c == null) throw new IllegalStateException("ImageLoader must be init with configuration before using");
        return c;
    }

    private synchronized LruCache<String, Bitmap> memory() {
        if (memory == null) {
            memory = new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) { return Math.max(1, value.getByteCount()); }
            };
        }
        return memory;
    }

    private synchronized ThreadPoolExecutor executor(final ImageLoaderConfiguration c) {
        if (executor == null) {
            BlockingQueue<Runnable> queue = c.order == QueueProcessingType.LIFO ? new LinkedBlockingDeque<Runnable>() {
                @Override
                public boolean offer(Runnable r) { return offerFirst(r); }
            } : new LinkedBlockingQueue<Runnable>();
            executor = new ThreadPoolExecutor(c.threadPoolSize, c.threadPoolSize, 0L, TimeUnit.MILLISECONDS, queue, r -> {
                Thread t = new Thread(r, "image-loader");
                t.setDaemon(true);
                t.setPriority(c.threadPriority);
                return t;
            });
        }
        return executor;
    }

    private void start(String uri, ImageView view, c_2 o, com.a.a.b.f.a_2 l, com.a.a.b.f.b_2 p) {
        ImageLoaderConfiguration c = cfg();
        if (o == null) o = DEFAULTS;
        if (l == null) l = new com.a.a.b.f.d_2();
        Object token = new Object();
        if (view != null) viewTokens.put(view, token);
        l.onLoadingStarted(uri, view);
        if (uri == null || uri.isEmpty()) {
            if (view != null) view.setImageDrawable(c_2.drawable(view.getResources(), o.emptyUriRes));
            l.onLoadingComplete(uri, view, null);
            return;
        }
        int[] size = targetSize(c, view);
        String key = memoryKey(c, uri, size);
        Bitmap cached = memory().get(key);
        if (cached != null && o.processor == null) {
            if (view != null) view.setImageBitmap(cached);
            l.onLoadingComplete(uri, view, cached);
            return;
        }
        if (view != null) {
            Drawable loading = o.loadingDrawable(view.getResources());
            if (loading != null || o.resetView) view.setImageDrawable(loading);
        }
        executor(c).execute(new Task(c, uri, view, token, o, l, p, size, key));
    }

    private static String memoryKey(ImageLoaderConfiguration c, String uri, int[] size) {
        return c.denyMultipleSizes ? uri : uri + "_" + size[0] + "x" + size[1];
    }

    private static int[] targetSize(ImageLoaderConfiguration c, ImageView view) {
        DisplayMetrics dm = c.context.getResources().getDisplayMetrics();
        int w = dm.widthPixels, h = dm.heightPixels;
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            w = firstSize(view.getWidth(), lp == null ? 0 : lp.width, view.getMaxWidth(), w);
            h = firstSize(view.getHeight(), lp == null ? 0 : lp.height, view.getMaxHeight(), h);
        }
        return new int[] {Math.max(1, w), Math.max(1, h)};
    }

    private static int firstSize(int measured, int params, int max, int fallback) {
        if (measured > 0) return measured;
        if (params > 0) return params;
        return max > 0 && max < Integer.MAX_VALUE ? max : fallback;
    }

    // Returns null when the task stops being wanted while the bytes are read.
    private Bitmap obtain(ImageLoaderConfiguration c, String uri, c_2 o, int[] size, String key, Task task) throws IOException {
        Bitmap bmp = memory().get(key);
        if (bmp != null) return bmp;
        File file = new File(c.diskCacheDir, c.fileNames.generate(uri));
        boolean onDisk = file.isFile();
        InputStream in = onDisk ? new FileInputStream(file) : c.downloader.getStream(uri, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int total = in.available(), lastPercent = -1;
            byte[] buf = new byte[32 * 1024];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                if (task != null) {
                    if (!task.wanted()) return null;
                    int percent = total > 0 ? (int) (100L * out.size() / total) : -1;
                    if (percent != lastPercent) task.progress(out.size(), total);
                    lastPercent = percent;
                }
            }
        } finally {
            in.close();
        }
        byte[] data = out.toByteArray();
        if (!onDisk && o.cacheOnDisk) saveToDisk(file, data);
        bmp = decode(data, o, size);
        if (bmp == null) throw new Undecodable(uri);
        if (o.cacheInMemory) memory().put(key, bmp);
        return bmp;
    }

    private static void saveToDisk(File file, byte[] data) {
        File tmp = new File(file.getPath() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(tmp)) {
                fos.write(data);
            }
            if (!tmp.renameTo(file)) tmp.delete();
        } catch (IOException e) {
            Log.w("ImageLoader", "Disk cache write failed: " + file, e);
            tmp.delete();
        }
    }

    private static Bitmap decode(byte[] data, c_2 o, int[] size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        int rotation = o.considerExif ? exifRotation(data) : 0;
        boolean turned = rotation == 90 || rotation == 270;
        int w = turned ? bounds.outHeight : bounds.outWidth, h = turned ? bounds.outWidth : bounds.outHeight;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = o.config;
        opts.inSampleSize = 1;
        if (o.scaleType != com.a.a.b.a.d_2.NONE) {
            while (w / (opts.inSampleSize * 2) >= size[0] && h / (opts.inSampleSize * 2) >= size[1]) opts.inSampleSize *= 2;
        }
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bmp == null) return null;
        Matrix m = new Matrix();
        if (o.scaleType == com.a.a.b.a.d_2.EXACTLY) {
            float bw = turned ? bmp.getHeight() : bmp.getWidth(), bh = turned ? bmp.getWidth() : bmp.getHeight();
            float f = Math.min(size[0] / bw, size[1] / bh);
            if (f < 1f) m.setScale(f, f);
        }
        if (rotation != 0) m.postRotate(rotation);
        if (!m.isIdentity()) {
            Bitmap t = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
            if (t != bmp) bmp.recycle();
            bmp = t;
        }
        return bmp;
    }

    private static int exifRotation(byte[] data) {
        try {
            switch (new ExifInterface(new ByteArrayInputStream(data)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (Throwable t) {
            return 0;
        }
    }

    private final class Task implements Runnable {
        final ImageLoaderConfiguration c;
        final String uri, key;
        final ImageView view;
        final Object token;
        final c_2 o;
        final com.a.a.b.f.a_2 l;
        final com.a.a.b.f.b_2 p;
        final int[] size;
        final int gen = generation;
        final Handler main = new Handler(Looper.getMainLooper());

        Task(ImageLoaderConfiguration c, String uri, ImageView view, Object token, c_2 o, com.a.a.b.f.a_2 l,
                com.a.a.b.f.b_2 p, int[] size, String key) {
            this.c = c; this.uri = uri; this.view = view; this.token = token; this.o = o; this.l = l; this.p = p;
            this.size = size; this.key = key;
        }

        boolean wanted() { return gen == generation && (view == null || viewTokens.get(view) == token); }

        void progress(final int current, final int total) {
            if (p != null) main.post(() -> { if (wanted()) p.onProgressUpdate(uri, view, current, total); });
        }

        public void run() {
            Bitmap bmp = null;
            b_2 fail = null;
            try {
                waitWhilePaused();
                if (wanted()) bmp = obtain(c, uri, o, size, key, this);
                if (bmp != null && o.processor != null) bmp = o.processor.process(bmp);
            } catch (Undecodable e) {
                fail = new b_2(b_2.FT.DECODING_ERROR, e);
            } catch (IOException e) {
                fail = new b_2(b_2.FT.IO_ERROR, e);
            } catch (OutOfMemoryError e) {
                fail = new b_2(b_2.FT.OUT_OF_MEMORY, e);
            } catch (InterruptedException e) {
                return;
            } catch (Throwable e) {
                fail = new b_2(b_2.FT.UNKNOWN, e);
            }
            if (gen != generation) return;
            final Bitmap result = bmp;
            final b_2 failure = fail;
            main.post(() -> {
                if (gen != generation) return;
                if (!wanted() || (result == null && failure == null)) {
                    l.onLoadingCancelled(uri, view);
                    return;
                }
                if (view != null) viewTokens.remove(view, token);
                if (failure != null) {
                    if (view != null && o.onFailRes != 0) view.setImageDrawable(c_2.drawable(view.getResources(), o.onFailRes));
                    l.onLoadingFailed(uri, view, failure);
                } else {
                    if (view != null) {
                        if (o.displayer != null) o.displayer.display(result, view);
                        else view.setImageBitmap(result);
                    }
                    l.onLoadingComplete(uri, view, result);
                }
            });
        }
    }
}
