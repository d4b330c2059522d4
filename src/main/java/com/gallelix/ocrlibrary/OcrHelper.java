/*
 * Builds and configures a Tesseract engine for a list of installed languages. The languages are
 * joined into one string, preferences decide which engine variables are passed at init, and the
 * page segmentation mode is set last. If any language is not installed it returns null before an
 * engine exists, so callers must check the result.
 */
package com.gallelix.ocrlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.gallelix.ocrlibrary.language.LanguageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OcrHelper {
    /**
     * The progress notifier goes to the engine constructor, so recognition progress is reported to
     * it.
     */
    public static TessBaseAPI createTessApi(Context context, List<String> languages, TessBaseAPI.ProgressNotifier progressNotifier) {
        // Stays empty when the list is null or empty.
        String languageString = "";
        if (languages != null && languages.size() > 0) {
            // Concatenate the input languages, separated by a + character.
            for (String inputLanguage : languages) {
                // One missing language stops the whole build; no partial language string is used.
                if (!LanguageManager.isInstalled(context, inputLanguage)) {
                    return null;
                }
                // For the list eng, deu the loop builds "eng+deu": the separator goes before every
                // language except the first.
                if (!languageString.isEmpty()) {
                    languageString += "+";
                }
                languageString += inputLanguage;
            }
        }

        String tessDataPath = LanguageManager.getTessDataPath();
        // Keeps everything before the last separator, so a path ending in /files/tessdata becomes
        // the /files folder; Tesseract is given the folder that contains tessdata.
        String path = tessDataPath.substring(0, tessDataPath.lastIndexOf(File.separator));

        // Setup Tesseract variable list.
        List<String> variableNames = new ArrayList<>();
        List<String> variableValues = new ArrayList<>();

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        boolean disableDictionary = defaultSharedPreferences.getBoolean("pref_disable_dictionary", false);
        if (disableDictionary) {
            // Turn off the dictionary word lists.
            variableNames.add("load_system_dawg");
            variableValues.add("F");
            variableNames.add("load_freq_dawg");
            variableValues.add("F");
            variableNames.add("load_punc_dawg");
            variableValues.add("F");
            variableNames.add("load_number_dawg");
            variableValues.add("F");
            variableNames.add("load_unambig_dawg");
            variableValues.add("F");
            variableNames.add("load_bigram_dawg");
            variableValues.add("F");
            variableNames.add("load_fixed_length_dawgs");
            variableValues.add("F");
        }

        boolean numericMode = defaultSharedPreferences.getBoolean("pref_numeric_mode", false);
        if (numericMode) {
            // Set to 1 only when the numeric mode preference is on; otherwise the engine default
            // stays.
            variableNames.add("classify_bln_numeric_mode");
            variableValues.add("1");
        }

        String characterWhitelist = defaultSharedPreferences.getString("pref_char_whitelist", "");
        // The whitelist and blacklist are passed exactly as stored, and an empty preference adds
        // nothing.
        if (!characterWhitelist.isEmpty()) {
            variableNames.add("tessedit_char_whitelist");
            variableValues.add(characterWhitelist);
        }

        String characterBlacklist = defaultSharedPreferences.getString("pref_char_blacklist", "");
        if (!characterBlacklist.isEmpty()) {
            variableNames.add("tessedit_char_blacklist");
            variableValues.add(characterBlacklist);
        }

        // Extra variables for the following languages: Chinese (simplified/traditional), Japanese, Korean.
        if (languageString.equals("chi_sim") || languageString.equals("chi_tra") || languageString.equals("jpn") || languageString.equals("kor")) {
            variableNames.add("chop_enable");
            variableValues.add("T");
            variableNames.add("use_new_state_cost");
            variableValues.add("F");
            variableNames.add("segment_segcost_rating");
            variableValues.add("F");
            variableNames.add("enable_new_segsearch");
            variableValues.add("0");
            variableNames.add("language_model_ngram_on");
            variableValues.add("0");
            variableNames.add("textord_force_make_prop_words");
            variableValues.add("F");
            variableNames.add("edges_max_children_per_outline");
            variableValues.add("40");
        }

        TessBaseAPI tessBaseAPI = new TessBaseAPI(progressNotifier);

        // The init with variables is used only when some preference added a variable; otherwise
        // the plain two-argument init is used.
        if (variableNames.size() > 0) {
            tessBaseAPI.init(path, languageString, TessBaseAPI.OEM_DEFAULT, variableNames.toArray(new String[variableNames.size()]), variableValues.toArray(new String[variableValues.size()]));
        } else {
            tessBaseAPI.init(path, languageString);
        }

        // Page segmentation mode from the preferences, 6 by default.
        tessBaseAPI.setPageSegMode(Integer.parseInt(defaultSharedPreferences.getString("pref_ocr_mode", "6")));

        // The engine is returned initialized, and it is not ended here.
        return tessBaseAPI;
    }
}
