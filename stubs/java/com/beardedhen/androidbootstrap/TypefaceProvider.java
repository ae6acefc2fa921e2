// Stand-in for Android-Bootstrap's TypefaceProvider: registerDefaultIconSets() registers the FontAwesome icon codes,
// drawn here as Unicode glyphs since the icon font is not bundled.
package com.beardedhen.androidbootstrap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TypefaceProvider {
    private static final Map<String, String> ICONS = new ConcurrentHashMap<>();

    public static void registerDefaultIconSets() {
        String[] pairs = {"fa_heart", "\u2665", "fa_heart_o", "\u2661", "fa_th_large", "\u25A6", "fa_square", "\u25A0",
                "fa_bars", "\u2630", "fa_star", "\u2605", "fa_star_o", "\u2606", "fa_check", "\u2713", "fa_times", "\u2715",
                "fa_plus", "+", "fa_user", "\u263A", "fa_comment", "\u2709", "fa_share", "\u27A6", "fa_search", "\u2315"};
        for (int i = 0; i < pairs.length; i += 2) ICONS.put(pairs[i], pairs[i + 1]);
    }

    /**
     * An unknown code, or any code looked up before registration, comes back as its own text with
     * dashes turned into underscores, where the library draws the icon.
     */
    static String glyph(CharSequence code) {
        String c = String.valueOf(code).replace('-', '_');
        String g = ICONS.get(c);
        return g != null ? g : c;
    }

    static String expand(String text) {
        StringBuilder out = new StringBuilder();
        int at = 0;
        for (int open; (open = text.indexOf('{', at)) >= 0 && text.indexOf('}', open) > open; ) {
            int close = text.indexOf('}', open);
            out.append(text, at, open).append(glyph(text.substring(open + 1, close).trim()));
            at = close + 1;
        }
        return out.append(text.substring(at)).toString();
    }
}
