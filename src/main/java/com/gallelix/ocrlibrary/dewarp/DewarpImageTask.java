package com.gallelix.ocrlibrary.dewarp;

import android.content.Context;
import android.os.AsyncTask;

import image.processing.core.ImageManager;

import java.io.File;

// SKELETON: to be written.
public class DewarpImageTask extends AsyncTask<Void, Void, Boolean> {
    public DewarpImageTask(Context context, File imageFile, ImageManager imageManager, DewarpCallback callback) {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return false;
    }
}
