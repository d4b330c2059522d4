/*
 * Tests the language management screen, whose rows follow LanguageManager.supportedLanguages,
 * against a local HTTP server that is set as the download location. Tapping a row downloads that
 * language's traineddata while a progress dialog shows, and a toast reports the outcome. Tapping
 * an installed row asks before deleting the file, and failed downloads leave the language folder
 * empty. setUp starts the server and builds the activity before each test, and tearDown stops the
 * server. The tap, state, awaitToasts and answer helpers drive the list and its dialogs, and a
 * last test checks the names and translation codes from LanguageManager.
 */
package com.gallelix.ocrlibrary.language;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gallelix.ocr.ManageLanguageSettingsWrapperActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/** The Manage languages screen against a language file server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ManageLanguagesTest {
    /**
     * These bytes are served for eng and then compared with the installed file.
     */
    private static final byte[] DATA = "fake language data".getBytes();
    private HttpServer server;
    private ListView list;
    /**
     * This is the same folder that OcrTestFiles.install copies into.
     */
    private final File dir = new File(LanguageManager.getTessDataPath());

    @Before
    public void setUp() throws IOException {
        // eng is served whole, fra breaks off after a few bytes, anything else is 404.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/eng.traineddata", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The declared length equals the body, so the client receives a complete response.
                exchange.sendResponseHeaders(200, DATA.length);
                exchange.getResponseBody().write(DATA);
                exchange.close();
            }
        });
        server.createContext("/fra.traineddata", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of 0 makes HttpServer send a chunked body of unknown length; the
                // exception then leaves that body unfinished.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(DATA);
                exchange.getResponseBody().flush();
                throw new IOException("connection lost");
            }
        });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_language_download_location", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
        ViewGroup content = Robolectric.buildActivity(ManageLanguageSettingsWrapperActivity.class).setup().get().findViewById(android.R.id.content);
        // The screen's list is the first child of the content view.
        list = (ListView) content.getChildAt(0);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private int tap(String code) {
        // The position is the code's index in supportedLanguages, in the same order as the list
        // rows.
        int position = Arrays.asList(LanguageManager.supportedLanguages).indexOf(code);
        list.performItemClick(null, position, position);
        return position;
    }

    private String state(int position) {
        // Each row item is a map whose "state" entry is the text shown for that language.
        return (String) ((Map<?, ?>) list.getItemAtPosition(position)).get("state");
    }

    /** Runs the main looper until the count of toasts is reached; returns the latest one. */
    private static String awaitToasts(int count) throws InterruptedException {
        // The loop runs at most 500 rounds of 10 ms, about 5 seconds; idling lets the task's
        // completion and its toast run.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsThenDeletesAfterAsking() throws Exception {
        int position = tap("eng");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is already showing right after the tap.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals("English is installed.", awaitToasts(1));
        assertFalse(progress.isShowing());
        File file = new File(dir, "eng.traineddata");
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
        assertEquals("Installed", state(position));

        // Tapping an installed language asks first: the negative answer keeps the file, and the
        // positive answer deletes it.
        tap("eng");
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        tap("eng");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertEquals("Not installed, tap to download", state(position));
    }

    @Test
    public void failedDownloadsLeaveNothing() throws Exception {
        // deu has no context on the server, so it receives a 404.
        int position = tap("deu");
        assertEquals("German could not be downloaded.", awaitToasts(1));
        tap("fra");
        // The toast count is cumulative across the test, so the second failure waits for a count
        // of 2.
        assertEquals("French could not be downloaded.", awaitToasts(2));
        // Neither the 404 nor the broken fra transfer leaves a file behind.
        assertEquals(0, dir.list().length);
        assertEquals("Not installed, tap to download", state(position));
    }

    @Test
    public void namesAndTranslationCodes() {
        // equ is in the supported list but has no translation code, as the last check shows.
        assertTrue(Arrays.asList(LanguageManager.supportedLanguages).contains("equ"));
        assertEquals("German", LanguageManager.getLanguageName("deu"));
        assertEquals("de", LanguageManager.getTranslationLanguageCode("deu"));
        assertEquals("Chinese (Simplified)", LanguageManager.getLanguageName("chi_sim"));
        assertEquals("zh-CN", LanguageManager.getTranslationLanguageCode("chi_sim"));
        assertEquals("en", LanguageManager.getTranslationLanguageCode("eng"));
        assertNull(LanguageManager.getTranslationLanguageCode("equ"));
    }
}
