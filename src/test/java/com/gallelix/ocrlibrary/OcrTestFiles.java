package com.gallelix.ocrlibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.FileProvider;

import com.gallelix.ocrlibrary.language.LanguageManager;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/** For tests: images of text drawn as on a page, language data installed, waiting for tasks. */
public class OcrTestFiles {
    /** Writes a PNG with each line in large black letters on white. */
    public static File textImage(File file, String... lines) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(1400, 100 + 90 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(64);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 40, 100 + 90 * i, paint);
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Copies Debian's data of the language into the app's language folder. */
    public static void install(String code) throws Exception {
        File dir = new File(LanguageManager.getTessDataPath());
        dir.mkdirs();
        Files.copy(new File("/usr/share/tesseract-ocr/5/tessdata", code + ".traineddata").toPath(),
                new File(dir, code + ".traineddata").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Runs the main looper until box[0] is set by a background task's result (at most 60 s). */
    public static Object await(Object[] box) throws InterruptedException {
        for (int i = 0; i < 600 && box[0] == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return box[0];
    }

    /** FileProvider keeps the folders of the first test's phone; each test has a new phone. */
    public static void resetFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
