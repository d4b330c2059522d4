package com.gallelix.ocrlibrary.language;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.gallelix.ocrlibrary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The OCR languages: their names and translation codes, where their data files live, and
 * installing and removing those files.
 */
public class LanguageManager {
    /** One row per language: Tesseract code, name, the translator's code (none for equations). */
    private static final String[][] LANGUAGES = {
            {"afr", "Afrikaans", "af"}, {"sqi", "Albanian", "sq"}, {"ara", "Arabic", "ar"},
            {"aze", "Azerbaijani", "az"}, {"eus", "Basque", "eu"}, {"bel", "Belarusian", "be"},
            {"ben", "Bengali", "bn"}, {"bul", "Bulgarian", "bg"}, {"cat", "Catalan", "ca"},
            {"chi_sim", "Chinese (Simplified)", "zh-CN"}, {"chi_tra", "Chinese (Traditional)", "zh-TW"},
            {"hrv", "Croatian", "hr"}, {"ces", "Czech", "cs"}, {"dan", "Danish", "da"},
            {"nld", "Dutch", "nl"}, {"eng", "English", "en"}, {"equ", "Equations", null},
            {"epo", "Esperanto", "eo"}, {"est", "Estonian", "et"}, {"fin", "Finnish", "fi"},
            {"fra", "French", "fr"}, {"glg", "Galician", "gl"}, {"deu", "German", "de"},
            {"ell", "Greek", "el"}, {"heb", "Hebrew", "iw"}, {"hin", "Hindi", "hi"},
            {"hun", "Hungarian", "hu"}, {"isl", "Icelandic", "is"}, {"ind", "Indonesian", "id"},
            {"ita", "Italian", "it"}, {"jpn", "Japanese", "ja"}, {"kan", "Kannada", "kn"},
            {"kor", "Korean", "ko"}, {"lav", "Latvian", "lv"}, {"lit", "Lithuanian", "lt"},
            {"mkd", "Macedonian", "mk"}, {"msa", "Malay", "ms"}, {"mal", "Malayalam", "ml"},
            {"mlt", "Maltese", "mt"}, {"nor", "Norwegian", "no"}, {"pol", "Polish", "pl"},
            {"por", "Portuguese", "pt"}, {"ron", "Romanian", "ro"}, {"rus", "Russian", "ru"},
            {"srp", "Serbian", "sr"}, {"slk", "Slovak", "sk"}, {"slv", "Slovenian", "sl"},
            {"spa", "Spanish", "es"}, {"swa", "Swahili", "sw"}, {"swe", "Swedish", "sv"},
            {"tgl", "Tagalog", "tl"}, {"tam", "Tamil", "ta"}, {"tel", "Telugu", "te"},
            {"tha", "Thai", "th"}, {"tur", "Turkish", "tr"}, {"ukr", "Ukrainian", "uk"},
            {"vie", "Vietnamese", "vi"}};

    /** The Tesseract codes of all languages offered, in the order of their names. */
    public static final String[] supportedLanguages = new String[LANGUAGES.length];

    static {
        for (int i = 0; i < LANGUAGES.length; i++) {
            supportedLanguages[i] = LANGUAGES[i][0];
        }
    }

    /** The column of the language's row, or null for an unknown code. */
    private static String lookUp(String code, int column) {
        for (String[] row : LANGUAGES) {
            if (row[0].equals(code)) {
                return row[column];
            }
        }
        return null;
    }

    /** The readable name of a language, e.g. "deu" gives "German". */
    public static String getLanguageName(String code) {
        return lookUp(code, 1);
    }

    /** The code a translator takes for a language, e.g. "deu" gives "de". */
    public static String getTranslationLanguageCode(String code) {
        return lookUp(code, 2);
    }

    /** The key under which the chooser stores whether the language named item is chosen. */
    public static String getSelectionKey(String item) {
        return "language_" + item;
    }

    /** Whether the language's data file is in the data path. */
    public static boolean isInstalled(Context context, String code) {
        return dataFile(code).isFile();
    }

    /**
     * Downloads the language's data file from the location set in the preferences into the data
     * path. The file is written under a temporary name and renamed when complete, so a failed
     * download leaves nothing behind. Blocks; returns whether the language is now installed.
     */
    public static boolean install(Context context, String code) {
        File file = dataFile(code);
        File partFile = new File(file.getPath() + ".part");
        String location = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_language_download_location", context.getString(R.string.pref_language_download_location_default));
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(location + file.getName()).openConnection();
            try {
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(partFile);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            return partFile.renameTo(file);
        } catch (IOException e) {
            return false;
        } finally {
            // Only left when the download failed.
            partFile.delete();
        }
    }

    /** The language's data file in the data path. */
    private static File dataFile(String code) {
        return new File(getTessDataPath(), code + ".traineddata");
    }

    /** Deletes the language's data file. */
    public static void remove(String code) {
        dataFile(code).delete();
    }

    /** The folder of the language data files: "tessdata" under the library's folder on external storage. */
    public static String getTessDataPath() {
        return Environment.getExternalStorageDirectory() + File.separator + "com.gallelix.ocrlibrary" + File.separator + "tessdata";
    }
}
