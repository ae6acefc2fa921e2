// Stand-in for Android-Bootstrap's BootstrapLabel: a small rounded, coloured text badge.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

public class BootstrapLabel extends AwesomeTextView {
    public BootstrapLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        // The colour is always REGULAR because the bootstrapBrand and bootstrapHeading attributes
        // are ignored, unlike the library.
        bg.setColor(com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand.REGULAR.color);
        bg.setCornerRadius(4 * dp);
        setBackground(bg);
        setTextColor(Color.WHITE);
        setPadding((int) (6 * dp), (int) (2 * dp), (int) (6 * dp), (int) (2 * dp));
    }
}
