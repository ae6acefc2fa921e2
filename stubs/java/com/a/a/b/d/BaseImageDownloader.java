// Stand-in for Universal-Image-Loader's BaseImageDownloader: opens image streams for http(s), file, content, assets and drawable URIs.
package com.a.a.b.d;

import android.content.Context;
import android.net.Uri;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseImageDownloader {
    protected final Context context;

    public BaseImageDownloader(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public InputStream getStream(String uri, Object extra) throws IOException {
        if (uri.startsWith("http://") || uri.startsWith("https://")) return getStreamFromNetwork(uri, extra);
        if (uri.startsWith("file://")) return new FileInputStream(uri.substring(7));
        if (uri.startsWith("content://")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
            if (in == null) throw new FileNotFoundException(uri);
            return in;
        }
        if (uri.startsWith("assets://")) return context.getAssets().open(uri.substring(9));
        if (uri.startsWith("drawable://")) return context.getResources().openRawResource(Integer.parseInt(uri.substring(11)));
        return getStreamFromOtherSource(uri, extra);
    }

    protected InputStream getStreamFromNetwork(String uri, Object extra) throws IOException {
        String url = Uri.encode(uri, "@#&=*+-_.,:!?()/~'%");
        HttpURLConnection conn = connect(url);
        for (int redirects = 0; conn.getResponseCode() / 100 == 3 && redirects < 5; redirects++) {
            String location = conn.getHeaderField("Location");
            conn.disconnect();
            url = new URL(new URL(url), location).toString();
            conn = connect(url);
        }
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("Image request failed with response code " + code + ": " + uri);
        }
        final int length = conn.getContentLength();
        return new BufferedInputStream(conn.getInputStream(), 32 * 1024) {
            @Override
            public int available() { return Math.max(length, 0); }
        };
    }

    protected InputStream getStreamFromOtherSource(String uri, Object extra) throws IOException {
        throw new UnsupportedOperationException("Unsupported image URI: " + uri);
    }

    private static HttpURLConnection connect(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(20000);
        conn.setInstanceFollowRedirects(false);
        return conn;
    }
}
