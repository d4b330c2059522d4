/*
 * Full-screen editor that loads the image file named by the launching intent and shows a live
 * black-and-white preview tuned by two seek bars and an invert button. Each change calls
 * processImage, which starts an EnhancementTask whose onEnhanced callback displays the result.
 * While a task runs, the processing flag makes seek bar moves only update the bars, and onEnhanced
 * then reruns once with their latest values. OK enhances again synchronously with the current
 * settings and overwrites the source file, setting RESULT_OK only when that write succeeds. Cancel
 * and the home item close the screen. The seek bars stay disabled, and no preview starts, until
 * the OpenCV load reported from the static block succeeds.
 */
package com.gallelix.imageenhancementlibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageEnhancementActivity extends AppCompatActivity implements View.OnClickListener, EnhancementListener {

    private TouchImageView imageView;
    private Button okButton;
    private Button cancelButton;
    private Button inverseButton;

    SeekBar blockSizeBar;
    SeekBar constantBar;


    /**
     * Becomes true after the first successful preview; from then on, new previews keep the user's
     * zoom and scroll instead of resetting them. It is saved and restored across recreation.
     */
    private boolean stopAutoScroll;
    /**
     * True from starting a task until its onEnhanced runs; while set, seek bar moves do not start
     * another task.
     */
    private boolean processing = false;

    /**
     * Matches block-size bar progress 36, because 36 * 2 + 3 = 75.
     */
    private int blockSize = 75;
    private int constant = 10;
    /**
     * Either 0 or 1; 1 selects the inverted threshold output.
     */
    private int inverseColor = 0;

    private Bitmap sourceBitmap;
    String imagePath;


    /** Whether the static block loaded OpenCV's native library; onCreate reports it. */
    private static boolean openCvLoaded;

    static {
        // Runs once, when the class loads.
        openCvLoaded = OpenCVLoader.initDebug();
        if (!openCvLoaded) {
            Log.d("ERROR", "Unable to load OpenCV");
        } else {
            Log.d("SUCCESS", "OpenCV loaded");
        }
    }

    /**
     * Compresses to JPEG at quality 93 in memory first, then writes all the bytes, replacing any
     * existing file content. Returns true only when the write completed without an IOException.
     */
    private static boolean saveBitmap(Bitmap resultBitmap, File destination) {
        ByteArrayOutputStream osArray = new ByteArrayOutputStream();
        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 93, osArray);
        boolean result = false;
        try (FileOutputStream fileOut = new FileOutputStream(destination)) {
            fileOut.write(osArray.toByteArray());
            result = true;
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.v("ImageEnhancement", "Exception caught when trying to save bitmap to file", ex);
        }
        return result;
    }

    private void processImage() {
        // Set before the task starts, so seek bar callbacks fired from now on defer to the
        // catch-up check in onEnhanced.
        processing = true;
        EnhancementTask task = new EnhancementTask(sourceBitmap, this);
        task.execute(blockSize, constant, inverseColor);
    }

    @Override
    public void onEnhanced(boolean success, Bitmap result) {
        if (success) {
            // The first successful preview resets the zoom and scrolls to the top-left corner;
            // later previews leave the view alone.
            if (!stopAutoScroll)
                imageView.resetZoom();
            imageView.setImageBitmap(result);
            if (!stopAutoScroll) {
                imageView.setScrollPosition(0.0f, 0.0f);
                stopAutoScroll = true;
            }
        }
        processing = false;
        // Seek bars may have moved while the previous task was running; catch up with them.
        if (((blockSizeBar.getProgress() * 2) + 3) != blockSize || constantBar.getProgress() != constant) {
            // Applies the same mapping as the seek bar listener: progress 10 gives 10 * 2 + 3 =
            // 23.
            blockSize = (blockSizeBar.getProgress() * 2) + 3;
            constant = constantBar.getProgress();
            processImage();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Resources.Ids.btn_ok) {
            // Recomputes the result on the UI thread with the current settings, instead of reusing
            // the displayed preview, and writes it over the file at imagePath.
            Bitmap result = EnhancementTask.applyEnhancement(sourceBitmap, blockSize, constant, inverseColor);
            File outFile = new File(imagePath);
            // Without a decoded image, or on a failed write, no result is set and the file is
            // left as it was, so the caller gets the default RESULT_CANCELED.
            if (result != null && saveBitmap(result, outFile))
                setResult(RESULT_OK);
            finish();
        } else if (id == Resources.Ids.btn_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == Resources.Ids.btn_inverse_color) {
            // Flips between 0 and 1 and starts a new preview, whether or not the processing flag
            // is set.
            inverseColor = inverseColor == 1 ? 0 : 1;
            processImage();
        }

    }

    /**
     * On SUCCESS it starts the first preview and enables OK and both seek bars. On any other
     * status it logs the code, shows a toast and passes the status to the base class.
     */
    private BaseLoaderCallback loaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {
                    Log.i("ImageEnhancement", "OpenCV loaded successfully");
                    processImage();
                    okButton.setEnabled(true);
                    blockSizeBar.setEnabled(true);
                    constantBar.setEnabled(true);
                }
                break;
                default: {
                    Log.e("ImageEnhancement", "OpenCV not initiated properly. StatusCode=" + status);
                    Toast.makeText(ImageEnhancementActivity.this, getString(Resources.Strings.mt_problem_initialize_opencv), Toast.LENGTH_SHORT).show();
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Resources.Layouts.activity_image_enhancement);

        if (null != savedInstanceState) {
            // Restores whether the first preview was already shown, so recreation does not reset
            // the user's zoom and scroll.
            stopAutoScroll = savedInstanceState.getBoolean("StopAutoScroll", false);
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        imageView = (TouchImageView) this.findViewById(Resources.Ids.iv_photo);
        imageView.setCustomScaleType(TouchImageView.ScaleType.FIT_X);
        imageView.applyCustomScaleType();
        okButton = (Button) findViewById(Resources.Ids.btn_ok);
        cancelButton = (Button) findViewById(Resources.Ids.btn_cancel);
        inverseButton = (Button) findViewById(Resources.Ids.btn_inverse_color);
        blockSizeBar = (SeekBar) findViewById(Resources.Ids.seekbar_adaptiveBlockSize);
        constantBar = (SeekBar) findViewById(Resources.Ids.seekbar_adaptiveConstant);

        // Kept disabled until OpenCV reports success, so no enhancement can start before the
        // native library is ready.
        blockSizeBar.setEnabled(false);
        constantBar.setEnabled(false);


        // The intent's data URI path is both the image source and the destination that OK
        // overwrites. If decoding fails, sourceBitmap is null: tasks then report failure, and OK
        // leaves the file unchanged.
        imagePath = getIntent().getData().getPath();
        sourceBitmap = BitmapFactory.decodeFile(imagePath);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        inverseButton.setOnClickListener(this);

        blockSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!processing) {
                    // adaptive threshold needs an odd block size of at least 3
                    blockSize = (progress * 2) + 3;
                    processImage();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        constantBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!processing) {
                    // The progress value is used directly as the threshold offset; progress 0
                    // makes the neighbourhood mean the only cutoff.
                    constant = progress;
                    processImage();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The native libraries were already loaded, or failed to load, in the static block, so
        // this reports the outcome synchronously.
        loaderCallback.onManagerConnected(openCvLoaded ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home item closes the screen without setting a result.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the auto-scroll flag under the key that onCreate reads back.
        outState.putBoolean("StopAutoScroll", stopAutoScroll);

        super.onSaveInstanceState(outState);
    }

}
