// Stand-in for Android-Bootstrap's AwesomeTextView: a TextView showing Bootstrap text and FontAwesome icons (as glyphs).
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AwesomeTextView extends TextView {
    public AwesomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int i = attr(attrs, "bootstrapText");
        if (i >= 0) setText(TypefaceProvider.expand(attrs.getAttributeValue(i)));
        i = attr(attrs, "fontAwesomeIcon");
        if (i >= 0) setFontAwesomeIcon(attrs.getAttributeValue(i));
    }

    public void setBootstrapText(BootstrapText text) { setText(text); }

    /**
     * A code with no registered glyph shows as its own text, where the library draws the icon.
     */
    public void setFontAwesomeIcon(CharSequence iconCode) { setText(TypefaceProvider.glyph(iconCode)); }

    static int attr(AttributeSet attrs, String name) {
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) if (name.equals(attrs.getAttributeName(i))) return i;
        }
        return -1;
    }
}
