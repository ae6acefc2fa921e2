// Stand-in for Android-Bootstrap's BootstrapText (obfuscated name d_2) and its Builder (a_2): text mixed with icon glyphs.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.text.SpannableString;

public class d_2 extends SpannableString {
    private d_2(CharSequence text) { super(text); }

    public static class a_2 {
        private final StringBuilder text = new StringBuilder();

        public a_2(Context context) { }

        public a_2 a(CharSequence plain) { text.append(plain); return this; }

        public a_2 b(CharSequence iconCode) { text.append(BootstrapInitializer.glyph(iconCode)); return this; }

        public d_2 a() { return new d_2(text.toString()); }
    }
}
