/*
 * Stand-in for OpenCV's Android glue (org.opencv.android): loads the native library of
 * org.openpnp:opencv, the real OpenCV, for this machine.
 */
package org.opencv.android;

public class OpenCVLoader {
    /** Loads OpenCV's native library; false when it cannot be loaded. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
