// Stand-in for Fresco's entry point: initialize() sets up the background decode pool that PipelineDraweeControllerBuilder's
// controllers load on.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Fresco {
    private static ExecutorService pool;

    public static void initialize(Context context) { pool(); }

    /**
     * Works without initialize(), unlike Fresco, which needs it first.
     */
    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() { return new PipelineDraweeControllerBuilder(); }

    static synchronized ExecutorService pool() {
        if (pool == null) {
            pool = Executors.newFixedThreadPool(2, r -> {
                Thread t = new Thread(r, "fresco-decode");
                t.setDaemon(true);
                return t;
            });
        }
        return pool;
    }
}
