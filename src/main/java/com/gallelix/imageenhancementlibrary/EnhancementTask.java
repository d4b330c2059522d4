/*
 * Turns a photo into a black-and-white, document-like image with OpenCV, either directly through
 * the static applyEnhancement or off the UI thread as an AsyncTask. The task keeps the source
 * bitmap and listener from its constructor. It takes the three tuning values as execute arguments,
 * stores the output in a field, and hands it to the listener in onPostExecute on the UI thread.
 * Each instance runs once, so result stays null unless doInBackground reached applyEnhancement.
 */
package com.gallelix.imageenhancementlibrary;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class EnhancementTask extends AsyncTask<Integer, Integer, Boolean> {

    private Bitmap source;
    private Bitmap result;
    private EnhancementListener listener;


    public EnhancementTask(Bitmap source, EnhancementListener listener) {
        this.source = source;
        this.listener = listener;
    }

    /**
     * Runs the whole pipeline in order: bitmap to Mat, grayscale, 3x3 Gaussian blur, adaptive
     * threshold, and back to a new bitmap. A null source yields null, which callers treat as
     * failure.
     */
    public static Bitmap applyEnhancement(Bitmap source, int blockSize, int constant, int inverseColor) {
        if (source == null)
            return null;
        Mat inputMat = new Mat();
        Utils.bitmapToMat(source, inputMat);
        Imgproc.cvtColor(inputMat, inputMat, Imgproc.COLOR_BGR2GRAY);
        Imgproc.GaussianBlur(inputMat, inputMat, new Size(3.0, 3.0), 0);
        // Each pixel becomes 255 or 0, depending on whether it exceeds the mean of its
        // blockSize-by-blockSize neighbourhood minus constant; inverseColor 1 swaps black and
        // white, and any other value keeps normal output. OpenCV requires blockSize to be odd and
        // greater than 1.
        Imgproc.adaptiveThreshold(inputMat, inputMat, 255.0, Imgproc.ADAPTIVE_THRESH_MEAN_C,
                inverseColor == 1 ? Imgproc.THRESH_BINARY_INV : Imgproc.THRESH_BINARY,
                blockSize, constant);
        // The output bitmap takes the source's size and config, so matToBitmap converts the
        // single-channel Mat into the source's pixel format.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        Utils.matToBitmap(inputMat, result);
        inputMat.release();
        return result;
    }

    @Override
    protected Boolean doInBackground(Integer... input) {
        if (source == null)
            return false;
        // Arguments must be exactly blockSize, constant and inverseColor, in that order, as
        // processImage passes them.
        if (null == input || input.length != 3)
            return false;
        result = applyEnhancement(source, input[0], input[1], input[2]);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // On a false outcome the listener still gets called, with a null result.
        listener.onEnhanced(success, result);
    }
}
