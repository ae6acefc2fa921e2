// Stand-in for Universal-Image-Loader's ImageScaleType (obfuscated name d_2): how a decoded image is sized to its target.
package com.a.a.b.a;

public enum d_2 { NONE, IN_SAMPLE_POWER_OF_2, EXACTLY }
