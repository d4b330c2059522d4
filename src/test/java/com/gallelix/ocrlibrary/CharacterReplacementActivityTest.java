/*
 * Drives the character replacement screen under Robolectric against a fresh replacement store that
 * holds one default rule, "|" to "l". The tests check that the add dialog rejects blank, duplicate
 * and overlapping keys, and that editing a rule renames its key. They also check that the row's
 * key button deletes a rule, that reset restores the defaults, and that loading a saved
 * configuration undoes later changes. A last test runs OcrTask to show an added rule and paragraph
 * mode changing the recognized text. The helpers open dialogs, fill them and idle the main looper
 * so clicks and listeners have run before each assertion.
 */
package com.gallelix.ocrlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.gallelix.ocr.CharacterReplacementConfigWrapperActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class CharacterReplacementActivityTest {
    /**
     * Both fields are set anew in setUp before every test, and the assertions read the store's
     * entries directly.
     */
    private CharacterReplacementConfigWrapperActivity activity;
    private CharacterReplacementStore store;

    @Before
    public void setUp() throws Exception {
        // The store is a process-wide singleton: start each test from a fresh one, set up as the
        // main screen does.
        Field instance = CharacterReplacementStore.class.getDeclaredField("instance");
        // Clearing the static field makes getInstance below build a new store instead of returning
        // the one left by the previous test.
        instance.setAccessible(true);
        instance.set(null, null);
        TreeMap<String, String> defaults = new TreeMap<>();
        defaults.put("|", "l");
        // Storage is reported as mounted before the store is set up and the activity is built, so
        // any check of the external storage state finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        store = CharacterReplacementStore.getInstance();
        store.setup(RuntimeEnvironment.getApplication(), "com.gallelix.ocrlibrary", "character_replacement", defaults);
        // The activity is built only after the store is set up, so its list starts with the single
        // default rule; addChecksTheKey relies on that count of 1.
        activity = Robolectric.buildActivity(CharacterReplacementConfigWrapperActivity.class).setup().get();
    }

    private AlertDialog latestDialog() {
        // Idling first lets pending posts that show a dialog run, so getLatestDialog returns the
        // dialog just opened.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Fills the add or edit dialog and presses OK. */
    private void submitEntry(String original, String replacement) {
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.et_original_characters)).setText(original);
        ((EditText) dialog.findViewById(R.id.et_replacement_characters)).setText(replacement);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK's listener and any toast it shows run on the main looper, so the looper is idled
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void add(String original, String replacement) {
        activity.findViewById(R.id.btn_add_pattern).performClick();
        submitEntry(original, replacement);
    }

    private ListView list() {
        ListView listView = (ListView) activity.findViewById(R.id.listView);
        // A ListView creates child views only after measure and layout; without the fixed 1000 by
        // 2000 size, getChildAt would return null.
        listView.measure(0, 0);
        listView.layout(0, 0, 1000, 2000);
        return listView;
    }

    @Test
    public void addChecksTheKey() {
        assertEquals(1, list().getCount());

        // Two spaces count as an empty key; the rejected dialog stays open, so each failed attempt
        // dismisses it before the next add.
        add("  ", "x");
        assertEquals(activity.getString(R.string.mt_original_text_cannot_empty), ShadowToast.getTextOfLatestToast());
        latestDialog().dismiss();
        add("|", "I");
        assertEquals(activity.getString(R.string.mt_original_already_exists), ShadowToast.getTextOfLatestToast());
        latestDialog().dismiss();
        // "a|" contains the existing key "|", so it is refused as a superset.
        add("a|", "b");
        assertEquals(activity.getString(R.string.mt_original_text_cannot_superset_or_subset), ShadowToast.getTextOfLatestToast());
        latestDialog().dismiss();
        // None of the three rejected entries reached the store.
        assertEquals(1, store.entries.size());

        // The key is stored trimmed as "rn", while the replacement keeps its leading space.
        add(" rn ", " m");
        assertEquals(" m", store.entries.get("rn"));
        assertEquals(2, list().getCount());
    }

    @Test
    public void editRenamesAndKeyButtonDeletes() {
        ListView listView = list();
        // Clicking row 0, the only rule, opens the edit dialog for "|"; submitting "0" replaces
        // the key rather than adding a second rule.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        submitEntry("0", "O");
        assertEquals("O", store.entries.get("0"));
        assertFalse(store.hasKey("|"));

        list().getChildAt(0).findViewById(com.gallelix.keyvaluemanagerlibrary.R.id.btn_key).performClick();
        // The key button asks for confirmation, and the rule is removed only after the positive
        // button is clicked.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.entries.isEmpty());
        assertEquals(0, list().getCount());

        // Reset restores the defaults passed to setup, bringing back "|" to "l" after the list was
        // emptied.
        activity.findViewById(R.id.btn_reset_pattern).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("l", store.entries.get("|"));
        assertEquals(1, list().getCount());
    }

    @Test
    public void saveThenLoadGivesBackTheRules() {
        add("vv", "w");
        activity.findViewById(R.id.btn_save_config).performClick();
        AlertDialog saveDialog = latestDialog();
        EditText name = (EditText) saveDialog.findViewById(R.id.et_filename);
        // The file-name filter drops the characters that file names may not hold.
        name.setText("my:ru|les?.xml");
        // Removing ":", "|" and "?" from "my:ru|les?.xml" leaves "myrules.xml".
        assertEquals("myrules.xml", name.getText().toString());
        saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The vv rule is changed after the save so that the load can be seen to restore it; the
        // later checks expect "w" again and no key "x".
        store.putEntry("vv", "x", "y");
        activity.findViewById(R.id.btn_load_config).performClick();
        // Item 0 of the load dialog's list is expected to be the file saved above.
        shadowOf(latestDialog().getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.mt_config_loaded), ShadowToast.getTextOfLatestToast());
        assertEquals("w", store.entries.get("vv"));
        assertEquals("l", store.entries.get("|"));
        assertFalse(store.hasKey("x"));
        // The loaded configuration holds vv and the default "|", giving two rows.
        assertEquals(2, list().getCount());
    }

    @Test
    public void rulesAndParagraphModeShapeTheRecognizedText() throws Exception {
        OcrTestFiles.install("eng");
        add("HELLO", "HI");
        // With paragraph mode on, the two drawn lines come back joined by a space rather than on
        // separate lines, as the expected text shows.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_paragraph_scanning_mode", true).commit();
        File page = OcrTestFiles.textImage(new File(activity.getCacheDir(), "page.png"), "HELLO WORLD", "SECOND LINE");
        // The listener writes the text into box, and await polls box while idling the main looper.
        final Object[] box = new Object[1];
        new OcrTask(activity, BitmapFactory.decodeFile(page.getPath()), Collections.singletonList("eng"), new OcrResultListener() {
            @Override
            public void onResult(String result, boolean cancelled) {
                box[0] = result;
            }
        }).execute();

        // "HELLO" becomes "HI" through the added rule; trim drops whitespace around the recognized
        // text.
        assertEquals("HI WORLD SECOND LINE", ((String) OcrTestFiles.await(box)).trim());
    }
}
