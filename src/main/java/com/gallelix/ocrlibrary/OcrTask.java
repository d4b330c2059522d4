/*
 * Runs Tesseract on a bitmap in the background and passes the text to a listener. onPreExecute, on
 * the UI thread, creates the engine, shows a progress dialog with a cancel button and hands over
 * the bitmap. doInBackground recognizes the text, applies the character replacement rules and, if
 * enabled, joins paragraph lines. onPostExecute closes the dialog, ends the engine and calls the
 * listener, which receives null when no engine could be created or the user cancelled; the
 * cancelled flag tells those two cases apart.
 */
package com.gallelix.ocrlibrary;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.googlecode.tesseract.android.TessBaseAPI;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OcrTask extends AsyncTask<Void, Void, String> implements TessBaseAPI.ProgressNotifier {
    private Bitmap bitmap;
    private TessBaseAPI tessApi;
    private ProgressDialog progressDialog;
    private List<String> languages;
    private Context context;
    private OcrResultListener listener;
    /**
     * Set only by the progress dialog's cancel button.
     */
    private boolean cancelled;

    public OcrTask(Context context, Bitmap bitmap, List<String> languages, OcrResultListener listener) {
        // Keep a mutable copy of the input bitmap.
        this.context = context;
        // Copies to a mutable ARGB_8888 bitmap, leaving the caller's bitmap untouched.
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.languages = languages;
        this.progressDialog = new ProgressDialog(context);
        this.listener = listener;
        this.cancelled = false;
    }

    /**
     * Removes spaces and tabs at the start and end of each line, and joins
     * lines that have text on both sides of the line break with a space.
     */
    private static String normalizeParagraphs (String source) {
        // The lookarounds act as line anchors: "  a \n\tb" becomes "a\nb".
        source = source.replaceAll("(?<=\n|^)[\t ]+|[\t ]+(?=$|\n)", "");
        // A dot does not match a newline, so a single break between text joins ("a\nb" becomes "a
        // b") while an empty line between paragraphs survives ("a\n\nb" stays).
        source = source.replaceAll("(?<=.)\n(?=.)", " ");
        return source;
    }

    protected String recognizeText() {
        if (tessApi == null) {
            return null;
        }

        String utf8Text = tessApi.getUTF8Text();

        // Cancel calls stop, which ends getUTF8Text early; the partial text is then dropped.
        if (cancelled) {
            return null;
        }

        String replacedText = utf8Text;
        // Each key is looked for in the unreplaced text but replaced in the running result; with
        // the default rule "|" to "l", "He||o" becomes "Hello".
        for (Map.Entry<String, String> row : CharacterReplacementStore.getInstance().entries.entrySet()) {
            String original = row.getKey();
            String replacement = row.getValue();
            if (utf8Text.contains(original)) {
                replacedText = replacedText.replace(original, replacement);
            }
        }

        utf8Text = replacedText;

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Paragraph joining runs after the replacements, so it sees the replaced text.
        if (defaultSharedPreferences.getBoolean("pref_paragraph_scanning_mode", false)) {
            utf8Text = OcrTask.normalizeParagraphs(utf8Text);
        }

        return utf8Text;
    }

    // Progress reported by Tesseract.
    @Override
    public void onProgressValues(TessBaseAPI.ProgressValues progressValues) {
        progressDialog.setProgress(progressValues.getPercent());
    }

    protected void deliverResult(String text) {
        // The dialog was never shown if engine creation failed.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (tessApi != null) {
            tessApi.end();
        }

        // Notify the listener.
        listener.onResult(text, cancelled);
    }

    @Override
    protected String doInBackground(Void... params) {
        return recognizeText();
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        // Without an engine the method returns at once, so no dialog appears and recognizeText
        // returns null.
        tessApi = OcrHelper.createTessApi(context, languages, this);
        if (tessApi == null) {
            return;
        }

        // Setup the progress dialog.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(context.getString(R.string.dlg_performing_ocr));
        progressDialog.setCancelable(false);
        // Cancel marks the task as cancelled before stopping the engine, so recognizeText sees the
        // flag once getUTF8Text returns.
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                cancelled = true;
                tessApi.stop();
            }
        });
        progressDialog.show();

        tessApi.setImage(bitmap);

        // Seeds the replacement store with "|" to "l" if OcrBaseActivity has not already done so.
        if (!CharacterReplacementStore.getInstance().isInitialized()) {
            TreeMap<String, String> initValues = new TreeMap<String, String>() {{
                put("|", "l");
            }};
            CharacterReplacementStore.getInstance().setup(context, "com.gallelix.ocrlibrary", "character_replacement", initValues);
        }
    }
}
