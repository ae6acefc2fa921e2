/*
 * Draws each tile into a new bitmap of the requested size: the key's hash picks the background
 * from a fixed colour table, then one shared white, centred Paint draws the letter, with the text
 * size reset from the tile on every call.
 */
package com.generic.library.Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Makes avatar tiles for users without a picture: a square in a colour picked from a key, with the
 * upper-case first letter of the name in the middle ("?" when the name has no letter or digit).
 */
public class LetterTileProvider {

    private static final int[] TILE_COLORS = {
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6,
            0xff4fc3f7, 0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65,
            0xffd4e157, 0xffffd54f, 0xffffb74d, 0xffa1887f, 0xff90a4ae
    };

    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();

    public LetterTileProvider(Context context) {
        paint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        paint.setColor(0xffffffff);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
    }

    public Bitmap getLetterTile(String displayName, String key, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int hash = key == null ? 0 : key.hashCode();
        // Masking the sign bit keeps the index non-negative: a hash of -5 becomes 2147483643, and
        // 2147483643 % 17 = 4. A null key always uses the first colour.
        canvas.drawColor(TILE_COLORS[(hash & 0x7fffffff) % TILE_COLORS.length]);

        String letter = "?";
        if (displayName != null) {
            String name = displayName.trim();
            // codePointAt reads a whole surrogate pair, so a letter outside the basic plane stays
            // intact.
            if (!name.isEmpty() && Character.isLetterOrDigit(name.codePointAt(0))) {
                letter = new String(Character.toChars(name.codePointAt(0))).toUpperCase();
            }
        }
        paint.setTextSize(Math.min(width, height) * 0.6f);
        paint.getTextBounds(letter, 0, letter.length(), bounds);
        // Text is drawn from its baseline, so the glyph's middle is moved to mid-height: bounds
        // top -30 and bottom 0 on a 100 px tile give y = 50 + 15 = 65.
        canvas.drawText(letter, width / 2f, height / 2f - (bounds.top + bounds.bottom) / 2f, paint);
        return bitmap;
    }
}
