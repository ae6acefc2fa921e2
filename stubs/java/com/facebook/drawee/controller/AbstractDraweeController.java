// Stand-in for Fresco's AbstractDraweeController: fetches and decodes the image at its URI on a background pool.
package com.facebook.drawee.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Each load fetches and decodes the full image afresh, with no memory or disk cache and no
 * resizing, unlike Fresco's image pipeline.
 */
public class AbstractDraweeController {
    private final String uri;
    private final Executor executor;

    public AbstractDraweeController(String uri, Executor executor) {
        this.uri = uri;
        this.executor = executor;
    }

    public void load(Context context, final Consumer<Bitmap> onMainThread) {
        if (uri == null || uri.isEmpty()) return;
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Bitmap bmp = null;
            try (InputStream in = open(app)) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (Exception | OutOfMemoryError e) {
                Log.w("Fresco", "Image load failed: " + uri, e);
            }
            final Bitmap result = bmp;
            // A failed load only logs, so the view stays blank and no callback runs.
            if (result != null) main.post(() -> onMainThread.accept(result));
        });
    }

    private InputStream open(Context context) throws IOException {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(20000);
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + c.getResponseCode() + ": " + uri);
            return c.getInputStream();
        }
        if (uri.startsWith("/")) return new FileInputStream(uri);
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
        if (in == null) throw new IOException("No stream for " + uri);
        return in;
    }
}
