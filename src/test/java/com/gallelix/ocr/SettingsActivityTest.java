/*
 * Opens the settings screen without and then with the unlock. It checks which preferences are
 * removed when locked, which are added when unlocked, and where the linked preferences lead. The
 * isPro flag must be set before the activity is built, because the screen is checked as it was
 * built.
 */
package com.gallelix.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Keys that must all be present when unlocked; while locked, they are checked only through the
     * missing "ocr_category".
     */
    private static final String[] OCR_OPTIONS = {"pref_ocr_mode", "pref_char_whitelist", "pref_char_blacklist",
            "pref_character_replacement", "pref_numeric_mode", "pref_disable_dictionary",
            "pref_paragraph_scanning_mode", "pref_multi_language_ocr"};

    @After
    public void tearDown() {
        // isPro is static, so it is reset so that the next test starts locked.
        MainActivity.isPro = false;
    }

    @Test
    public void lockedHidesOcrOptionsAndLinksOpenTheirScreens() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // While locked, the OCR category, full-screen edit and auto-read are removed, but
        // keep-photos stays.
        assertNull(activity.findPreference("ocr_category"));
        assertNull(activity.findPreference("pref_full_screen_edit"));
        assertNull(activity.findPreference("pref_auto_read_text"));
        assertNotNull(activity.findPreference("pref_keep_photos"));
        ListPreference translation = (ListPreference) activity.findPreference("pref_translation_language");
        // findIndexOfValue returns -1 when "de" is missing, and indexing with -1 throws, so this
        // fails unless German is offered.
        assertEquals("de", translation.getEntryValues()[translation.findIndexOfValue("de")]);
        // Equal lengths mean every value has a label shown to the user.
        assertEquals(translation.getEntries().length, translation.getEntryValues().length);

        Preference unlock = activity.findPreference("pref_unlock_features");
        // Both links carry explicit component intents to their own screens.
        assertEquals(IabSettingsActivity.class.getName(), unlock.getIntent().getComponent().getClassName());
        Preference languages = activity.findPreference("pref_manage_languages");
        assertEquals(ManageLanguageSettingsWrapperActivity.class.getName(), languages.getIntent().getComponent().getClassName());
    }

    @Test
    public void unlockedShowsOcrOptions() {
        MainActivity.isPro = true;
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        for (String key : OCR_OPTIONS) {
            assertNotNull(key, activity.findPreference(key));
        }
        assertNotNull(activity.findPreference("pref_full_screen_edit"));
        assertNotNull(activity.findPreference("pref_auto_read_text"));
        // Pro users have nothing left to unlock.
        assertNull(activity.findPreference("pref_unlock_features"));
        // The character-replacement preference opens its configuration screen.
        Intent rules = activity.findPreference("pref_character_replacement").getIntent();
        assertEquals(CharacterReplacementConfigWrapperActivity.class.getName(), rules.getComponent().getClassName());
    }
}
