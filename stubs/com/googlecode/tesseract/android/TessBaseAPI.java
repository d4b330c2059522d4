/*
 * Stand-in for the Tesseract Android library's TessBaseAPI: hands on to Debian's tesseract 5 command.
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TessBaseAPI {
    public static final int OEM_DEFAULT = 3;

    /** Receives the recognition progress. */
    public interface ProgressNotifier {
        void onProgressValues(ProgressValues progressValues);
    }

    /** Recognition progress, 0 to 100 percent. */
    public static class ProgressValues {
        private final int percent;

        ProgressValues(int percent) {
            this.percent = percent;
        }

        public int getPercent() {
            return percent;
        }
    }

    private final ProgressNotifier progressNotifier;
    /** The tessdata folder; null until init succeeds. */
    private String tessDataDir;
    private String language;
    /** "-c name=value" arguments. */
    private final List<String> variables = new ArrayList<>();
    /** Tesseract's own default: fully automatic page segmentation. */
    private int pageSegMode = 3;
    /** The image as a temporary PNG. */
    private File imageFile;
    private Process process;
    private volatile boolean stopped;

    public TessBaseAPI(ProgressNotifier progressNotifier) {
        this.progressNotifier = progressNotifier;
    }

    /** dataPath is the parent of the tessdata folder; false when a language's data file is missing. */
    public boolean init(String dataPath, String language) {
        this.language = language.isEmpty() ? "eng" : language;
        for (String code : this.language.split("\\+")) {
            if (!new File(dataPath + "/tessdata", code + ".traineddata").isFile()) {
                return false;
            }
        }
        tessDataDir = dataPath + "/tessdata";
        return true;
    }

    /** Tesseract 5's command chooses its engine from the data, so ocrEngineMode (only OEM_DEFAULT here) is not passed on. */
    public boolean init(String dataPath, String language, int ocrEngineMode, String[] variableNames, String[] variableValues) {
        for (int i = 0; i < variableNames.length; i++) {
            variables.add("-c");
            variables.add(variableNames[i] + "=" + variableValues[i]);
        }
        return init(dataPath, language);
    }

    public void setPageSegMode(int mode) {
        pageSegMode = mode;
    }

    public void setImage(Bitmap bitmap) {
        try {
            imageFile = File.createTempFile("tess", ".png");
            FileOutputStream out = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            imageFile = null;
        }
    }

    /** The recognized text; after stop() what was recognized so far or empty; null without an engine or image. */
    public String getUTF8Text() {
        if (tessDataDir == null || imageFile == null) {
            return null;
        }
        try {
            Process running = start(imageFile.getPath(), "stdout", "page_separator=");
            if (running == null) {
                return "";
            }
            String text = new String(running.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            finish(running);
            return text;
        } catch (IOException | InterruptedException e) {
            return stopped ? "" : null;
        }
    }

    /** Writes outputBase + ".pdf": the image with its recognized text as an invisible layer. */
    public boolean createPdf(String imagePath, String outputBase) {
        if (tessDataDir == null) {
            return false;
        }
        try {
            Process running = start(imagePath, outputBase, "tessedit_create_pdf=1");
            return running != null && finish(running);
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    /** Ends a running recognition. */
    public synchronized void stop() {
        stopped = true;
        if (process != null) {
            process.destroy();
        }
    }

    public void end() {
        if (imageFile != null) {
            imageFile.delete();
        }
    }

    /** Starts tesseract with the settings and one more variable; null when stopped before. */
    private synchronized Process start(String input, String outputBase, String variable) throws IOException {
        if (stopped) {
            return null;
        }
        List<String> command = new ArrayList<>(Arrays.asList("tesseract", input, outputBase, "--tessdata-dir", tessDataDir,
                "-l", language, "--psm", String.valueOf(pageSegMode), "-c", variable));
        command.addAll(variables);
        process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        return process;
    }

    /** Waits for tesseract's end and reports it as 100 percent; false when it failed or was stopped. */
    private boolean finish(Process running) throws InterruptedException {
        boolean done = running.waitFor() == 0 && !stopped;
        if (done && progressNotifier != null) {
            progressNotifier.onProgressValues(new ProgressValues(100));
        }
        return done;
    }
}
