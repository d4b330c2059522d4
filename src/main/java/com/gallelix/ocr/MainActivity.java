/*
 * Picks an image, turns it into a bitmap, recognizes its text in the chosen languages and offers
 * actions on that text. The OCR button either calls the base class's startOcr, when image dewarp
 * is unlocked, or goes straight to onOcrComplete(true) for an existing image; onOcrComplete shows
 * the bitmap and starts an OcrTask whose onResult fills the result view. loadLanguages, run on
 * every resume, fills languageCodes in spinner order, and getLanguages maps the spinner's indices
 * back through it. Save, share, PDF and read-aloud check ProFeatures first, and a locked feature
 * opens the unlock screen. The speech engine is created on first use and shut down in onDestroy.
 */
package com.gallelix.ocr;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallelix.imageenhancementlibrary.ImageEnhancementActivity;
import com.gallelix.ocrlibrary.OcrBaseActivity;
import com.gallelix.ocrlibrary.OcrResultListener;
import com.gallelix.ocrlibrary.OcrTask;
import com.gallelix.ocrlibrary.language.LanguageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: picks an image, recognizes its text and acts on the result.
 */
public class MainActivity extends OcrBaseActivity implements View.OnClickListener, OcrResultListener
{
    /** True only for the Pro build, whose package is com.gallelix.ocrpro. */
    public static boolean isPro = R.class.getPackage().getName().equals("com.gallelix.ocrpro");
    /** Whether the store page to open is the Pro one: the page of this build. */
    public static boolean storeTarget = isPro;
    /** True only for builds sold through SlideMe. */
    public static boolean useSlideMe = false;

    /**
     * onActivityResult handles only this code itself; every result, including the enhancement
     * screen's 1004, is also passed to super.
     */
    private static final int REQUEST_EDIT_TEXT = 1003;
    /**
     * Both permission requests share this code, so a grant reruns pickImage, which then asks for
     * whichever permission is still missing.
     */
    private static final int REQUEST_PERMISSIONS = 1005;

    /**
     * Its item positions match languageCodes, because loadLanguages fills both lists in the same
     * loop.
     */
    private MultiSelectSpinner languageSpinner;
    /** The codes of the installed languages, in the spinner's order. */
    private List<String> languageCodes = new ArrayList<>();
    private ImageView imageView;
    private TextView resultView;
    /**
     * Null until readAloud first runs; it is then reused for later reads.
     */
    private TextToSpeech textToSpeech;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Ads are shown from the callback handed to loadPurchases, not here, so they appear only
        // if and when loadPurchases runs it.
        ProFeatures.loadPurchases(this, new Runnable()
        {
            @Override
            public void run()
            {
                AdsHelper.showAds(MainActivity.this);
            }
        });
        AppRater.checkLaunchConditions(this);

        ((TextView) findViewById(R.id.tv_help)).setText(Html.fromHtml(getString(R.string.lbl_help), null, new ListTagHandler()));
        languageSpinner = (MultiSelectSpinner) findViewById(R.id.spinner_languages);
        imageView = (ImageView) findViewById(R.id.iv_photo);
        resultView = (TextView) findViewById(R.id.tv_result);
        findViewById(R.id.btn_select_image).setOnClickListener(this);
        findViewById(R.id.btn_ocr).setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilt on each resume, so languages installed or removed on other screens show up when
        // the user returns.
        loadLanguages();
    }

    /** Offers the installed languages, checked as the spinner last stored them. */
    private void loadLanguages()
    {
        // The stored flags are keyed by the language's display name through getSelectionKey, not
        // by its code.
        SharedPreferences selection = getSharedPreferences("com.gallelix.ocrlibrary.language.selected", MODE_PRIVATE);
        List<String> names = new ArrayList<>();
        List<String> checked = new ArrayList<>();
        // A new list, not a cleared one, so stale codes cannot shift the indices; for example,
        // with eng, deu and fra supported and only eng and fra installed, it becomes [eng, fra]
        // and spinner index 1 means fra.
        languageCodes = new ArrayList<>();
        for (String code : LanguageManager.supportedLanguages)
        {
            if (LanguageManager.isInstalled(this, code))
            {
                String name = LanguageManager.getLanguageName(code);
                languageCodes.add(code);
                names.add(name);
                if (selection.getBoolean(LanguageManager.getSelectionKey(name), false))
                    checked.add(name);
            }
        }
        languageSpinner.setItems(names);
        languageSpinner.setSelection(checked);
    }

    /** The chosen language codes: all of them only in multi-language mode, else the first. */
    private List<String> getLanguages()
    {
        List<String> codes = new ArrayList<>();
        // Each selected index is a position in languageCodes.
        for (int index : languageSpinner.getSelectedIndicies())
            codes.add(languageCodes.get(index));

        boolean multiLanguage = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_multi_language_ocr", false);
        // For example, [eng, fra] with multi-language off, or with it on but not unlocked, becomes
        // [eng]; a list of zero or one code is returned as it is.
        if (codes.size() > 1 && !(multiLanguage && ProFeatures.isMultiLanguageUnlocked()))
            return codes.subList(0, 1);
        return codes;
    }

    /** Asks for the camera and storage permissions one at a time, then for the image source. */
    private void pickImage()
    {
        // The storage check runs only after the camera check returns true, and the dialog opens
        // only when both return true.
        if (PermissionHelper.ensurePermission(this, Manifest.permission.CAMERA, REQUEST_PERMISSIONS)
                && PermissionHelper.ensurePermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_PERMISSIONS))
            showImageSourceDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read; a denial ends the flow without a message.
        if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            pickImage();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_select_image:
                pickImage();
                break;

            case R.id.btn_ocr:
                // Without dewarp, an existing image is recognized as it is; with no image the
                // button does nothing.
                if (ProFeatures.isImageDewarpUnlocked())
                    startOcr();
                else if (getImageFile() != null)
                    onOcrComplete(true);
                break;
        }
    }

    @Override
    protected void onOcrComplete(boolean success)
    {
        if (!success)
        {
            Toast.makeText(this, R.string.mt_problem_process_image, Toast.LENGTH_SHORT).show();
            return;
        }

        // The image is shown before recognition starts, so it stays visible even when no language
        // is chosen.
        Bitmap bitmap = getBitmap();
        imageView.setImageBitmap(bitmap);
        List<String> languages = getLanguages();
        // No chosen language leads to onResult(null, false), which shows the no-language message.
        if (languages.isEmpty())
            onResult(null, false);
        else
            new OcrTask(this, bitmap, languages, this).execute();
    }

    @Override
    public void onResult(String result, boolean cancelled)
    {
        // A null result that was not cancelled means no language was chosen; a cancelled one is
        // dropped without a message.
        if (result == null)
        {
            if (!cancelled)
                Toast.makeText(this, R.string.mt_no_language, Toast.LENGTH_LONG).show();
            return;
        }

        resultView.setText(result);
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_auto_read_text", false)
                && ProFeatures.isTextToSpeechUnlocked())
            readAloud();
    }

    private void readAloud()
    {
        final String text = resultView.getText().toString();
        // QUEUE_FLUSH cuts off any speech still playing.
        if (textToSpeech != null)
        {
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "ocr");
            return;
        }
        // The engine starts asynchronously, so the text is captured and spoken only once onInit
        // reports SUCCESS; if it fails, the field still holds the engine and later calls go
        // straight to speak.
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener()
        {
            @Override
            public void onInit(int status)
            {
                if (status == TextToSpeech.SUCCESS)
                    textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "ocr");
            }
        });
    }

    /** Opens the unlock screen when the feature is locked. */
    private boolean isUnlocked(boolean unlocked)
    {
        // Returns its argument, so callers can join it with further conditions.
        if (!unlocked)
            startActivity(new Intent(this, IabSettingsActivity.class));
        return unlocked;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Read once; every action below works on the text as currently shown, including an empty
        // one.
        String text = resultView.getText().toString();
        switch (item.getItemId())
        {
            case R.id.action_edit:
                Intent editIntent = new Intent(this, EditTextActivity.class);
                editIntent.putExtra("start_text", text);
                if (getImageFile() != null)
                    editIntent.putExtra("image_path", getImageFile().getPath());
                startActivityForResult(editIntent, REQUEST_EDIT_TEXT);
                return true;

            case R.id.action_save_text:
                if (isUnlocked(ProFeatures.isSaveAndShareUnlocked()))
                    saveText(text, createTimestamp() + ".txt");
                return true;

            case R.id.action_save_picture:
                if (isUnlocked(ProFeatures.isSaveAndShareUnlocked()))
                    saveImage(createTimestamp() + ".jpg");
                return true;

            case R.id.action_save_pdf:
                // The unlock check runs first, so a locked feature opens the unlock screen even
                // with no image; when unlocked, no image means nothing is saved.
                if (isUnlocked(ProFeatures.isOutputPdfUnlocked()) && getImageFile() != null)
                    savePdf(createTimestamp(), getLanguages());
                return true;

            case R.id.action_share:
                if (isUnlocked(ProFeatures.isSaveAndShareUnlocked()))
                {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.dlg_share_using)));
                }
                return true;

            case R.id.action_read_aloud:
                if (isUnlocked(ProFeatures.isTextToSpeechUnlocked()))
                    readAloud();
                return true;

            case R.id.action_translate:
                // Defaults to English; both the target language and the text are URL-encoded into
                // the query.
                String language = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_translation_language", "en");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://translate.google.com/?sl=auto&tl="
                        + Uri.encode(language) + "&text=" + Uri.encode(text))));
                return true;

            case R.id.action_enhance:
                if (getImageFile() != null)
                    startActivityForResult(new Intent(this, ImageEnhancementActivity.class).setData(getImageUri()), 1004);
                return true;

            case R.id.action_clear:
                // clearImage drops the base class's image; the view and the result text are
                // cleared separately.
                clearImage();
                imageView.setImageDrawable(null);
                resultView.setText("");
                return true;

            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;

            case R.id.action_manage_languages:
                startActivity(new Intent(this, ManageLanguageSettingsWrapperActivity.class));
                return true;

            case R.id.action_unlock_features:
                startActivity(new Intent(this, IabSettingsActivity.class));
                return true;

            case R.id.action_about:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // The edited text replaces the result only when the editor returned OK with data.
        if (requestCode == REQUEST_EDIT_TEXT && resultCode == RESULT_OK && intent != null)
            resultView.setText(intent.getStringExtra("edited_text"));
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy()
    {
        AdsHelper.destroyAds(this);
        // Shutting down frees the speech engine if readAloud ever created one.
        if (textToSpeech != null)
            textToSpeech.shutdown();
        super.onDestroy();
    }
}
