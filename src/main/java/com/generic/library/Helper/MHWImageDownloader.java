package com.generic.library.Helper;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The image loader's downloader. Gallery entries are storage paths starting with "/": a file on
 * this device is read directly, any other such path is fetched from the public storage URL that
 * BuyableUtil.DropboxToAzureLink makes of it. All other URIs are opened the usual way.
 */
public class MHWImageDownloader extends BaseImageDownloader {

    public MHWImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String uri, Object extra) throws IOException {
        // A file on this device with the same path is used before the remote copy.
        if (uri.startsWith("/")) {
            File local = new File(uri);
            if (local.isFile()) {
                return new FileInputStream(local);
            }
            // The storage path becomes a URL and is loaded like any network image, with the same
            // extra.
            return getStreamFromNetwork(BuyableUtil.DropboxToAzureLink(uri), extra);
        }
        return super.getStreamFromOtherSource(uri, extra);
    }
}
