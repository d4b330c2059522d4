/*
 * Subclass of the library's CharacterReplacementActivity that inherits all its behaviour
 * unchanged.
 */
package com.gallelix.ocr;

import com.gallelix.ocrlibrary.CharacterReplacementActivity;

public class CharacterReplacementConfigWrapperActivity extends CharacterReplacementActivity {
}
