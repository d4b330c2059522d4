/*
 * Stand-in for the ad library's advertising id client; a_3 holds an id and its tracking limit.
 */
package com.google.android.gms.ads.c;

public class a_2 {
    public static final class a_3 {
        private final String id;
        private final boolean limitTracking;

        public a_3(String id, boolean limitTracking) {
            this.id = id;
            this.limitTracking = limitTracking;
        }

        public String a() {
            return id;
        }

        public boolean b() {
            return limitTracking;
        }
    }
}
