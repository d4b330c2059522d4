package com.gallelix.ocrlibrary.pdf;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.List;

// SKELETON: to be written.
public class CreatePdfTask extends AsyncTask<Void, Void, Boolean> {
    public CreatePdfTask(Context context, File image, File outputBase, List<String> languages, PdfCallback callback) {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return false;
    }
}
