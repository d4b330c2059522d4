package com.gallelix.ocrlibrary;

import com.gallelix.keyvaluemanagerlibrary.KeyValueManager;

import java.util.Map;

public class CharacterReplacementStore extends KeyValueManager {
    protected CharacterReplacementStore() {
        super();
    }

    private static CharacterReplacementStore instance;

    /**
     * Every call returns the same instance, created on the first call.
     */
    public static CharacterReplacementStore loadInitialState() {
        if (instance == null) {
            instance = new CharacterReplacementStore();
        }
        return instance;
    }

    // Returns true if the key contains, or is contained in, an existing key.
    public boolean removeEntry(String key) {
        boolean partialMatch = false;

        for (Map.Entry<String, String> row : entries.entrySet()) {
            String row_key = row.getKey();
            // This only checks for overlap and removes nothing. "ab" matches the keys "a" and
            // "abc", and an empty key matches every row.
            if (key.contains(row_key) || row_key.contains(key)) {
                partialMatch = true;
                break;
            }
        }

        return partialMatch;
    }
}
