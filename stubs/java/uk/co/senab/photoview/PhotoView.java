// Stand-in for PhotoView's PhotoView: an ImageView whose taps on the picture go to an OnPhotoTapListener (d_2.d_3) via its attacher.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final d_2 attacher;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new d_2(this);
    }

    public void setOnPhotoTapListener(d_2.d_3 listener) { attacher.listener = listener; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean tapped = attacher.onTouch(event);
        return super.onTouchEvent(event) || tapped;
    }
}
