/*
 * Checks AboutActivity under Robolectric: the version text, one link each in the license and
 * privacy texts, the rate button opening the store page, and the toasts shown when no app handles
 * the feedback or rating intent.
 */
package com.gallelix.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void showsVersionAndLinksAndOpensTheStore() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals("OCR v1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        for (int id : new int[]{R.id.tv_license_statement, R.id.tv_privacy_policy}) {
            Spanned text = (Spanned) ((TextView) activity.findViewById(id)).getText();
            // Each of the two texts must carry exactly one URLSpan.
            assertEquals(1, text.getSpans(0, text.length(), URLSpan.class).length);
        }

        activity.findViewById(R.id.btn_rate_app).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The rate button's intent must point at the app's store page through the market scheme.
        assertEquals("market://details?id=com.gallelix.ocr", store.getDataString());
    }

    @Test
    public void feedbackWithoutEmailAppAndRatingWithoutStoreShowToasts() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // From here on, Robolectric throws ActivityNotFoundException for intents no activity
        // resolves, as on a phone without an email app or store.
        shadowOf(activity.getApplication()).checkActivities(true);

        activity.findViewById(R.id.btn_send_feedback).performClick();

        assertEquals(activity.getString(R.string.mt_problem_no_email_client), ShadowToast.getTextOfLatestToast());
        // The failed feedback intent must not count as a started activity.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);

        activity.findViewById(R.id.btn_rate_app).performClick();
        // Rating without a store must show its own no-store toast.
        assertEquals(activity.getString(R.string.mt_problem_no_store), ShadowToast.getTextOfLatestToast());
    }
}
