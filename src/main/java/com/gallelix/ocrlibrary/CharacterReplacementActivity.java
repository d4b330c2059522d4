/*
 * Screen for editing the character replacements that are applied to OCR text, built on the
 * inherited key-value list screen. setupConfig binds it to the shared CharacterReplacementStore,
 * and loadEntries turns the store's map into ReplacementEntry rows. Both the add action and a tap
 * on a row open the same dialog, which checks the input and only then writes to the store and
 * refreshes the list.
 */
package com.gallelix.ocrlibrary;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.gallelix.keyvaluemanagerlibrary.KeyValueConfigActivity;
import com.gallelix.keyvaluemanagerlibrary.KeyValueEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CharacterReplacementActivity extends KeyValueConfigActivity {
    /**
     * Set in setupConfig to the same singleton as configManager; it is null until that has run.
     */
    private CharacterReplacementStore store;

    /**
     * With editMode false the entry is the blank one from addEntry, so entry.original is empty and
     * any non-empty new key counts as changed.
     */
    private void showEntryDialog(final ReplacementEntry entry, boolean editMode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Create the layout and fetch its views.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_add_edit_entry, null);
        final EditText originalEdit = (EditText) layout.findViewById(R.id.et_original_characters);
        final EditText replacementEdit = (EditText) layout.findViewById(R.id.et_replacement_characters);

        // Set initial values.
        originalEdit.setText(entry.original);
        replacementEdit.setText(entry.replacement);

        // Setup the dialog appearance and actions.
        builder.setView(layout);
        builder.setTitle(getString(editMode ? R.string.dlg_edit_entry : R.string.dlg_add_entry));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Intentionally left blank to allow for input validation below.
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(true);
        // The dialog has to be created and shown before getButton can return the positive button
        // whose listener is replaced below.
        final AlertDialog dialog = builder.create();

        // Show the dialog.
        dialog.show();

        // Override the positive button click handler for input validation and to allow the dialog to stay open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean valid = true;

                // The key is trimmed but the replacement is kept as typed, so a replacement may be
                // empty or made only of spaces.
                String newOriginal = originalEdit.getText().toString().trim();
                String newReplacement = replacementEdit.getText().toString();

                if (newOriginal.isEmpty()) {
                    Toast.makeText(CharacterReplacementActivity.this, getString(R.string.mt_original_text_cannot_empty), Toast.LENGTH_SHORT).show();

                    valid = false;
                } else if (!entry.original.equals(newOriginal) && store.hasKey(newOriginal)) {
                    Toast.makeText(CharacterReplacementActivity.this, getString(R.string.mt_original_already_exists), Toast.LENGTH_SHORT).show();

                    valid = false;
                } else {
                    // Both key checks run only when the key changed, so saving an entry with its
                    // key untouched skips them. The overlap test covers every stored key,
                    // including the entry's own old key: with "ab" stored, renaming it to "abc" is
                    // rejected because "abc" contains "ab", and adding "a" or "abc" beside it is
                    // rejected too.
                    if (!entry.original.equals(newOriginal) && CharacterReplacementStore.getInstance().hasOverlappingKey(newOriginal)) {
                        Toast.makeText(CharacterReplacementActivity.this, getString(R.string.mt_original_text_cannot_superset_or_subset), Toast.LENGTH_LONG).show();

                        valid = false;
                    }
                }

                if (valid) {
                    // Passes the old key along with the new pair; for a new entry the old key is
                    // the empty string.
                    store.putEntry(entry.original, newOriginal, newReplacement);

                    onRefresh();

                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void setupConfig() {
        configManager = store = CharacterReplacementStore.getInstance();
    }

    @Override
    protected void addEntry() {
        showEntryDialog(new ReplacementEntry("", ""), false);
    }

    @Override
    protected List<KeyValueEntry> loadEntries() {
        // One row per map entry, in the map's own iteration order.
        List<KeyValueEntry> items = new ArrayList<>();
        for (Map.Entry<String, String> row : store.entries.entrySet()) {
            String original = row.getKey();
            String replacement = row.getValue();
            items.add(new ReplacementEntry(original, replacement));
        }
        return items;
    }

    @Override
    protected void onListUpdated() {
        // Attached again each time the list updates; the cast expects the rows built by
        // loadEntries.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReplacementEntry entry = (ReplacementEntry)parent.getAdapter().getItem(position);
                showEntryDialog(entry, true);
            }
        });
    }

    @Override
    protected void setupViews() {
        store.setContext(this);
    }
}
