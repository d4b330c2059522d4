/*
 * Checks BillingManager under Robolectric in two cases: no store billing service on the phone, and
 * an installed store holding an owned item whose signature does not verify. resetBilling runs
 * before and after each test, so the singleton's state does not pass between tests. Listeners
 * record their outcome in results for the assertions.
 */
package com.gallelix.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.gallelix.ocr.ProFeatures;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Slot 0 takes the init result and slot 1 the purchase result. Each stays null until its
     * listener is called.
     */
    private final Boolean[] results = new Boolean[2];

    @Before
    @After
    public void resetBilling() throws Exception {
        StoreHost.resetBilling();
    }

    @Test
    public void withoutTheStoreSetupFailsAndNothingCanBeBought() {
        BillingManager billing = BillingManager.getInstance();
        // Before init no items are known, so any SKU gives null.
        assertNull(billing.getItem("sku"));

        InitListener initListener = new InitListener() {
            @Override
            public void onResult(boolean success) {
                results[0] = success;
            }
        };
        // Only a weak reference is passed; the local initListener keeps the listener reachable
        // until it is called.
        billing.init(app, "key", Collections.singletonList("sku"), new WeakReference<>(initListener));
        // Asserted without idling the looper, so the test expects setup to fail at once when no
        // billing service can be bound.
        assertEquals(false, results[0]);
        assertEquals("Problem setting up in-app billing: Billing service unavailable on device",
                ShadowToast.getTextOfLatestToast());
        assertNull(billing.getItem("sku"));

        // A purchase before billing is ready must report false and show the not-ready toast.
        billing.purchase(Robolectric.buildActivity(Activity.class).get(), "sku", new PurchaseListener() {
            @Override
            public void onResult(boolean success) {
                results[1] = success;
            }
        });
        assertEquals(false, results[1]);
        assertEquals("In-app billing is not ready.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOwnedItemWhoseSignatureFailsIsNotCounted() throws Exception {
        String sku = ProFeatures.removeAdsSku;
        // The store holds one owned purchase of the remove-ads SKU: JSON naming the product, plus
        // a 256-byte signature of zero bytes encoded with NO_WRAP, which the test expects to fail
        // verification.
        StoreHost.install(app).addPurchase(sku, "{\"productId\":\"" + sku + "\"}",
                Base64.encodeToString(new byte[256], Base64.NO_WRAP));
        // The completion callback is empty; the loop below polls for the item instead.
        ProFeatures.loadPurchases(app, new Runnable() {
            @Override
            public void run() {
            }
        });
        // Setup and the inventory query finish asynchronously. The loop tries up to 200 times,
        // idling the main looper and sleeping 10 ms each time, about 2 seconds in all, until the
        // item appears.
        for (int i = 0; i < 200 && BillingManager.getInstance().getItem(sku) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        PurchaseItem item = BillingManager.getInstance().getItem(sku);
        // The item is still listed with its store price, but it is not counted as purchased and
        // ads stay on.
        assertEquals("$0.99", item.price);
        assertFalse(item.purchased);
        assertFalse(ProFeatures.isAdsRemoved());
    }
}
