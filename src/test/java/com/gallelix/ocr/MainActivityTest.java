/*
 * Drives MainActivity through the user's main paths. The gallery, camera, crop app and
 * text-to-speech engine are all played through Robolectric shadows. Each test installs language
 * data, marks languages as chosen, sets preferences, launches the activity and picks an image. It
 * then waits for OCR running off the main thread to fill the result view, and checks the saved
 * files, the started intents, the spoken text and how the MainActivity.isPro flag gates actions.
 * The helpers share the fields activity and picture, so launch has to run before any helper that
 * touches the activity.
 */
package com.gallelix.ocr;

import static com.gallelix.ocrlibrary.OcrTestFiles.install;
import static com.gallelix.ocrlibrary.OcrTestFiles.textImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.gallelix.imageenhancementlibrary.ImageEnhancementActivity;
import com.gallelix.ocrlibrary.OcrTestFiles;
import com.gallelix.ocrlibrary.language.LanguageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by launch; result, imageFile, pickAndCrop and select all act on this instance.
     */
    private MainActivity activity;
    /**
     * A PNG in the cache directory with text drawn on it; tests can redraw it with other text
     * before picking.
     */
    private File picture;

    @Before
    public void setUp() throws Exception {
        OcrTestFiles.resetFileProvider();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a phone, Pictures and the other public folders are on external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Both permissions are granted up front so that picking never stops to ask; the permission
        // test denies them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With this flag set, picking goes straight on to the crop step. The permission test
        // clears all preferences so that the notice appears.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("no_alert_on_processimage", true).commit();
        picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        textImage(picture, "HELLO WORLD");
    }

    @After
    public void tearDown() {
        // isPro is static, so it outlives the activity and has to be reset after every test.
        MainActivity.isPro = false;
    }

    /** Checks the languages in the chooser, as the user's earlier choice. */
    private static void choose(String... names) {
        // Each name becomes one true boolean in the selection preferences, keyed by
        // LanguageManager.getSelectionKey.
        for (String name : names) {
            RuntimeEnvironment.getApplication().getSharedPreferences("com.gallelix.ocrlibrary.language.selected", 0)
                    .edit().putBoolean(LanguageManager.getSelectionKey(name), true).commit();
        }
    }

    /**
     * Polls up to 600 times, 50 ms apart (about 30 s), idling the main looper each round. One more
     * idle afterwards runs whatever was posted as the condition became true. A timeout does not
     * fail here; the caller's next assertion does.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String result() {
        return ((TextView) activity.findViewById(R.id.tv_result)).getText().toString();
    }

    /** The working image file, where the crop app left the picture. */
    private File imageFile() {
        File file = new File(activity.getExternalFilesDir(null), "ocr_image.jpg");
        // A missing file gives null, which is what the test after Clear checks for.
        return file.exists() ? file : null;
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks the picture from the gallery and lets the crop app keep it whole, as on the phone. */
    private void pickAndCrop() {
        activity.findViewById(R.id.btn_select_image).performClick();
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 1 of the source dialog is the gallery; row 0 is the camera.
        shadowOf(source.getListView()).performItemClick(1);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // An empty result means the crop app kept the whole picture in place.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Drains every started activity still queued, so that later getNextStartedActivity calls
        // see only what the next step starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // The gallery and the crop app have answered.
        }
    }

    /** Plays the text-to-speech engine: it gets ready, and says what the app gave it. */
    private static String spoken() {
        // Null means the app never created a speech engine.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts == null) {
            return null;
        }
        // Reports the engine ready on every call, including the repeated calls from waitFor, so
        // any text the app speaks after initialising is recorded.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }

    private void select(int menuItem) {
        // The item is built from its id alone, with no menu inflated, and passed straight to the
        // handler.
        activity.onOptionsItemSelected(new RoboMenuItem(menuItem));
    }

    @Test
    public void pickedImageIsCroppedAndItsTextShownAndRead() throws Exception {
        install("eng");
        choose("English");
        // Reading aloud needs both the unlock and the auto-read preference; without the unlock,
        // speech is gated, as lockedActionsOpenTheUnlockScreen shows.
        MainActivity.isPro = true;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_auto_read_text", true).commit();
        launch();

        pickAndCrop();
        waitFor(() -> !result().isEmpty());

        assertEquals("HELLO WORLD", result().trim());
        waitFor(() -> spoken() != null);
        // The spoken text is compared with the untrimmed result, so the two must match exactly.
        assertEquals(result(), spoken());
    }

    @Test
    public void cameraPhotoIsRecognizedAndNotKept() throws Exception {
        install("eng");
        choose("English");
        launch();
        activity.findViewById(R.id.btn_select_image).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera intent names the file it wants through EXTRA_OUTPUT; the test writes the
        // picture's bytes there, as a camera app would.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(photo)) {
            out.write(Files.readAllBytes(picture.toPath()));
        }
        // The camera answers with no data, so the app has to read the photo from the location it
        // chose itself.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor(() -> !result().isEmpty());

        assertEquals("HELLO WORLD", result().trim());
        File photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "OCR Images");
        // list() would return null and fail if the folder were missing, so the folder must exist
        // and hold no photo after recognition.
        assertEquals(0, photos.list().length);
    }

    @Test
    public void adsShownUnlessRemoved() {
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adLayout).getVisibility());

        MainActivity.isPro = true;
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        // Only isPro changes between the two launches, and it decides whether the ad layout is
        // shown.
        assertEquals(View.GONE, activity.findViewById(R.id.adLayout).getVisibility());
    }

    @Test
    public void pickAsksForPermissionsThenShowsTheNoticeUntilGotIt() {
        // Denies both permissions and clears every default preference, including
        // no_alert_on_processimage.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        launch();
        activity.findViewById(R.id.btn_select_image).performClick();
        // Each pass expects one request for the next permission, camera first and then storage. It
        // drops any started activity, then grants the permission and reports it as granted.
        for (String permission : new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(permission, request.requestedPermissions[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
        }
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Each gallery answer brings up the notice. After either button, a request with code 16494
        // starts. Only the positive button stops the notice, which the third pick below shows.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(16494, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        }
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(16494, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Three dialogs: the source chooser and two notices, so the third pick showed none.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void withoutLanguageTheUserIsTold() throws Exception {
        launch();
        pickAndCrop();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.mt_no_language), ShadowToast.getTextOfLatestToast());
        // With no language chosen, recognition never fills the result view.
        assertEquals("", result());
    }

    @Test
    public void severalLanguagesOnlyWhenUnlockedAndChosen() throws Exception {
        install("eng");
        install("deu");
        choose("English", "German");
        // Redraws the picture with German words so that recognizing them needs the German data.
        textImage(picture, "Größe Straße");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_multi_language_ocr", true).commit();
        launch();
        pickAndCrop();
        waitFor(() -> !result().isEmpty());
        // English alone has no "ß".
        assertFalse(result().contains("ß"));

        MainActivity.isPro = true;
        // Clear empties the result and the working image before the second pick.
        select(R.id.action_clear);
        pickAndCrop();
        waitFor(() -> !result().isEmpty());
        // Once unlocked, both chosen languages are used, and the German letters come through.
        assertTrue(result().contains("Größe Straße"));
    }

    @Test
    public void ocrButtonDewarpsFirstOnlyWhenUnlocked() throws Exception {
        install("eng");
        choose("English");
        launch();
        activity.findViewById(R.id.btn_ocr).performClick();
        // Without a picked image the OCR button starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A page of twenty numbered lines of text.
        String[] lines = new String[20];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = "The quick brown fox jumps over the lazy dog " + i;
        }
        textImage(picture, lines);
        pickAndCrop();
        waitFor(() -> !result().isEmpty());
        // Keeps the working image's bytes as they were right after the first recognition, for the
        // two comparisons below.
        byte[] cropped = Files.readAllBytes(imageFile().toPath());

        ((TextView) activity.findViewById(R.id.tv_result)).setText("");
        activity.findViewById(R.id.btn_ocr).performClick();
        waitFor(() -> !result().isEmpty());
        // Without the unlock, running OCR again leaves the working image byte for byte as it was.
        assertTrue(java.util.Arrays.equals(cropped, Files.readAllBytes(imageFile().toPath())));

        MainActivity.isPro = true;
        ((TextView) activity.findViewById(R.id.tv_result)).setText("");
        activity.findViewById(R.id.btn_ocr).performClick();
        waitFor(() -> !result().isEmpty());
        // With the unlock, the working image is rewritten before recognition, and the text still
        // comes through.
        assertFalse(java.util.Arrays.equals(cropped, Files.readAllBytes(imageFile().toPath())));
        assertTrue(result().contains("quick brown fox"));
    }

    @Test
    public void lockedActionsOpenTheUnlockScreen() {
        launch();
        int[] gated = {R.id.action_save_text, R.id.action_save_picture, R.id.action_save_pdf, R.id.action_share,
                R.id.action_read_aloud};
        // Each action opens the unlock screen. getNextStartedActivity removes the intent it
        // returns, so each pass sees only its own intent.
        for (int item : gated) {
            select(item);
            assertEquals(IabSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Selecting read-aloud while locked must not speak anything.
        assertNull(spoken());
    }

    @Test
    public void unlockedActionsGiveTheirResults() throws Exception {
        install("eng");
        choose("English");
        MainActivity.isPro = true;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_translation_language", "de").commit();
        launch();
        pickAndCrop();
        waitFor(() -> !result().isEmpty());
        String text = result();
        // Saved outputs go to folders under external storage: Text, Picture and PDF.
        File outputs = new File(Environment.getExternalStorageDirectory(), "OCR outputs");

        select(R.id.action_save_text);
        File[] texts = new File(outputs, "Text").listFiles();
        // The first saved text file holds exactly the displayed result.
        assertEquals(text, new String(Files.readAllBytes(texts[0].toPath())));
        select(R.id.action_save_picture);
        assertTrue(new File(outputs, "Picture").listFiles()[0].getName().endsWith(".jpg"));

        // The PDF is written in the background. This polls up to 600 times, 50 ms apart, for the
        // viewer intent that the app starts afterwards.
        select(R.id.action_save_pdf);
        Intent viewer = null;
        for (int i = 0; i < 600 && viewer == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            viewer = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("application/pdf", viewer.getType());
        File pdf = new File(outputs, "PDF").listFiles()[0];
        // Runs the pdftotext tool on the host, which has to be on the PATH; "-" makes it write the
        // text to standard output.
        Process pdftotext = new ProcessBuilder("pdftotext", pdf.getPath(), "-").start();
        assertTrue(new String(pdftotext.getInputStream().readAllBytes()).contains("HELLO WORLD"));

        select(R.id.action_share);
        // The started intent wraps the share intent in EXTRA_INTENT, and the text travels inside
        // that share intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
        select(R.id.action_translate);
        Uri translation = shadowOf(activity).getNextStartedActivity().getData();
        // The translation link carries the target language in "tl" and the recognized text in
        // "text".
        assertEquals("de", translation.getQueryParameter("tl"));
        assertEquals(text, translation.getQueryParameter("text"));
        select(R.id.action_read_aloud);
        waitFor(() -> spoken() != null);
        assertEquals(text, spoken());

        select(R.id.action_enhance);
        Intent enhance = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageEnhancementActivity.class.getName(), enhance.getComponent().getClassName());
        // The enhancement screen gets the working image as the path of its data URI.
        assertEquals(imageFile().getPath(), enhance.getData().getPath());

        select(R.id.action_edit);
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(text, edit.getStringExtra("start_text"));
        assertEquals(imageFile().getPath(), edit.getStringExtra("image_path"));
        // The editor's "edited_text" result replaces the displayed text.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("edited_text", "EDITED"));
        assertEquals("EDITED", result());

        select(R.id.action_clear);
        assertEquals("", result());
        // Clear also deletes the working image file.
        assertNull(imageFile());
        // texts was listed before Clear, so this checks that earlier listing, not the folder as it
        // is now.
        assertNotEquals(0, texts.length);
    }
}
