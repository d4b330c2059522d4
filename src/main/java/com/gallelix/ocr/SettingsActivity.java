/*
 * Builds the settings screen from the preferences resource, then removes each entry whose paid
 * feature ProFeatures reports locked, and appends a translation language list generated from
 * LanguageManager. onResume rebuilds the whole screen every time, so unlocks made while away show
 * on return. onPostCreate inserts a toolbar whose back arrow finishes the activity.
 */
package com.gallelix.ocr;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.gallelix.ocrlibrary.language.LanguageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for setting user preferences globally.
 */
public class SettingsActivity extends PreferenceActivity
{
    private void populatePreferences()
    {
        // Clearing the screen first keeps the resource from being added onto the previous pass's
        // entries, which would duplicate them on every resume.
        setPreferenceScreen(null);
        addPreferencesFromResource(R.xml.preferences);
        PreferenceScreen prefScreen = getPreferenceScreen();

        // OCR settings category
        PreferenceCategory ocrCat = (PreferenceCategory)findPreference("ocr_category");

        // Remove OCR options that the user hasn't unlocked
        if (!ProFeatures.isOcrModesUnlocked())
        {
            // These six entries depend on one purchase, so they are removed or kept together.
            ocrCat.removePreference(ocrCat.findPreference("pref_ocr_mode"));
            ocrCat.removePreference(ocrCat.findPreference("pref_char_whitelist"));
            ocrCat.removePreference(ocrCat.findPreference("pref_char_blacklist"));
            ocrCat.removePreference(ocrCat.findPreference("pref_character_replacement"));
            ocrCat.removePreference(ocrCat.findPreference("pref_numeric_mode"));
            ocrCat.removePreference(ocrCat.findPreference("pref_disable_dictionary"));
        }
        if(!ProFeatures.isParagraphScanningUnlocked())
            ocrCat.removePreference(ocrCat.findPreference("pref_paragraph_scanning_mode"));
        if(!ProFeatures.isMultiLanguageUnlocked())
            ocrCat.removePreference(ocrCat.findPreference("pref_multi_language_ocr"));

        // If we've removed them all, remove the category heading
        if (!ProFeatures.isOcrModesUnlocked() &&
            !ProFeatures.isParagraphScanningUnlocked() &&
            !ProFeatures.isMultiLanguageUnlocked() )
        {
            // The heading goes only when all three checks fail; with any one unlocked it stays,
            // holding just that subset.
            prefScreen.removePreference(ocrCat);
        }

        // Miscellaneous settings category
        PreferenceCategory miscCat = (PreferenceCategory)findPreference("misc_category");
        // The misc category itself is never removed, whatever is locked.
        if(!ProFeatures.isFullScreenEditingUnlocked())
            miscCat.removePreference(miscCat.findPreference("pref_full_screen_edit"));
        if(!ProFeatures.isTextToSpeechUnlocked())
            miscCat.removePreference(miscCat.findPreference("pref_auto_read_text"));

        // The 'unlock all' option should disappear for Pro users
        if( MainActivity.isPro )
            miscCat.removePreference(miscCat.findPreference("pref_unlock_features"));

        // Language settings
        PreferenceCategory langCat = (PreferenceCategory)findPreference("language_category");

        // Preferred translation language
        ListPreference translationLangPref = new ListPreference(this);
        // Built in code rather than from XML because its entries come from
        // LanguageManager.supportedLanguages; since the screen is cleared each pass, a fresh one
        // is added every time.
        setupLanguagePreference(translationLangPref);
        langCat.addPreference(translationLangPref);
    }

    /**
     * Set up the parameters for the translation language preference control.
     */
    private void setupLanguagePreference(ListPreference translationLangPref)
    {
        // Add each supported language
        List<String> languageNames = new ArrayList<String>();
        List<String> languageCodes = new ArrayList<String>();
        for(String tessLangCode : LanguageManager.supportedLanguages)
        {
            // Names and codes are added in the same branch, so the two lists stay index-aligned,
            // as entries and entry values must be.
            if(!tessLangCode.equals("equ"))
            {
                languageNames.add(LanguageManager.getLanguageName(tessLangCode));
                languageCodes.add(LanguageManager.getTranslationLanguageCode(tessLangCode));
            }
        }

        // The zero-length array only supplies the String element type; toArray allocates one of
        // the right size.
        String[] dummyTypeArray = new String[0];
        translationLangPref.setEntries(languageNames.toArray(dummyTypeArray));
        translationLangPref.setEntryValues(languageCodes.toArray(dummyTypeArray));
        translationLangPref.setKey("pref_translation_language");
        translationLangPref.setTitle(getString(R.string.st_translation_language_title));
        translationLangPref.setSummary(getString(R.string.st_translation_language_summary));
        // "en" is used while pref_translation_language has no stored value.
        translationLangPref.setDefaultValue("en");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Preferences are filled in onResume instead, which runs after this.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // Build toolbar
        LinearLayout root = (LinearLayout)findViewById(android.R.id.list).getParent().getParent().getParent();
        // root is found three parents above the list view, so this depends on PreferenceActivity's
        // built-in layout; attachToRoot is false so the toolbar can be inserted at index 0, above
        // the list.
        Toolbar bar = (Toolbar)LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        root.addView(bar, 0);
        bar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Tint the home button
        Drawable homeIcon = bar.getNavigationIcon();
        // The navigation icon may be absent; when present it is tinted white within its own shape
        // by SRC_ATOP.
        if (homeIcon != null)
            homeIcon.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        populatePreferences();
    }
}
