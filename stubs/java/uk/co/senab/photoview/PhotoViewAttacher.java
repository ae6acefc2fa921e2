// Stand-in for PhotoView's PhotoViewAttacher: turns taps on an ImageView into positions relative to the shown picture
// (0..1 on each axis) for its OnPhotoTapListener.
package uk.co.senab.photoview;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Handles single taps only; the real attacher also zooms and pans.
 */
public class PhotoViewAttacher {
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private final ImageView view;
    private final GestureDetector detector;
    OnPhotoTapListener listener;

    public PhotoViewAttacher(ImageView imageView) {
        view = imageView;
        detector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) { return true; }

            @Override
            public boolean onSingleTapUp(MotionEvent e) { return tap(e.getX(), e.getY()); }
        });
    }

    boolean onTouch(MotionEvent event) { return detector.onTouchEvent(event); }

    private boolean tap(float x, float y) {
        RectF r = displayRect();
        if (listener == null || r.width() <= 0 || r.height() <= 0 || !r.contains(x, y)) return false;
        listener.onPhotoTap(view, (x - r.left) / r.width(), (y - r.top) / r.height());
        return true;
    }

    private RectF displayRect() {
        Drawable d = view.getDrawable();
        RectF r;
        // Without a drawable the padded view counts as the picture; the real attacher then reports
        // no tap.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || view.getScaleType() == ImageView.ScaleType.FIT_XY) {
            r = new RectF(0, 0, view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(),
                    view.getHeight() - view.getPaddingTop() - view.getPaddingBottom());
        } else {
            r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            view.getImageMatrix().mapRect(r);
        }
        r.offset(view.getPaddingLeft(), view.getPaddingTop());
        return r;
    }
}
