/*
 * Stand-in for the ad library's message types; a_2 holds the fields that u fills.
 */
package com.google.android.gms.b;

public class f {
    public static final class a_2 {
        public byte[] O;
        public Integer P;
        public Boolean Q;
    }
}
