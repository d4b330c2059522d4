/*
 * Makes two language data files, chooses one of them in the dialog of one MainActivity, destroys
 * that activity, and then checks that a new MainActivity has the same language selected.
 */
package com.gallelix.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.gallelix.ocrlibrary.language.LanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

/** The main screen's language chooser: it offers the installed languages and keeps the choice. */
@RunWith(RobolectricTestRunner.class)
public class LanguageChooserTest {
    @Test
    public void keepsSelectionAcrossRestart() throws Exception {
        // Empty files with these names are enough for the languages to be offered, as the
        // assertions below show. mkdirs covers a path that does not exist yet.
        File dir = new File(LanguageManager.getTessDataPath());
        dir.mkdirs();
        new FileOutputStream(new File(dir, "eng.traineddata")).close();
        new FileOutputStream(new File(dir, "deu.traineddata")).close();

        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // performClick returns true only when a click listener handled it; here it opens the
        // spinner's list dialog.
        assertTrue(first.get().findViewById(R.id.spinner_languages).performClick());
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(Arrays.asList("English", "German"), Arrays.asList(items.getItemAtPosition(0), items.getItemAtPosition(1)));
        assertEquals(2, items.getCount());
        // Taps position 1, which is German.
        items.performItemClick(null, 1, 1);
        // The first activity is fully torn down before the second is built, so the choice has to
        // survive outside that instance.
        first.pause().stop().destroy();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Collections.singletonList("German"),
                ((MultiSelectSpinner) second.findViewById(R.id.spinner_languages)).getSelectedStrings());
    }
}
