package com.gallelix.ocrlibrary.language;

import android.content.Context;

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

    public static boolean isInstalled(Context context, String code) {
        return false;
    }

    public static String getTessDataPath() {
        return "/tessdata";
    }
}
