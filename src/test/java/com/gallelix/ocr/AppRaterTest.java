/*
 * Checks the two launch prompts that MainActivity shows on its own. A rating prompt appears on the
 * sixth launch, and an unlock-features prompt appears on the eighth. Each prompt's buttons change
 * the counter or the flags in the "apprater" preferences. Once both prompts are answered for good,
 * no further prompt appears. Every launch is counted, so the launches inside the single test must
 * run in the order written.
 */
package com.gallelix.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
    /**
     * Builds the activity through its whole start-up and then idles the main looper, so that a
     * prompt posted during start-up is already showing when this returns.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private AlertDialog prompt() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratingComesOnTheSixthLaunchAndGoProOnTheEighth() {
        // The same preferences file that the activity writes; the test reads the rating counter
        // and the two "don't show again" flags from it.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        for (int i = 0; i < 5; i++) {
            launch();
        }
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        launch();
        assertEquals("Rate OCR", title(prompt()));
        // The neutral button puts the rating counter back to zero, so rating is asked again only
        // after more launches.
        press(prompt(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, prefs.getLong("launch_count_rating", -1));

        launch();
        MainActivity eighth = launch();
        // The seventh and eighth launches bring the total to two dialogs, so only the eighth
        // launch added one.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(eighth.getString(R.string.dlg_unlock_features), title(prompt()));
        press(prompt(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(IabSettingsActivity.class.getName(), shadowOf(eighth).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean("dontshowgoproagain", false));

        // Setting the counter to 5 makes the next launch count as the sixth again, which brings
        // the rating prompt back.
        prefs.edit().putLong("launch_count_rating", 5).apply();
        MainActivity rated = launch();
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        press(prompt(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.gallelix.ocr", shadowOf(rated).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("dontshowratingagain", false));

        launch();
        // The count stays at three, and the latest dialog, the rating prompt, was dismissed by its
        // button, so this launch showed nothing.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertFalse(prompt().isShowing());
    }
}
