// Stand-in for Android-Bootstrap's BootstrapText and its Builder: text mixed with icon glyphs.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.text.SpannableString;

public class BootstrapText extends SpannableString {
    private BootstrapText(CharSequence text) { super(text); }

    public static class Builder {
        private final StringBuilder text = new StringBuilder();

        public Builder(Context context) { }

        public Builder addText(CharSequence plain) { text.append(plain); return this; }

        /**
         * Appends plain glyph text instead of the library's icon-font span.
         */
        public Builder addFontAwesomeIcon(CharSequence iconCode) { text.append(TypefaceProvider.glyph(iconCode)); return this; }

        public BootstrapText build() { return new BootstrapText(text.toString()); }
    }
}
