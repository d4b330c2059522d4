/*
 * Stand-in for the ad library's collection state read by u.
 */
package com.google.android.gms.b;

public class am {
    private final boolean stored;
    private final Object handle;
    private final int version;

    public am(boolean stored, Object handle, int version) {
        this.stored = stored;
        this.handle = handle;
        this.version = version;
    }

    public boolean g() {
        return stored;
    }

    public Object b() {
        return handle;
    }

    public int p() {
        return version;
    }
}
