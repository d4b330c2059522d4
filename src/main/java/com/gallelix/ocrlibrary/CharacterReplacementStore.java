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
    public static CharacterReplacementStore getInstance() {
        if (instance == null) {
            instance = new CharacterReplacementStore();
        }
        return instance;
    }

    // Returns true if the key contains, or is contained in, an existing key.
    public boolean hasOverlappingKey(String key) {
        boolean partialMatch = false;

        for (Map.Entry<String, String> row : entries.entrySet()) {
            String rowKey = row.getKey();
            // "ab" matches the keys "a" and "abc", and an empty key matches every row.
            if (key.contains(rowKey) || rowKey.contains(key)) {
                partialMatch = true;
                break;
            }
        }

        return partialMatch;
    }
}
