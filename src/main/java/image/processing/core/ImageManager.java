package image.processing.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.gallelix.ocrlibrary.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the picked image in the app's working image file and has the crop app crop it in place.
 */
public class ImageManager {
    private Activity activity;
    /**
     * The working image file, in the app's external files folder.
     */
    private File imageFile;

    public ImageManager(Activity activity) {
        this.activity = activity;
        this.imageFile = new File(activity.getExternalFilesDir(null), "ocr_image.jpg");
    }

    /**
     * Copies the image behind the Uri into the working file and starts the crop app on it.
     */
    public void processUri(Uri uri) {
        try {
            copy(activity.getContentResolver().openInputStream(uri));
        } catch (IOException e) {
            Log.v("ImageManager", "The image could not be copied", e);
            Toast.makeText(activity, activity.getString(R.string.mt_problem_process_image), Toast.LENGTH_SHORT).show();
            return;
        }
        startCrop();
    }

    /**
     * Copies the image file into the working file, deletes the original if asked, and starts the
     * crop app on the copy.
     */
    public void processFile(File file, boolean deleteOriginal) {
        try {
            copy(new FileInputStream(file));
        } catch (IOException e) {
            Log.v("ImageManager", "The image could not be copied", e);
            Toast.makeText(activity, activity.getString(R.string.mt_problem_process_image), Toast.LENGTH_SHORT).show();
            return;
        }
        if (deleteOriginal) {
            file.delete();
        }
        startCrop();
    }

    private void copy(InputStream in) throws IOException {
        OutputStream out = new FileOutputStream(imageFile);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Asks the crop app to crop the working file into itself; the result comes back to the
     * activity as request 16494.
     */
    private void startCrop() {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", imageFile);
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            activity.startActivityForResult(cropIntent, 16494);
        } catch (ActivityNotFoundException e) {
            // The uncropped image stays in the working file, ready for the OCR button.
            Toast.makeText(activity, activity.getString(R.string.mt_cropping_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The working image, or null when there is none.
     */
    public Bitmap getBitmap() {
        File file = getImageFile();
        return file == null ? null : BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * The working image file, or null when there is none.
     */
    public File getImageFile() {
        return imageFile.exists() ? imageFile : null;
    }

    public void clearImage() {
        imageFile.delete();
    }

    /**
     * Writes the bitmap to the file as a JPEG; false when there is no bitmap or it could not be
     * written.
     */
    public boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.v("ImageManager", "The picture could not be saved", e);
            return false;
        }
    }
}
