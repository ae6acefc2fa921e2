// Stand-in for Play services' Task (obfuscated name h): an already finished task holding a result or a failure.
package com.google.android.gms.d;

public class h<T> {
    private final T result;
    private final Exception failure;

    public h(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public boolean b() { return failure == null; }

    public <X extends Throwable> T a(Class<X> type) throws X {
        if (failure == null) return result;
        if (type.isInstance(failure)) throw type.cast(failure);
        throw new IllegalStateException(failure);
    }
}
