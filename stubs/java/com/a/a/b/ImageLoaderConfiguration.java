// Stand-in for Universal-Image-Loader's ImageLoaderConfiguration and its Builder.
package com.a.a.b;

import android.content.Context;
import com.a.a.a.a.b.Md5FileNameGenerator;
import com.a.a.b.a.QueueProcessingType;
import com.a.a.b.d.BaseImageDownloader;
import java.io.File;

public final class ImageLoaderConfiguration {
    final Context context;
    int threadPoolSize = 3, threadPriority = Thread.NORM_PRIORITY - 2;
    boolean denyMultipleSizes;
    Md5FileNameGenerator fileNames = new Md5FileNameGenerator();
    QueueProcessingType order = QueueProcessingType.FIFO;
    BaseImageDownloader downloader;
    final File diskCacheDir;

    private ImageLoaderConfiguration(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        diskCacheDir = new File(context.getCacheDir(), "uil-images");
    }

    public static class Builder {
        private final ImageLoaderConfiguration c;

        public Builder(Context context) { c = new ImageLoaderConfiguration(context); }

        public Builder threadPoolSize(int size) { c.threadPoolSize = Math.max(1, size); return this; }

        public Builder threadPriority(int priority) {
            c.threadPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
            return this;
        }

        public Builder denyCacheImageMultipleSizesInMemory() { c.denyMultipleSizes = true; return this; }

        public Builder diskCacheFileNameGenerator(Md5FileNameGenerator generator) { c.fileNames = generator; return this; }

        public Builder tasksProcessingOrder(QueueProcessingType type) { c.order = type; return this; }

        public Builder imageDownloader(BaseImageDownloader downloader) { c.downloader = downloader; return this; }

        public ImageLoaderConfiguration build() {
            if (c.downloader == null) c.downloader = new BaseImageDownloader(c.context);
            return c;
        }
    }
}
