/*
 * Runs OcrTask on a drawn page and checks what its listener receives: Cancel in the progress
 * dialog gives null text with the cancelled flag true, and a language with no installed data gives
 * null with the flag false. A third test expects OcrHelper.createTessApi to return an engine even
 * when given null arguments. start builds an activity and a 30-line image, and its listener stores
 * the result and the flag together in box for await.
 */
package com.gallelix.ocrlibrary;

import static com.gallelix.ocrlibrary.OcrTestFiles.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OcrTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The listener stores an array, so the slot becomes non-null even when the text is null, which
     * ends the await loop.
     */
    private final Object[] box = new Object[1];

    private void start(String language) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A page long enough to be still in recognition when Cancel is clicked.
        String[] lines = new String[30];
        Arrays.fill(lines, "Recognition that is cancelled");
        new OcrTask(activity, BitmapFactory.decodeFile(OcrTestFiles.textImage(folder.newFile(), lines).getPath()),
                Collections.singletonList(language), new OcrResultListener() {
            @Override
            public void onResult(String result, boolean cancelled) {
                box[0] = new Object[] {result, cancelled};
            }
        }).execute();
    }

    @Test
    public void cancelInProgressDialogGivesNoText() throws Exception {
        OcrTestFiles.install("eng");
        start("eng");
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click reaches the dialog's listener through the main looper.
        ShadowLooper.idleMainLooper();

        assertArrayEquals(new Object[] {null, true}, (Object[]) await(box));
    }

    @Test
    public void languageNotInstalledGivesNoTextUncancelled() throws Exception {
        OcrTestFiles.install("eng");
        // Only eng data is installed, but deu is requested.
        start("deu");

        assertArrayEquals(new Object[] {null, false}, (Object[]) await(box));
    }

    @Test
    public void nullLanguageListStillGivesAnEngine() {
        assertNotNull(OcrHelper.createTessApi(RuntimeEnvironment.getApplication(), null, null));
    }
}
