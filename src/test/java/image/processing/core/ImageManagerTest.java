/*
 * Checks that ImageManager copies a picked image into its own file. It then expects a crop
 * activity to be started for a result on a FileProvider content URI of that copy, with the same
 * URI as the output and write permission granted. processFile with true deletes its source file
 * and starts the crop again. resetFileProvider runs first because FileProvider caches folder paths
 * across tests.
 */
package image.processing.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.gallelix.ocrlibrary.OcrTestFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void copiesPickedImageAndStartsCropOnIt() throws Exception {
        // The cache is cleared before the activity is built so that the provider resolves this
        // test's folders.
        OcrTestFiles.resetFileProvider();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageManager imageManager = new ImageManager(activity);
        // There is no image file until a picked image has been processed.
        assertNull(imageManager.getImageFile());
        File picked = OcrTestFiles.textImage(folder.newFile("picked.png"), "Picked");

        imageManager.processUri(Uri.fromFile(picked));

        // The copy must match the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(imageManager.getImageFile().toPath()));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(16494, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri uri = crop.intent.getData();
        // The crop receives a content URI from the provider rather than the file path, and the
        // same URI serves as the crop output.
        assertEquals("content://com.gallelix.ocr.provider/image/ocr_image.jpg", uri.toString());
        assertEquals(uri, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Masking isolates the write grant from any other flags set on the intent.
        assertEquals(Intent.FLAG_GRANT_WRITE_URI_PERMISSION, crop.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // The camera's photo is deleted once copied.
        imageManager.processFile(picked, true);
        assertFalse(picked.exists());
        // The second start uses the same request code as the first.
        assertEquals(16494, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
