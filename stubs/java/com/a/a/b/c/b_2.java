// Stand-in for Universal-Image-Loader's FadeInBitmapDisplayer (obfuscated name b_2): shows a bitmap with a fade-in.
package com.a.a.b.c;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class b_2 {
    private final int duration;

    public b_2(int durationMillis) { duration = durationMillis; }

    public void display(Bitmap bitmap, ImageView view) {
        view.setImageBitmap(bitmap);
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(duration);
        fade.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(fade);
    }
}
