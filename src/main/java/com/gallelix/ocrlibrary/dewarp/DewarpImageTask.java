package com.gallelix.ocrlibrary.dewarp;

import android.content.Context;
import android.os.AsyncTask;

import image.processing.core.ImageManager;

import org.bytedeco.javacpp.Pointer;
import org.bytedeco.leptonica.L_DEWARPA;
import org.bytedeco.leptonica.PIX;

import java.io.File;

import static org.bytedeco.leptonica.global.leptonica.dewarpSinglePage;
import static org.bytedeco.leptonica.global.leptonica.dewarpaDestroy;
import static org.bytedeco.leptonica.global.leptonica.dewarpaModelStatus;
import static org.bytedeco.leptonica.global.leptonica.pixDestroy;
import static org.bytedeco.leptonica.global.leptonica.pixGetInputFormat;
import static org.bytedeco.leptonica.global.leptonica.pixRead;
import static org.bytedeco.leptonica.global.leptonica.pixWrite;

/**
 * Straightens the curved text lines of a photographed page in the image file with Leptonica's
 * single page de-warping, and writes the result back to the file.
 */
public class DewarpImageTask extends AsyncTask<Void, Void, Boolean> {
    private File imageFile;
    private DewarpCallback callback;

    /**
     * The image manager is not needed: the image file is read and written directly.
     */
    public DewarpImageTask(Context context, File imageFile, ImageManager imageManager, DewarpCallback callback) {
        this.imageFile = imageFile;
        this.callback = callback;
    }

    /**
     * False when the image cannot be read or the de-warped image cannot be written. A page with
     * too few text lines for a model stays as it was and counts as success.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        PIX pixs = pixRead(imageFile.getPath());
        if (pixs == null) {
            return false;
        }

        PIX pixd = new PIX((Pointer) null);
        L_DEWARPA dewa = new L_DEWARPA((Pointer) null);
        // Adaptive thresholding, vertical and horizontal disparity, columns not checked, no debug.
        boolean success = dewarpSinglePage(pixs, 0, 1, 1, 0, pixd, dewa, 0) == 0;
        if (success) {
            int[] verticalModel = new int[1];
            dewarpaModelStatus(dewa, 0, verticalModel, new int[1]);
            // Without a vertical model pixd is an unchanged copy.
            if (verticalModel[0] == 1) {
                // Keep the file's format.
                success = pixWrite(imageFile.getPath(), pixd, pixGetInputFormat(pixs)) == 0;
            }
        }

        pixDestroy(pixd);
        dewarpaDestroy(dewa);
        pixDestroy(pixs);
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.onComplete(success);
    }
}
