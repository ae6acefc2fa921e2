package com.generic.library.Widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Image view that measures as usual, then sets its height from the measured width, either square
 * or scaled by a multiplier. The parent's height constraint is not applied to the result.
 */
public class SquareImageView extends SimpleDraweeView {
    /**
     * Zero means square. Otherwise height is width times this, truncated: width 200 with 1.5 gives
     * 300, and width 100 with 0.333 gives 33.
     */
    double height_mul = 0;
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public void SetHeightMul(double multiplier){
        height_mul =multiplier;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Make later height base on former width
        int width =  getMeasuredWidth();
        int height = width;
        if(height_mul!=0d){
            height  = (int)(width*height_mul);
        }
        setMeasuredDimension(width, height);
    }
}
