/*
 * Mutable pair of the text to find and its replacement, given to the key-value list as key and
 * value; the editing dialog reads both fields directly.
 */
package com.gallelix.ocrlibrary;

import com.gallelix.keyvaluemanagerlibrary.KeyValueEntry;

public class ReplacementEntry implements KeyValueEntry {
    public String original;
    public String replacement;

    public ReplacementEntry(String original, String replacement) {
        this.original = original;
        this.replacement = replacement;
    }

    @Override
    public String getKey() {
        return original;
    }

    @Override
    public String getValue() {
        return replacement;
    }
}
