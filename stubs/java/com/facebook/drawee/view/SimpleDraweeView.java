// Stand-in for Fresco's SimpleDraweeView: an ImageView that shows the image its controller loads.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import com.facebook.drawee.controller.AbstractDraweeController;

public class SimpleDraweeView extends ImageView {
    private AbstractDraweeController controller;

    public SimpleDraweeView(Context context) { super(context); }

    public SimpleDraweeView(Context context, AttributeSet attrs) { super(context, attrs); }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setController(final AbstractDraweeController c) {
        controller = c;
        // Nothing shows until the bitmap arrives; Fresco can show a placeholder image meanwhile.
        setImageDrawable(null);
        if (c != null) c.load(getContext(), bmp -> { if (controller == c) setImageBitmap(bmp); });
    }
}
