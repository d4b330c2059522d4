/*
 * Stand-in for OpenCV's Android glue (org.opencv.android): the loader's status codes.
 */
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
