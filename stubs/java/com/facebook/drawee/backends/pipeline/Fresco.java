// Stand-in for Fresco's entry point: initialize() sets up the background decode pool; CB stands in for the (unnamed in code)
// PipelineDraweeControllerBuilder.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import com.facebook.drawee.controller.AbstractDraweeController;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Fresco {
    private static ExecutorService pool;

    public static void initialize(Context context) { pool(); }

    public static CB newDraweeControllerBuilder() { return new CB(); }

    private static synchronized ExecutorService pool() {
        if (pool == null) {
            pool = Executors.newFixedThreadPool(2, r -> {
                Thread t = new Thread(r, "fresco-decode");
                t.setDaemon(true);
                return t;
            });
        }
        return pool;
    }

    public static class CB {
        private String uri;

        public CB setUri(String uri) { this.uri = uri; return this; }

        // Animated images are shown by their first frame, so auto-play has nothing to start.
        public CB setAutoPlayAnimations(boolean autoPlay) { return this; }

        public AbstractDraweeController build() { return new AbstractDraweeController(uri, pool()); }
    }
}
