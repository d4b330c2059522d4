/*
 * Pairs an int tag with a byte array, reports a size and writes both to a p output. Equality and
 * hashing use the tag and the array contents, not the array's identity.
 */
package com.google.android.gms.b;

import java.util.Arrays;

final class z {
    final int a;
    final byte[] b;

    z(int tag, byte[] bytes) {
        this.a = tag;
        this.b = bytes;
    }

    int a() {
        return p.f(this.a) + 0 + this.b.length;
    }

    void a(p output) throws p.a_2 {
        output.e(this.a);
        output.d(this.b);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof z)) {
            return false;
        }
        z other = (z) obj;
        return this.a == other.a && Arrays.equals(this.b, other.b);
    }

    @Override
    public int hashCode() {
        // For example, tag 1 gives (1 + 527) * 31 = 16368, plus the array's content hash.
        return ((this.a + 527) * 31) + Arrays.hashCode(this.b);
    }
}
