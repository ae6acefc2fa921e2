// Stand-in for Universal-Image-Loader's BitmapProcessor (obfuscated name a_2).
package com.a.a.b.g;

import android.graphics.Bitmap;

public interface a_2 {
    Bitmap process(Bitmap bitmap);
}
