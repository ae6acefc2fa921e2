// Stand-in for Android-Bootstrap's DefaultBootstrapBrand: the colour theme of a Bootstrap view.
package com.beardedhen.androidbootstrap.api.defaults;

public enum DefaultBootstrapBrand {
    REGULAR(0xFF8A8A8A);

    public final int color;

    DefaultBootstrapBrand(int color) { this.color = color; }
}
