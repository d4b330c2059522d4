/*
 * Drives ImageEnhancementActivity under Robolectric on a generated JPEG page. It checks that OK
 * writes a two-tone image equal to the preview, that inverse mode flips nearly every pixel and
 * keeps the user's scroll, that seek bar moves made before the background run end in a preview
 * with the latest values, and that an undecodable file is neither shown nor overwritten. AsyncTask
 * work goes into the tasks queue and runs only in drain, so each test decides when enhancement
 * happens.
 */
package com.gallelix.imageenhancementlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.ArrayDeque;

@RunWith(RobolectricTestRunner.class)
public class ImageEnhancementActivityTest {
    /**
     * Filled by the overridden AsyncTask executor and emptied only by drain.
     */
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private File file;

    @Before
    public void setUp() throws Exception {
        // Background work runs only in drain().
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // The activity gets this file as its data Uri, reads it, and overwrites it on OK.
        file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.jpg");
        // A tall page (it scrolls once fitted to the width): a gradient with dark blocks.
        Bitmap page = Bitmap.createBitmap(120, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        Paint paint = new Paint();
        // Each row is a grey that darkens by one step every 4 rows: y = 0 gives (220, 220, 200)
        // and y = 399 gives (121, 121, 101).
        for (int y = 0; y < 400; y++) {
            paint.setColor(Color.rgb(220 - y / 4, 220 - y / 4, 200 - y / 4));
            canvas.drawLine(0, y, 120, y, paint);
        }
        paint.setColor(Color.rgb(40, 30, 50));
        // Seven dark blocks, 30 rows tall, start every 60 rows from y = 10. Their right edge grows
        // with y, from 61 at y = 10 to 97 at y = 370.
        for (int y = 10; y < 400; y += 60) {
            canvas.drawRect(10, y, 60 + y / 10, y + 30, paint);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * setup() takes the activity through create, start and resume with the file's Uri as intent
     * data.
     */
    private ImageEnhancementActivity start() {
        return Robolectric.buildActivity(ImageEnhancementActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ImageEnhancementActivity.class).setData(Uri.fromFile(file))).setup().get();
    }

    /**
     * Idles the main looper after each task, so onPostExecute runs and any task it queues is run
     * as well, until the queue stays empty.
     */
    private void drain() {
        ShadowLooper.idleMainLooper();
        while (!tasks.isEmpty()) {
            tasks.poll().run();
            ShadowLooper.idleMainLooper();
        }
    }

    private static TouchImageView view(Activity activity) {
        return activity.findViewById(Resources.Ids.iv_photo);
    }

    private static Bitmap shown(Activity activity) {
        return ((BitmapDrawable) view(activity).getDrawable()).getBitmap();
    }

    /**
     * Maps the image's origin through the view's matrix; the result is the image's top edge on
     * screen, negative once it is scrolled up.
     */
    private static float top(Activity activity) {
        float[] point = {0, 0};
        view(activity).getImageMatrix().mapPoints(point);
        return point[1];
    }

    /** The pixels as 0 or 255, after checking each is black or white up to JPEG noise. */
    private static int[] twoTone(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int black = 0;
        for (int i = 0; i < pixels.length; i++) {
            int r = Color.red(pixels[i]), g = Color.green(pixels[i]), b = Color.blue(pixels[i]);
            // Each pixel must have all channels below 64 or all above 191, which allows for JPEG
            // noise around pure black and white.
            assertTrue(Math.max(r, Math.max(g, b)) < 64 || Math.min(r, Math.min(g, b)) > 191);
            pixels[i] = r < 128 ? 0 : 255;
            black += r < 128 ? 1 : 0;
        }
        // Black must cover between 5% and 95% of the pixels, so an all-white or all-black result
        // fails.
        assertTrue(black > pixels.length / 20 && black < pixels.length * 19 / 20);
        return pixels;
    }

    private int[] written() {
        return twoTone(BitmapFactory.decodeFile(file.getPath()));
    }

    @Test
    public void okWritesTwoToneImageInverseFlipsItAndKeepsTheScroll() throws Exception {
        // OK overwrites the file, so the original bytes are kept and written back before the
        // second run.
        byte[] source = Files.readAllBytes(file.toPath());
        Activity activity = start();
        drain();
        Bitmap preview = shown(activity);
        activity.findViewById(Resources.Ids.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        int[] plain = written();
        // The written file, reduced to two tones, must equal the preview pixel for pixel.
        assertArrayEquals(twoTone(preview), plain);

        Files.write(file.toPath(), source);
        activity = start();
        drain();
        // The user drags the image up by 100 pixels; a new preview keeps that.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at y = 200, then move and up at y = 100, at fixed x = 50: a drag of 100 pixels
            // upward.
            float y = action == MotionEvent.ACTION_DOWN ? 200 : 100;
            view(activity).dispatchTouchEvent(MotionEvent.obtain(0, action * 10, action, 50, y, 0));
        }
        assertEquals(-100f, top(activity), 0.5f);
        activity.findViewById(Resources.Ids.btn_inverse_color).performClick();
        drain();
        // Inverse mode starts a new run, so a new bitmap replaces the first preview while the
        // scroll stays at -100.
        assertNotSame(preview, shown(activity));
        assertEquals(-100f, top(activity), 0.5f);
        activity.findViewById(Resources.Ids.btn_ok).performClick();
        int[] inverse = written();
        int same = 0;
        for (int i = 0; i < plain.length; i++) {
            same += plain[i] == inverse[i] ? 1 : 0;
        }
        // Fewer than 1% of pixels may match the plain result, so inverse mode must flip nearly all
        // of them.
        assertTrue(same < plain.length / 100);
    }

    @Test
    public void seekBarMovesDuringARunAreCaughtUp() {
        Activity activity = start();
        ((SeekBar) activity.findViewById(Resources.Ids.seekbar_adaptiveBlockSize)).setProgress(5);
        ((SeekBar) activity.findViewById(Resources.Ids.seekbar_adaptiveConstant)).setProgress(4);
        drain();
        Bitmap source = BitmapFactory.decodeFile(file.getPath());
        // The test expects progress 5 and 4 to give block size 13 and constant 4. The second check
        // makes sure the shown preview is not one made with 75 and 10.
        assertTrue(shown(activity).sameAs(EnhancementTask.applyEnhancement(source, 13, 4, 0)));
        assertFalse(shown(activity).sameAs(EnhancementTask.applyEnhancement(source, 75, 10, 0)));
    }

    @Test
    public void fileThatCannotBeDecodedIsLeftUnchanged() throws Exception {
        // These bytes decode to no image, so no preview is shown and OK must neither report
        // success nor rewrite the file.
        byte[] junk = "not an image".getBytes();
        Files.write(file.toPath(), junk);
        Activity activity = start();
        drain();
        assertNull(view(activity).getDrawable());
        activity.findViewById(Resources.Ids.btn_ok).performClick();
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(junk, Files.readAllBytes(file.toPath()));
    }
}
