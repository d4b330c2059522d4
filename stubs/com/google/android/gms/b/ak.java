/*
 * Stand-in for the ad library's task names.
 */
package com.google.android.gms.b;

public class ak {
    public static String p() {
        return "ak.p";
    }

    public static String q() {
        return "ak.q";
    }
}
