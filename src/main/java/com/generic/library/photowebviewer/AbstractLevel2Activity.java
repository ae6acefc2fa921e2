package com.generic.library.photowebviewer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

/**
 * Base of the second-level screens (settings, gallery grid/list, full-screen image, web view).
 * Holds the image-loading settings kept in the "SETTINGS" preferences and pauses the image loader
 * while the screen's list scrolls or flings, as those settings say.
 */
public abstract class AbstractLevel2Activity extends AbstractLevel1Activity {

    /**
     * Static, so every second-level screen shares the current settings. Each onCreate reloads them
     * from "SETTINGS".
     */
    public static boolean pauseOnScroll = false;
    public static boolean pauseOnFling = true;
    /**
     * Selected image-quality (compression level) spinner position.
     */
    public static int R_SPINNER_POSITION_INT;

    public RecyclerView recyclerView;
    // The list that already carries the pause listener, so it is added only once per list.
    private RecyclerView scroll_listener_owner = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
        pauseOnScroll = settings.getBoolean("pauseOnScroll", false);
        pauseOnFling = settings.getBoolean("pauseOnFling", true);
        // With no stored value, the current static value is kept (0 on first start).
        R_SPINNER_POSITION_INT = settings.getInt("R_SPINNER_POSITION_INT", R_SPINNER_POSITION_INT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done on every resume because recyclerView is public and may be set or replaced after
        // onCreate.
        applyScrollListener();
    }

    /**
     * Puts a scroll listener on recyclerView that pauses the image loader while the list is
     * dragged (pauseOnScroll) or flung (pauseOnFling) and resumes it when the list stops. The
     * flags are read on every scroll event, so a changed setting applies at once. Without a list
     * it does nothing.
     */
    public void applyScrollListener() {
        // The owner check stops repeated resumes from stacking listeners on one list, while a new
        // list gets its own.
        if (recyclerView == null || recyclerView == scroll_listener_owner) {
            return;
        }
        scroll_listener_owner = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView list, int newState) {
                boolean pause;
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        pause = pauseOnScroll;
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING: // after a fling
                        pause = pauseOnFling;
                        break;
                    // Idle always resumes, so a pause never outlasts the scroll.
                    default: // idle
                        pause = false;
                }
                try {
                    if (pause) {
                        imageLoader.pause();
                    } else {
                        imageLoader.resume();
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
