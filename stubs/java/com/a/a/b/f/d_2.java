// Stand-in for Universal-Image-Loader's SimpleImageLoadingListener (obfuscated name d_2): a listener with empty callbacks.
package com.a.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

public class d_2 implements a_2 {
    public void onLoadingStarted(String imageUri, View view) { }

    public void onLoadingFailed(String imageUri, View view, com.a.a.b.a.b_2 failReason) { }

    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { }

    public void onLoadingCancelled(String imageUri, View view) { }
}
