// Stand-in for Android-Bootstrap's DefaultBootstrapBrand (obfuscated name b_2): the colour theme of a Bootstrap view.
package com.beardedhen.androidbootstrap.a.b;

public enum b_2 {
    REGULAR(0xFF8A8A8A);

    public final int color;

    b_2(int color) { this.color = color; }
}
