/*
 * Tests the unlock screen against the StoreHost fake store. Purchases are loaded first, and the
 * screen is opened only once the store's items are known. Each feature then shows as a row with
 * its price and a "Locked" summary. One test buys a row that the store refuses. The other plays
 * the store's buy screen and answers with a signature that fails the check. In both cases the
 * feature has to stay locked.
 */
package com.gallelix.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.widget.ListView;

import com.android.vending.billing.StoreBillingService;
import com.gallelix.billing.BillingManager;
import com.gallelix.billing.StoreHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class IabSettingsActivityTest {
    /**
     * Runs both before and after every test, so the billing state of one test cannot reach the
     * next.
     */
    @Before
    @After
    public void resetBilling() throws Exception {
        StoreHost.resetBilling();
    }

    /**
     * The callback does nothing; this method waits on BillingManager directly instead. It polls up
     * to 200 times, sleeping 10 ms each time (about 2 s), and idles the main looper each round so
     * that store replies get delivered. If the item never appears, the loop simply ends and the
     * activity is built anyway.
     */
    private IabSettingsActivity openUnlockScreen() throws Exception {
        ProFeatures.loadPurchases(RuntimeEnvironment.getApplication(), new Runnable() {
            @Override
            public void run() {
            }
        });
        for (int i = 0; i < 200 && BillingManager.getInstance().getItem(ProFeatures.removeAdsSku) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return Robolectric.buildActivity(IabSettingsActivity.class).setup().get();
    }

    /**
     * Clicks by list position, which is the order of the preference rows; no row view is passed.
     */
    private static void clickRow(Activity activity, int position) {
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, position, 0);
    }

    @Test
    public void listsLockedFeaturesWithPricesAndARefusedPurchaseStaysLocked() throws Exception {
        StoreHost.install(RuntimeEnvironment.getApplication());
        IabSettingsActivity activity = openUnlockScreen();

        PreferenceScreen rows = activity.getPreferenceScreen();
        // There is one row per entry of ProFeatures.ownedSkus, in that order, so row i is titled
        // "<sku> - $0.99".
        assertEquals(9, rows.getPreferenceCount());
        for (int i = 0; i < 9; i++) {
            assertEquals(ProFeatures.ownedSkus.get(i) + " - $0.99", rows.getPreference(i).getTitle().toString());
            assertEquals("Locked", rows.getPreference(i).getSummary().toString());
        }

        // Row 2 is the save-and-share feature. With the store as installed here, buying it fails
        // with response 4, which the toast reports.
        clickRow(activity, 2);
        assertEquals("Error purchasing: Item unavailable (response 4)", ShadowToast.getTextOfLatestToast());
        assertEquals("Locked", rows.getPreference(2).getSummary().toString());
        assertFalse(ProFeatures.isSaveAndShareUnlocked());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the failure a dialog is showing. Its positive button starts an intent that
        // filterEquals matches to AppRater.buildStoreIntent(activity, true), comparing action,
        // data, type, component and categories but not extras.
        assertTrue(shadowOf(activity).getNextStartedActivity().filterEquals(AppRater.buildStoreIntent(activity, true)));
    }

    @Test
    public void aBoughtItemWhoseSignatureFailsStaysLocked() throws Exception {
        // Declared final so that the anonymous service below can build its PendingIntent with it.
        final Application app = RuntimeEnvironment.getApplication();
        StoreHost.install(app);
        // A store that opens its buy screen; the test plays that screen, answering with a bad signature.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BuyingStore"), new StoreBillingService() {
                    @Override
                    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                        // Every buy request gets a PendingIntent for an intent with the action
                        // "buy"; the bundle holds nothing else.
                        Bundle answer = new Bundle();
                        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
                        return answer;
                    }
                });
        IabSettingsActivity activity = openUnlockScreen();

        clickRow(activity, 2);
        // This is what the buy screen hands back: response code 0, purchase data naming the
        // save-and-share SKU, and a Base64 signature of 256 bytes that the check rejects, as the
        // toast below shows.
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + ProFeatures.saveAndShareSku + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(new byte[256], Base64.NO_WRAP));
        // Reuses the request code of the activity's last intent-sender request, so the activity
        // takes this as the answer to its own purchase.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, result);
        assertEquals("Error purchasing: Problem verifying the purchase.", ShadowToast.getTextOfLatestToast());
        assertEquals("Locked", activity.getPreferenceScreen().getPreference(2).getSummary().toString());
        assertFalse(ProFeatures.isSaveAndShareUnlocked());
    }
}
