/*
 * Edits a block of text received in the "start_text" extra, optionally with the source image from
 * "image_path" shown above it. OK returns the trimmed text as "edited_text" with RESULT_OK, and
 * Cancel returns RESULT_CANCELED. The third button opens IabSettingsActivity. The stopAutoScroll
 * flag is shared by onCreate, the global layout listener and the saved state: while it is false,
 * the image is pinned to its top-left whenever the visible area shrinks sharply. It turns true one
 * second after the image loads.
 */
package com.gallelix.ocr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.gallelix.imageenhancementlibrary.TouchImageView;
import com.gallelix.imageenhancementlibrary.TouchImageView.ScaleType;

public class EditTextActivity extends AppCompatActivity implements View.OnClickListener {
    EditText textArea;
    Button okButton;
    Button cancelButton;
    Button removeAdsButton;
    TouchImageView photoView;
    /**
     * Once true, the zoom reset, the scroll to top and the keyboard-driven scrolling are all
     * skipped. It is saved in the bundle, so a recreated activity keeps the user's view of the
     * image.
     */
    boolean stopAutoScroll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before any layout happens, so the listener and the image setup below see the
        // saved value.
        if (savedInstanceState != null) {
            stopAutoScroll = savedInstanceState.getBoolean("StopAutoScroll", false);
        }

        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_edit_text);
        KeyboardResizer.attachTo(this);

        photoView = (TouchImageView) findViewById(R.id.iv_photo);
        photoView.setCustomScaleType(ScaleType.FIT_X);
        photoView.applyCustomScaleType();
        // Registered before the image is loaded; the listener checks stopAutoScroll on every
        // layout pass, so it only acts during the first second.
        setupKeyboardListener();

        textArea = (EditText) findViewById(R.id.et_textarea);
        okButton = (Button) findViewById(R.id.btn_ok);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        removeAdsButton = (Button) findViewById(R.id.btn_removeads);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        removeAdsButton.setOnClickListener(this);

        /* Display the start_text through the EditText */
        Intent intent = getIntent();
        String startText = intent.getStringExtra("start_text");
        textArea.setText(startText);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean useFullScreenEdit = prefs.getBoolean("pref_full_screen_edit", false);
        // With the full-screen edit preference on, the image is never decoded and stopAutoScroll
        // is never set by the timer. The listener then keeps scrolling the hidden view.
        if (useFullScreenEdit) {
            photoView.setVisibility(View.GONE);
        } else {
            photoView.setVisibility(View.VISIBLE);
            String imagePath = intent.getStringExtra("image_path");
            // A null or empty path leaves the image view visible but empty.
            if (imagePath != null && !imagePath.isEmpty()) {
                if (!stopAutoScroll) photoView.resetZoom();
                // decodeFile returns null if the file is missing or cannot be decoded.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                photoView.setImageBitmap(bitmap);
                if (!stopAutoScroll) {//Scroll to top
                    photoView.setScrollPosition(0, 0);
                    // The Handler is created on the main thread, so the flag is set on that thread
                    // after 1000 ms. That ends the scroll resets done by the layout listener.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopAutoScroll = true;
                        }
                    }, 1000);
                }
            }
        }

        // Create the adView.
        AdsHelper.showAds(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_ok:
                Intent intent = new Intent();
                // Trimming drops leading and trailing spaces and newlines, so a blank text area
                // yields "".
                intent.putExtra("edited_text", textArea.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
                return;

            case R.id.btn_cancel:
                setResult(RESULT_CANCELED);
                finish();
                return;

            // This is the last case and has no return, so the activity stays open under the
            // settings screen.
            case R.id.btn_removeads:
                startActivity(new Intent(this, IabSettingsActivity.class));
        }
    }

    private void setupKeyboardListener() {
        final View rootView = findViewById(R.id.activity_root);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (stopAutoScroll) return;
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                rootView.getWindowVisibleDisplayFrame(r);

                // heightDiff is the part of the root hidden from the visible frame. With a root of
                // 2000 px and a visible height of 1200, the diff of 800 exceeds 2000/4 = 500, so
                // the image is scrolled to the top. A diff of 300 is ignored.
                int heightDiff = rootView.getRootView().getHeight() - r.height();
                if (heightDiff > rootView.getRootView().getHeight() / 4) {
                    photoView.setScrollPosition(0, 0);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so a rotation after the first second does not reset the zoom and scroll again.
        outState.putBoolean("StopAutoScroll", stopAutoScroll);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdsHelper.destroyAds(this);
    }
}
