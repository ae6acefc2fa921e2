// Stand-in for Universal-Image-Loader's FailReason (obfuscated name b_2; FT is its FailType enum).
package com.a.a.b.a;

public class b_2 {
    public enum FT { IO_ERROR, DECODING_ERROR, NETWORK_DENIED, OUT_OF_MEMORY, UNKNOWN }

    private final FT type;
    private final Throwable cause;

    public b_2(FT type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public FT a() { return type; }

    public Throwable b() { return cause; }
}
