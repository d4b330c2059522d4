/*
 * Starts the text editor with recognized text and a blank 100 x 300 PNG, then checks how the image
 * is shown and what each button returns. In the default layout the image sits beside the text.
 * With the full-screen preference set, the image is hidden. OK returns the edited text trimmed and
 * finishes the activity; Cancel returns no data.
 */
package com.gallelix.ocr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.gallelix.imageenhancementlibrary.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class EditTextActivityTest {

    /**
     * The image file is written before the activity starts, so that the activity can load it from
     * the path in "image_path".
     */
    private static EditTextActivity start() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTextActivity.class)
                .putExtra("start_text", "recognized").putExtra("image_path", image.getPath());
        return Robolectric.buildActivity(EditTextActivity.class, intent).setup().get();
    }

    @Test
    public void okReturnsTheTrimmedTextEditedBesideTheImage() throws Exception {
        EditTextActivity activity = start();
        EditText text = activity.findViewById(R.id.et_textarea);
        assertEquals("recognized", text.getText().toString());
        // The image fills the view's width and shows its top.
        TouchImageView photo = activity.findViewById(R.id.iv_photo);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // Maps the bitmap's top-left corner (0,0) and top-right corner (100,0) through the view's
        // matrix. For a view W pixels wide, a width-fitting scale of W/100 sends them to (0,0) and
        // (W,0), to within half a pixel.
        float[] corners = {0, 0, 100, 0};
        photo.getImageMatrix().mapPoints(corners);
        assertArrayEquals(new float[] {0, 0, photo.getWidth(), 0}, corners, 0.5f);

        // Leading spaces and the trailing space and newline have to be gone from the returned
        // text.
        text.setText("  edited text \n");
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("edited text", shadowOf(activity).getResultIntent().getStringExtra("edited_text"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullScreenEditHidesTheImageAndCancelReturnsNothing() throws Exception {
        // This uses commit rather than apply, so the flag is written before onCreate reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_full_screen_edit", true).commit();
        EditTextActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_photo).getVisibility());

        activity.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancel sets only the result code; there is no intent, so the caller gets no text.
        assertNull(shadowOf(activity).getResultIntent());
    }
}
