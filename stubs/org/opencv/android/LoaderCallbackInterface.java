/*
 * Stand-in for OpenCV's Android glue (org.opencv.android): the loader's status codes.
 */
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
