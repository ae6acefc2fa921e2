/*
 * Image view whose measured height follows its drawable's aspect ratio at the given width, with an
 * optional height cap.
 */
package com.generic.library.Widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class DynamicImageView extends SimpleDraweeView {
    /**
     * Zero or a negative value means no cap.
     */
    int max_height_allowed_for_auto_scalling = 0;

    public DynamicImageView(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    public void SetMaxHeightAllowedForAutoScalling(int max_height){
        max_height_allowed_for_auto_scalling = max_height;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        // A drawable without an intrinsic size (width or height 0 or -1) is measured as usual.
        if(d!=null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0){
            // height follows the drawable's aspect ratio, rounded up
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The width spec's size is used whatever its mode. For width 300 and a 400x250
            // drawable, 187.5 rounds up to 188; with a cap of 150, 150 is used.
            int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
            setMeasuredDimension(width, (max_height_allowed_for_auto_scalling > 0 && height > max_height_allowed_for_auto_scalling)?max_height_allowed_for_auto_scalling:height);
        }
        else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
