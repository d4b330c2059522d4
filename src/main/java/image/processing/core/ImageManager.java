package image.processing.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

// SKELETON: to be written.
public class ImageManager {
    public ImageManager(Activity activity) {
    }

    public void processUri(Uri uri) {
    }

    public void processFile(File file, boolean deleteOriginal) {
    }

    public Bitmap getBitmap() {
        return null;
    }

    public File getImageFile() {
        return null;
    }

    public void clearImage() {
    }

    public boolean saveBitmap(Bitmap bitmap, File file) {
        return false;
    }
}
