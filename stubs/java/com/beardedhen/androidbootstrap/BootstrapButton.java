// Stand-in for Android-Bootstrap's BootstrapButton: a Button with a brand colour, filled or outlined, square or rounded.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;

public class BootstrapButton extends Button {
    private DefaultBootstrapBrand brand = DefaultBootstrapBrand.REGULAR;
    private boolean outline, rounded;

    public BootstrapButton(Context context) { this(context, null); }

    public BootstrapButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(false);
        // Only the bootstrapText, showOutline and roundedCorners attributes are read; others, such
        // as bootstrapBrand, keep their defaults, unlike the library.
        int i = AwesomeTextView.attr(attrs, "bootstrapText");
        if (i >= 0) setText(TypefaceProvider.expand(attrs.getAttributeValue(i)));
        i = AwesomeTextView.attr(attrs, "showOutline");
        outline = i >= 0 && attrs.getAttributeBooleanValue(i, false);
        i = AwesomeTextView.attr(attrs, "roundedCorners");
        rounded = i >= 0 && attrs.getAttributeBooleanValue(i, false);
        restyle();
    }

    public void setBootstrapText(BootstrapText text) { setText(text); }

    public void setBootstrapBrand(DefaultBootstrapBrand brand) { this.brand = brand; restyle(); }

    public void setShowOutline(boolean showOutline) { outline = showOutline; restyle(); }

    public boolean isShowOutline() { return outline; }

    public void setRounded(boolean rounded) { this.rounded = rounded; restyle(); }

    public void setBootstrapSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * size);
        int pad = (int) (8 * size * getResources().getDisplayMetrics().density);
        setPadding(2 * pad, pad, 2 * pad, pad);
    }

    private void restyle() {
        float dp = getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius((rounded ? 16 : 4) * dp);
        bg.setStroke(Math.max(1, (int) dp), brand.color);
        bg.setColor(outline ? Color.TRANSPARENT : brand.color);
        setBackground(bg);
        setTextColor(outline ? brand.color : Color.WHITE);
    }
}
