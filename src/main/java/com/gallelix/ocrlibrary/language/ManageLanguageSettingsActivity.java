/*
 * Shows every supported language as a two-line row, its name over its installed state, and lets
 * the user install or delete one with a tap. The rows list is the adapter's data: showLanguages
 * rebuilds it in place from LanguageManager and tells the adapter, and it runs at start, after a
 * deletion and after each download. A download runs in a DownloadTask behind a progress dialog. A
 * deletion is confirmed in a dialog first and runs on the main thread.
 */
package com.gallelix.ocrlibrary.language;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.gallelix.ocrlibrary.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the supported languages, each marked installed or not. A tap on a missing language
 * downloads it; a tap on an installed one asks, then deletes it.
 */
public class ManageLanguageSettingsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /** The list's rows, refilled after each change; the adapter shows them. */
    private List<Map<String, String>> rows = new ArrayList<>();
    /**
     * Made in onCreate over rows. It must exist before showLanguages runs, since that method
     * notifies it.
     */
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.st_manage_languages_title);
        // The keys "name" and "state" fill text1 and text2 of the platform's two-line row.
        // showLanguages must put the same keys into each row.
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "state"}, new int[]{android.R.id.text1, android.R.id.text2});
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        // Comes after setAdapter so the first fill is shown and the adapter is not null when
        // notified.
        showLanguages();
    }

    /** Fills the list, keeping its scroll position: the languages' names, each over its installed state. */
    private void showLanguages() {
        // The same list object is cleared and refilled because the adapter holds this reference.
        // Assigning a new list would leave the adapter showing the old rows.
        rows.clear();
        for (String code : LanguageManager.supportedLanguages) {
            Map<String, String> row = new HashMap<>();
            row.put("name", LanguageManager.getLanguageName(code));
            // isInstalled checks the data file on each call, so the label follows what is on
            // storage, not a cached flag.
            row.put("state", getString(LanguageManager.isInstalled(this, code) ? R.string.lbl_language_installed : R.string.lbl_language_not_installed));
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are built in supportedLanguages order, so the tapped position is also the index of
        // its code.
        final String code = LanguageManager.supportedLanguages[position];
        // The installed state is checked again at tap time rather than read from the row's label.
        if (LanguageManager.isInstalled(this, code)) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.dlg_delete_language, LanguageManager.getLanguageName(code)))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // code is final so the listener can capture it. The list is refilled
                            // so the row reads not installed.
                            LanguageManager.remove(code);
                            showLanguages();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            new DownloadTask(code).execute();
        }
    }

    /** Downloads one language behind a progress dialog, then tells the result and refreshes the list. */
    private class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        private final String code;
        private ProgressDialog progressDialog;

        DownloadTask(String code) {
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            // The last argument makes the dialog indeterminate, because install reports no
            // progress while it downloads.
            progressDialog = ProgressDialog.show(ManageLanguageSettingsActivity.this, null,
                    getString(R.string.dlg_downloading_language, LanguageManager.getLanguageName(code)), true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // install blocks on the network and file writes, which is why it runs here off the
            // main thread.
            return LanguageManager.install(ManageLanguageSettingsActivity.this, code);
        }

        @Override
        protected void onPostExecute(Boolean installed) {
            // The toast takes the language's name and a message chosen by the result, success or
            // download failed.
            progressDialog.dismiss();
            Toast.makeText(ManageLanguageSettingsActivity.this,
                    getString(installed ? R.string.mt_language_installed : R.string.mt_language_download_failed, LanguageManager.getLanguageName(code)),
                    Toast.LENGTH_LONG).show();
            // Refilled whatever the result, so a successful download shows its row as installed.
            showLanguages();
        }
    }
}
