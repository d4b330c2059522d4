package com.gallelix.ocrlibrary.language;

import android.content.Context;
import android.os.Environment;

import java.io.File;

// SKELETON: to be written.
public class LanguageManager {
    public static final String[] supportedLanguages = {"eng", "deu", "equ"};

    public static String getLanguageName(String code) {
        return code;
    }

    public static String getTranslationLanguageCode(String code) {
        return code;
    }

    public static String getSelectionKey(String item) {
        return item;
    }

    /** Whether the language's data file is in the data path. */
    public static boolean isInstalled(Context context, String code) {
        return new File(getTessDataPath(), code + ".traineddata").isFile();
    }

    /** The folder of the language data files: "tessdata" under the library's folder on external storage. */
    public static String getTessDataPath() {
        return Environment.getExternalStorageDirectory() + File.separator + "com.gallelix.ocrlibrary" + File.separator + "tessdata";
    }
}
