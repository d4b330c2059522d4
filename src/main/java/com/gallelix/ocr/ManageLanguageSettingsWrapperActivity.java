/*
 * Subclass of the library's ManageLanguageSettingsActivity that inherits all its behaviour
 * unchanged.
 */
package com.gallelix.ocr;

import com.gallelix.ocrlibrary.language.ManageLanguageSettingsActivity;

public class ManageLanguageSettingsWrapperActivity extends ManageLanguageSettingsActivity {
}
