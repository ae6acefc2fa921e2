// Stand-in for Universal-Image-Loader's ImageLoadingProgressListener (obfuscated name b_2).
package com.a.a.b.f;

import android.view.View;

public interface b_2 {
    void onProgressUpdate(String imageUri, View view, int current, int total);
}
