package com.gallelix.ocr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallelix.billing.StoreHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The host's part of starting the app (README: "Start the app"): the phone. It starts the launcher
 * activity, then plays the user and the phone's other apps for the steps given in -Dsteps
 * (comma-separated: an image file is picked from the gallery and cropped as it is; "Back" closes
 * the dialog or screen on top; "#id" taps the view with that id, "#id=text" types the text in it;
 * any other step is the title of a
 * menu item or the text of a button or list row to tap), then prints the texts of the screen on
 * top and writes its picture to target/screen.png. -Dsettings holds settings that the user made
 * before ("key=value,..."). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private Activity activity;
    private Toast lastToast;
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a phone, Pictures and the other public folders are on external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StoreHost.install(RuntimeEnvironment.getApplication());
        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (String setting : System.getProperty("settings", "").split(",")) {
            String[] pair = setting.split("=", 2);
            if (pair.length == 2 && (pair[1].equals("true") || pair[1].equals("false"))) {
                settings.putBoolean(pair[0], Boolean.parseBoolean(pair[1]));
            } else if (pair.length == 2) {
                settings.putString(pair[0], pair[1]);
            }
        }
        settings.commit();
        screens.push(Robolectric.buildActivity(MainActivity.class).setup());
        activity = screens.peek().get();
        settle();
        for (String step : System.getProperty("steps", "").split(",")) {
            if (new File(step).isFile()) {
                pickFromGallery(new File(step));
            } else if (step.equals("Back")) {
                back();
            } else if (step.startsWith("#")) {
                String[] idAndText = step.substring(1).split("=", 2);
                View view = activity.findViewById(activity.getResources().getIdentifier(idAndText[0], "id", activity.getPackageName()));
                if (idAndText.length == 2) {
                    ((TextView) view).setText(idAndText[1]);
                } else {
                    view.performClick();
                }
            } else if (!step.isEmpty() && !activity.onOptionsItemSelected(new RoboMenuItem(menuId(step)))) {
                tap(step);
            }
            follow();
        }
        View root = top();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    /** Runs the main looper until background work has had time to finish. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Closes the dialog on top, else the screen on top, whose caller comes back. */
    private void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            activity.finish();
        }
    }

    /** The window on top, laid out on a 1080 x 1920 screen: the latest dialog still showing, else the activity. */
    private View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    private int menuId(String title) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                return menu.getItem(i).getItemId();
            }
        }
        return 0;
    }

    /** Taps the view, or the list row, that shows the given text. */
    private void tap(String text) {
        View view = find(top(), text);
        if (view == null) {
            throw new IllegalArgumentException("Nothing to tap shows \"" + text + "\"");
        }
        while (!view.isClickable() && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof ListView) {
            ListView list = (ListView) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Plays the gallery and the crop app: the user picks the file, the crop keeps it whole. */
    private void pickFromGallery(File image) throws Exception {
        activity.findViewById(R.id.btn_select_image).performClick();
        tap(activity.getString(R.string.dlg_select_from_gallery));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));
        settle();
        tap(activity.getString(R.string.lbl_got_it));
        settle();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        settle();
    }

    /** A screen that the last step started becomes the one on top, as on the phone. */
    @SuppressWarnings("unchecked")
    private void follow() throws Exception {
        settle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast != lastToast) {
            lastToast = toast;
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (activity.isFinishing() && screens.size() > 1) {
            // The screen closes and its caller gets its result.
            Activity closed = activity;
            screens.pop().pause().stop().destroy();
            activity = screens.peek().get();
            shadowOf(activity).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
            screens.peek().restart().resume();
            settle();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screens.peek().pause().stop();
            screens.push(Robolectric.buildActivity(screen, next).setup());
            activity = screens.peek().get();
            settle();
        } else if (next != null) {
            System.out.println("Started: " + next);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
