/*
 * Stand-in for the ad library's string encoder.
 */
package com.google.android.gms.b;

import java.nio.charset.StandardCharsets;

public class an {
    public static byte[] a(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
