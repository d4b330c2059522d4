/*
 * Base screen for getting an image, preparing it for OCR and saving the results. onCreate builds
 * an image source dialog. Its camera choice creates a timestamped capture file and starts the
 * camera with request code 1001, and its gallery choice starts a chooser with 1002.
 * onActivityResult then hands the file or Uri to an ImageManager after an optional notice.
 * startOcr runs a dewarp task on the current image and reports through the abstract onOcrComplete,
 * which also receives the results for codes 1004 and 16494; the save methods write under an "OCR
 * outputs" folder on external storage and have the media scanner index each written file.
 */
package com.gallelix.ocrlibrary;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.gallelix.ocrlibrary.dewarp.DewarpCallback;
import com.gallelix.ocrlibrary.dewarp.DewarpImageTask;
import com.gallelix.ocrlibrary.pdf.CreatePdfTask;
import com.gallelix.ocrlibrary.pdf.PdfCallback;

import image.processing.core.ImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public abstract class OcrBaseActivity extends AppCompatActivity {

    /**
     * Image source dialog, built at the end of onCreate; showImageSourceDialog needs onCreate to
     * have run.
     */
    private AlertDialog dialog;
    /**
     * Capture file for the camera, set by createPhotoFile just before the camera starts and read
     * when result 1001 arrives. It is saved in onSaveInstanceState and restored in onCreate, so
     * the result still finds the file if the activity was recreated while the camera was open.
     */
    private File photoFile;
    /**
     * Created in onCreate; every image method here delegates to it.
     */
    private ImageManager imageManager;

    /**
     * Executes the input code after displaying a notice to the user, if not explicitly prevented.
     */
    private void runAfterNoticeDialog(final Runnable code) {
      final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      // Only the "got it" button writes this flag, and after that the notice is skipped. "Remind
      // again" runs the code without writing it, so the notice appears next time. Because the
      // dialog cannot be cancelled, one of the two buttons always runs the code.
      if (prefs.getBoolean("no_alert_on_processimage", false)) {
          code.run();
      } else {
          new AlertDialog.Builder(this)
                  .setMessage(R.string.dlg_important_notice)
                  .setPositiveButton(R.string.lbl_got_it,
                                     new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialogInterface, int i) {
                          SharedPreferences.Editor editor = prefs.edit();
                          editor.putBoolean("no_alert_on_processimage", true);
                          editor.apply();

                          dialogInterface.dismiss();

                          code.run();
                      }
                  })
                  .setNegativeButton(R.string.lbl_remind_again,
                                     new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialogInterface, int i) {
                          code.run();
                      }
                  })
                  .setCancelable(false)
                  .show();
        }
    }

    private String getOutputDir(String formatType) {
        // For "PDF" this yields the external storage root followed by OCR outputs and then PDF,
        // joined with the platform separator.
        return String.format("%s%s%s%s%s", Environment.getExternalStorageDirectory().toString(),
                             File.separator, "OCR outputs", File.separator, formatType);
    }

    /**
     * Forces the MediaScanner to scan the given file so that it will be immediately available to the user.
     */
    private void scanMediaFile(String filePath) {
        // No MIME types are given, so the scanner works from the file path alone; the completion
        // callback only logs.
        MediaScannerConnection.scanFile(this, new String[] {filePath}, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
          @Override
          public void onScanCompleted(String path, Uri uri) {
              Log.i("OCRBaseActivity", "Finished scanning " + path);
          }
        });
    }

    /**
     * Returns a default string timestamp.
     */
    public static String createTimestamp() {
        // Locale.US keeps the digits and format fixed whatever the device language. The result is
        // year, month and day, an underscore, then hours, minutes and seconds, so its precision is
        // one second.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * Returns a FileProvider content Uri for the photo capture file, or null if there is none.
     */
    private Uri getPhotoUri() {
        Uri uri = null;
        if (photoFile != null) {
            // The authority is the package name plus ".provider"; getUriForFile fails unless a
            // FileProvider with that authority is configured to cover the capture folder.
            uri = FileProvider.getUriForFile(OcrBaseActivity.this,
                    getPackageName() + ".provider",
                    photoFile);
        }

        return uri;
    }

    /**
     * Sets the photo capture file in the 'OCR Images' folder of the public pictures directory.
     */
    private void createPhotoFile() {
        // When storage is not mounted, photoFile is cleared, so no earlier capture file is reused.
        if (!this.isStorageMounted()) {
            photoFile = null;
            Log.v("OCRBaseActivity", "External storage is not mounted.");
            Toast.makeText(this, getString(R.string.mt_external_not_mounted), Toast.LENGTH_SHORT).show();
        } else {
            // Make sure the photo directory exists.
            File photoDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + "OCR Images");
            // mkdirs can return false when the folder appeared in the meantime, so isDirectory is
            // checked again and only a folder that is still missing gets logged. The capture file
            // is set either way.
            if (!photoDirectory.exists()) {
                if (!photoDirectory.mkdirs()) {
                    if (!photoDirectory.isDirectory()) {
                        Log.e("OCRBaseActivity", "Photo directory not created");
                    }
                }
            }

            // Two captures within the same second get the same file name.
            photoFile = new File(photoDirectory, "camera_" + OcrBaseActivity.createTimestamp() + ".jpg");
        }
    }

    private boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Hands the input image in the given Uri to the image manager for processing.
     *
     * @param imageUri      The input image as a uri.
     */
    protected void processImageUri(Uri imageUri) {
        // Also reached from the gallery result, after the notice dialog.
        imageManager.processUri(imageUri);
    }

    /**
     * Saves the current bitmap under OCR outputs/Picture with the given name. Each branch only
     * picks a toast, and that single toast is shown at the end.
     */
    protected void saveImage(String fileName) {
        Toast messageToast;
        if (!isStorageMounted()) {
            Log.v("OCRBaseActivity", "External storage is not mounted.");
            messageToast = Toast.makeText(this, getString(R.string.mt_external_not_mounted), Toast.LENGTH_SHORT);
        } else {
            // Write the image to the image directory.
            File imageDirectory = new File(this.getOutputDir("Picture"));
            // Same folder check as for the capture folder: a failure is only logged, and saving
            // still goes ahead.
            if (!imageDirectory.exists()) {
                if (!imageDirectory.mkdirs()) {
                    if (!imageDirectory.isDirectory()) {
                        Log.e("OCRBaseActivity", "Photo directory not created");
                    }
                }
            }

            File imageFile = new File(imageDirectory, fileName);

            // The file is scanned only when the image manager reports that the bitmap was written.
            if (imageManager.saveBitmap(getBitmap(), imageFile)) {
                this.scanMediaFile(imageFile.getAbsolutePath());
                messageToast = Toast.makeText(this, String.format(getString(R.string.mt_picture_saved), imageFile), Toast.LENGTH_LONG);
            } else {
                messageToast = Toast.makeText(this, getString(R.string.mt_problem_save_picture), Toast.LENGTH_SHORT);
            }
        }

        messageToast.show();
    }

    /**
     * Writes the text to OCR outputs/Text under the given name, replacing any earlier content
     * because the stream does not append. On success it shows its own toast and returns. Every
     * other path sets messageStringResId and ends at the shared toast at the bottom.
     */
    protected void saveText(String result, String fileName) {
        int messageStringResId;
        if (!isStorageMounted()) {
            Log.v("OCRBaseActivity", "External storage is not mounted.");
            messageStringResId = R.string.mt_external_not_mounted;
        } else {
            // Write the text to the text directory.
            File textDirectory = new File(this.getOutputDir("Text"));
            if (!textDirectory.exists()) {
                if (!textDirectory.mkdirs()) {
                    if (!textDirectory.isDirectory()) {
                        Log.e("OCRBaseActivity", "OCR Texts directory not created");
                    }
                }
            }

            File textFile = new File(textDirectory, fileName);

            try {
                if (!textFile.exists()) {
                    textFile.createNewFile();
                }

                try (FileOutputStream fileOutputStream = new FileOutputStream(textFile)) {
                    // getBytes encodes with the platform default charset.
                    fileOutputStream.write(result.getBytes());
                }

                scanMediaFile(textFile.getAbsolutePath());

                Toast.makeText(this, String.format(getString(R.string.mt_text_saved), textFile), Toast.LENGTH_LONG).show();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                Log.v("OCRBaseActivity", "Exception caught when trying to save text to file", e);
                messageStringResId = R.string.mt_problem_save_text;
            }
        }

        Toast.makeText(this, getString(messageStringResId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts an asynchronous PDF build from the current image file, the given languages and a file
     * with the given name in OCR outputs/PDF. The output is expected under the same name with
     * ".pdf" added, and it is handled in the callback, not when this method returns.
     */
    protected void savePdf(String fileName, List<String> languages) {
        if (!isStorageMounted()) {
            Log.v("OCRBaseActivity", "External storage is not mounted.");
            Toast.makeText(this, getString(R.string.mt_external_not_mounted), Toast.LENGTH_SHORT).show();
        } else {
            // Write the PDF to the PDF directory.
            File pdfDirectory = new File(this.getOutputDir("PDF"));
            if (!pdfDirectory.exists()) {
                if (!pdfDirectory.mkdirs()) {
                    if (!pdfDirectory.isDirectory()) {
                        Log.e("OCRBaseActivity", "PDF directory not created");
                    }
                }
            }

            File inputFile = new File(pdfDirectory, fileName);
            final File pdfFile = new File(pdfDirectory, fileName + ".pdf");

            // On success the PDF is scanned, announced and opened in a viewer through a content
            // Uri; on failure only an error toast is shown.
            PdfCallback callback = new PdfCallback() {
                @Override
                public void onComplete(boolean success) {
                    if (success) {
                        scanMediaFile(pdfFile.getAbsolutePath());

                        Toast.makeText(OcrBaseActivity.this, String.format(getString(R.string.mt_pdf_saved), pdfFile), Toast.LENGTH_LONG).show();

                        // Open the PDF file.
                        Intent viewPdfIntent = new Intent(Intent.ACTION_VIEW);
                        Uri fileUri = FileProvider.getUriForFile(OcrBaseActivity.this,
                                                        getApplicationContext().getPackageName() + ".provider",
                                                        pdfFile);
                        // Lets the receiving viewer read the content Uri without needing storage
                        // access of its own.
                        viewPdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        viewPdfIntent.setDataAndType(fileUri, "application/pdf");
                        startActivity(viewPdfIntent);
                    } else {
                        Toast.makeText(OcrBaseActivity.this, getString(R.string.mt_problem_create_pdf), Toast.LENGTH_SHORT).show();
                    }
                }
            };

            CreatePdfTask task = new CreatePdfTask(this, getImageFile(), inputFile, languages, callback);
            task.execute();
        }
    }

    /**
     * Called when the image is ready for OCR or could not be prepared.
     */
    protected abstract void onOcrComplete(boolean success);

    protected void showImageSourceDialog() {
        dialog.show();
    }

    protected Bitmap getBitmap() {
        return imageManager.getBitmap();
    }

    protected void clearImage() {
        imageManager.clearImage();
    }

    /**
     * Builds a file Uri, unlike getPhotoUri, which builds a content Uri; returns null when the
     * image manager has no image file.
     */
    protected Uri getImageUri() {
        File file = getImageFile();
        if (file != null) {
            return Uri.fromFile(file);
        } else {
            return null;
        }
    }

    protected File getImageFile() {
        return imageManager.getImageFile();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Codes 1001 (camera) and 1002 (gallery) are started in onCreate; 1004 and 16494 only lead
        // to onOcrComplete.
        switch (requestCode) {
            case 1004:
                // For 1004 any result other than RESULT_OK is ignored, and no failure is reported.
                if (resultCode != RESULT_OK) {
                    return;
                }

                onOcrComplete(true);
            break;

            case 16494:
                // Without result data the full size image is used.
                if (intent == null) {
                    // The missing intent decides this case before the result code does, so success
                    // is reported even if the code is not RESULT_OK. When an intent is present,
                    // only RESULT_OK gives success and any other code reports failure.
                    Log.i("OCRBaseActivity", "Cropping not supported, full size image is used.");
                    Toast.makeText(this, getString(R.string.mt_cropping_not_supported), Toast.LENGTH_SHORT).show();
                } else if (resultCode != RESULT_OK) {
                    onOcrComplete(false);
                    return;
                }

                onOcrComplete(true);
            break;

            case 1001:
                if (resultCode != RESULT_OK) {
                    return;
                }

                // photoFile stays null when storage was not mounted at capture time or nothing was
                // restored after recreation.
                if (photoFile == null) {
                    return;
                }

                // The camera wrote the picture to the photo capture file.
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                // processFile gets the inverse of this preference as its second argument, so with
                // the default false it receives true.
                final boolean keepPhotos = prefs.getBoolean("pref_keep_photos", false);

                // The file is handed over only once the notice dialog, if shown, is closed with
                // either button.
                runAfterNoticeDialog(new Runnable() {
                    public void run() {
                        imageManager.processFile(photoFile, !keepPhotos);
                    }
                });
            break;

            case 1002:
                if (resultCode != RESULT_OK) {
                    return;
                }

                // A successful pick that returns no intent is treated as a gallery access problem.
                if (intent == null) {
                    Log.v("OCRBaseActivity", "There's a problem accessing the gallery.");
                    Toast.makeText(this, getString(R.string.mt_problem_access_gallery), Toast.LENGTH_SHORT).show();

                    return;
                }

                // If we are here, everything processed successfully and we have an Uri data to work with.
                final Uri imageUri = intent.getData();

                runAfterNoticeDialog(new Runnable() {
                    public void run() {
                        processImageUri(imageUri);
                    }
                });
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created before anything else here, because the image methods and the result handling
        // rely on it.
        imageManager = new ImageManager(this);

        if (savedInstanceState != null) {
            // Restores the capture path written by onSaveInstanceState; an absent or empty value
            // leaves photoFile null.
            String photoPath = savedInstanceState.getString("currentPhotoCaptureFile");
            if (photoPath != null && !photoPath.isEmpty()) {
                photoFile = new File(photoPath);
            }
        }

        // Seeds the shared replacement store with one rule, "|" to "l", only while the store
        // reports it is not yet set up. OcrTask does the same seeding if it runs first. The map is
        // an anonymous TreeMap subclass filled by an instance initializer.
        if (!CharacterReplacementStore.getInstance().isInitialized()) {
            TreeMap<String, String> initValues = new TreeMap<String, String>() {{
                put("|", "l");
            }};
            CharacterReplacementStore.getInstance().setup(this.getApplication(), "com.gallelix.ocrlibrary", "character_replacement", initValues);
        }

        // The order here matters: the click handler treats index 0 as the camera and any other
        // index as the gallery.
        String[] userDialogOptions = new String[]{
                getString(R.string.dlg_take_from_camera),
                getString(R.string.dlg_select_from_gallery)
        };

        // Setup a dialog to allow the user to select image sourceUri (either by taking picture or from gallery).
        final ArrayAdapter<String> dialogAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item,
                                                                      userDialogOptions);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.dlg_select_image));
        dialogBuilder.setAdapter(dialogAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                if (item == 0) {
                    // Runs on every camera choice, so each capture gets a fresh file.
                    createPhotoFile();
                    Uri photoUri = getPhotoUri();
                    // This is null when storage was not mounted, so no photo file was created.
                    if (photoUri == null) {
                        return;
                    }

                    // Start the camera activity.
                    Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT the camera writes the picture into the capture file, and
                    // result 1001 then reads that file instead of the intent data.
                    pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    try {
                        startActivityForResult(pictureIntent, 1001);
                        // Returning here skips the error toast, which is reached only when no
                        // camera activity can be started.
                        return;
                    } catch (ActivityNotFoundException e) {
                        Log.v("OCRBaseActivity", "There's a problem accessing the camera.");
                        Toast.makeText(OcrBaseActivity.this, getString(R.string.mt_problem_access_camera), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Get the gallery activity.
                    Intent galleryIntent = new Intent();
                    galleryIntent.setType("image/*");
                    if (Build.MODEL.startsWith("HTC")) { // Show all photos in the HTC album.
                        galleryIntent.putExtra("folderType", "com.htc.HTCAlbum.ALL_PHOTOS");
                    }
                    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                    try {
                        // The chooser lets the user pick any app that answers ACTION_GET_CONTENT
                        // for images.
                        startActivityForResult(Intent.createChooser(galleryIntent, getString(R.string.dlg_complete_action_using)),
                                               1002);
                        return;
                    } catch (ActivityNotFoundException e) {
                        Log.v("OCRBaseActivity", "There's a problem accessing the gallery.");
                        Toast.makeText(OcrBaseActivity.this, getString(R.string.mt_problem_access_gallery), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        dialog = dialogBuilder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A capture file is saved only when one is set; the key must match the one read in
        // onCreate.
        if (photoFile != null) {
            outState.putString("currentPhotoCaptureFile", photoFile.toString());
        }
        super.onSaveInstanceState(outState);
    }

    protected void startOcr() {
        // Without an image file the call does nothing, and onOcrComplete is not called.
        if (getImageFile() == null) {
            // No image to process.
            return;
        }

        DewarpCallback callback = new DewarpCallback() {
            @Override
            public void onComplete(boolean success) {
                onOcrComplete(success);
            }
        };

        // The dewarp task gets the current image file and the image manager, and its callback
        // passes the success flag on to onOcrComplete.
        DewarpImageTask task = new DewarpImageTask(this, getImageFile(), imageManager, callback);
        task.execute();
    }
}
