package com.gallelix.ocrlibrary.pdf;

import android.content.Context;
import android.os.AsyncTask;

import com.gallelix.ocrlibrary.OcrHelper;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.File;
import java.util.List;

/**
 * Writes a searchable PDF of an image: the image with its recognized text as a text layer, made
 * by Tesseract with the OCR settings.
 */
public class CreatePdfTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private File image;
    private File outputBase;
    private List<String> languages;
    private PdfCallback callback;

    /**
     * The PDF is written to outputBase + ".pdf".
     */
    public CreatePdfTask(Context context, File image, File outputBase, List<String> languages, PdfCallback callback) {
        this.context = context;
        this.image = image;
        this.outputBase = outputBase;
        this.languages = languages;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Null when a language is not installed.
        TessBaseAPI tessApi = OcrHelper.createTessApi(context, languages, null);
        if (tessApi == null) {
            return false;
        }

        boolean written = tessApi.createPdf(image.getPath(), outputBase.getPath());
        tessApi.end();
        return written;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.onComplete(success);
    }
}
