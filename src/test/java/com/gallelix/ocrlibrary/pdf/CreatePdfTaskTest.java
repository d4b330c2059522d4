/*
 * Runs CreatePdfTask on a drawn two-line page. With English data installed, the task reports true
 * and writes base + ".pdf", and pdftotext must read both lines back from that file. With a
 * language that is not installed, it reports false and no file exists. run passes a single
 * language and waits on the callback's Boolean through await.
 */
package com.gallelix.ocrlibrary.pdf;

import static com.gallelix.ocrlibrary.OcrTestFiles.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallelix.ocrlibrary.OcrTestFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CreatePdfTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Object run(File image, File base, String language) throws Exception {
        final Object[] box = new Object[1];
        new CreatePdfTask(RuntimeEnvironment.getApplication(), image, base, Collections.singletonList(language), new PdfCallback() {
            @Override
            public void onComplete(boolean success) {
                box[0] = success;
            }
        }).execute();
        return await(box);
    }

    @Test
    public void writesSearchablePdfOfTheImage() throws Exception {
        OcrTestFiles.install("eng");
        File image = OcrTestFiles.textImage(folder.newFile("page.png"), "Searchable paper", "holds words");
        File base = new File(folder.getRoot(), "out");

        assertEquals(true, run(image, base, "eng"));
        // The PDF is written at the base path plus ".pdf"; pdftotext with "-" prints the extracted
        // text to standard output.
        Process pdftotext = new ProcessBuilder("pdftotext", base + ".pdf", "-").start();
        String text = new String(pdftotext.getInputStream().readAllBytes());
        // The text is passed as the failure message so a mismatch shows what was extracted.
        assertTrue(text, text.contains("Searchable paper") && text.contains("holds words"));

        // A language that is not installed writes nothing.
        File other = new File(folder.getRoot(), "other");
        // deu was never installed, so the task reports false.
        assertEquals(false, run(image, other, "deu"));
        assertFalse(new File(other + ".pdf").exists());
    }
}
