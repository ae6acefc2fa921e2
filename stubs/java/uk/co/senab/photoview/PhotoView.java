// Stand-in for PhotoView's PhotoView: an ImageView whose taps on the picture go to a PhotoViewAttacher.OnPhotoTapListener via its attacher.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final PhotoViewAttacher attacher;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) { attacher.listener = listener; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps only; no zoom or pan.
        boolean tapped = attacher.onTouch(event);
        return super.onTouchEvent(event) || tapped;
    }
}
