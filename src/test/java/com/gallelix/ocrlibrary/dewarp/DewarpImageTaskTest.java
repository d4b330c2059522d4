/*
 * Runs DewarpImageTask on images drawn by OcrTestFiles and checks both the boolean passed to its
 * callback and the file afterwards. A twenty-line page is rewritten into different bytes that
 * still decode as an image. A one-line image reports success while its bytes stay the same, and a
 * text file saved as an image reports failure.
 */
package com.gallelix.ocrlibrary.dewarp;

import static com.gallelix.ocrlibrary.OcrTestFiles.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.BitmapFactory;

import com.gallelix.ocrlibrary.OcrTestFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DewarpImageTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Object run(File image) throws Exception {
        // The callback stores a Boolean, so even false fills the slot and ends await's loop.
        final Object[] box = new Object[1];
        new DewarpImageTask(RuntimeEnvironment.getApplication(), image, null, new DewarpCallback() {
            @Override
            public void onComplete(boolean success) {
                box[0] = success;
            }
        }).execute();
        return await(box);
    }

    @Test
    public void dewarpsPageAndLeavesFewLinesAsTheyWere() throws Exception {
        // Twenty lines make textImage draw a page 100 + 90 * 20 = 1900 pixels tall.
        String[] lines = new String[20];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = "Line " + i + " of a page with enough text lines";
        }
        File page = OcrTestFiles.textImage(folder.newFile("page.png"), lines);
        byte[] before = Files.readAllBytes(page.toPath());

        assertEquals(true, run(page));
        // The model was applied and written back as a readable image.
        assertFalse(Arrays.equals(before, Files.readAllBytes(page.toPath())));
        assertNotNull(BitmapFactory.decodeFile(page.getPath()));

        File line = OcrTestFiles.textImage(folder.newFile("line.png"), "Just one line");
        before = Files.readAllBytes(line.toPath());
        // A single line still reports success, but the file is left byte for byte as it was.
        assertEquals(true, run(line));
        assertArrayEquals(before, Files.readAllBytes(line.toPath()));
    }

    @Test
    public void unreadableImageFails() throws Exception {
        File image = folder.newFile("broken.jpg");
        // The file holds plain text bytes, so it cannot be decoded as an image and the task
        // reports false.
        Files.write(image.toPath(), "not an image".getBytes());

        assertEquals(false, run(image));
    }
}
