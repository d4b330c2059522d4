/*
 * Stand-in for the ad library's byte writer: varint tags and raw bytes into a fixed buffer.
 */
package com.google.android.gms.b;

import java.io.IOException;

public final class p {
    private final byte[] buffer;
    private int position;

    public p(byte[] buffer) {
        this.buffer = buffer;
    }

    /** Thrown when the buffer has no room left. */
    public static class a_2 extends IOException {
        a_2(int position, int limit) {
            super("Out of space: position " + position + ", limit " + limit);
        }
    }

    /** The number of bytes that e(value) writes. */
    public static int f(int value) {
        int size = 1;
        while ((value & ~0x7F) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    /** Writes value as a varint. */
    public void e(int value) throws a_2 {
        while ((value & ~0x7F) != 0) {
            put((byte) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        put((byte) value);
    }

    /** Writes the bytes as they are. */
    public void d(byte[] bytes) throws a_2 {
        for (byte b : bytes) {
            put(b);
        }
    }

    public int position() {
        return position;
    }

    private void put(byte b) throws a_2 {
        if (position == buffer.length) {
            throw new a_2(position, buffer.length);
        }
        buffer[position++] = b;
    }
}
