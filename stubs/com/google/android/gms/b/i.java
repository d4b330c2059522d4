/*
 * Stand-in for the ad library's string helper: joins two strings.
 */
package com.google.android.gms.b;

public class i {
    public static String a(String first, String second, boolean separated) {
        return separated ? first + ":" + second : first + second;
    }
}
