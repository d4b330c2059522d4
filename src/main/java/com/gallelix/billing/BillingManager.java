/*
 * Wraps IabHelper in one process-wide instance that runs billing setup and then an inventory query
 * for a given SKU list, caching each SKU's title, price and ownership in a sorted map. The
 * initialized flag is set only once that query succeeds, and getItem and purchase refuse to work
 * until then. purchase launches the helper's purchase flow from an Activity and marks the cached
 * item owned on success. The hosting Activity must forward onActivityResult through
 * handleActivityResult for that flow to finish. Init listeners are held through weak references,
 * so a listener that has already been collected is simply not called.
 */
package com.gallelix.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.gallelix.billing.iab.IabHelper;
import com.gallelix.billing.iab.IabResult;
import com.gallelix.billing.iab.Inventory;
import com.gallelix.billing.iab.Purchase;
import com.gallelix.billing.iab.SkuDetails;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.TreeMap;

public class BillingManager {
    /**
     * Created eagerly when the class loads, so every caller shares this one cache and helper.
     */
    private static BillingManager instance = new BillingManager();
    private IabHelper helper = null;
    private Context context = null;
    /**
     * Set only after a successful inventory query, not after setup alone.
     */
    private boolean initialized = false;
    private TreeMap<String, PurchaseItem> items = new TreeMap<>();

    private BillingManager() {
    }

    public static BillingManager getInstance() {
        return instance;
    }

    /**
     * Once initialized, later calls report true at once and ignore the new key and SKU list.
     */
    public void init(Context context, String purchaseKey, final List<String> skuList,
                     final WeakReference<InitListener> listenerRef) {
        if (this.initialized) {
            if (listenerRef != null) {
                InitListener listener = listenerRef.get();

                if (listener != null) {
                    listener.onResult(true);
                }
            }

            return;
        }

        // Kept for the toasts shown from later callbacks, including those from purchase.
        this.context = context;
        this.helper = new IabHelper(context, purchaseKey);
        this.helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.e("IabFacade", "Problem setting up In-app Billing: " + result);

                    Toast.makeText(
                            BillingManager.this.context,
                            BillingManager.this.context.getString(AppResources.StringResources.mt_problem_setup_iab, result),
                            Toast.LENGTH_LONG).show();

                    if (listenerRef != null) {
                        InitListener listener = listenerRef.get();

                        if (listener != null) {
                            listener.onResult(false);
                        }
                    }
                } else {
                    // A successful setup reports nothing yet; the listener hears only after the
                    // inventory query finishes.
                    queryInventory(skuList, listenerRef);
                }
            }
        });
    }

    private void queryInventory(final List<String> skuList, final WeakReference<InitListener> listenerRef) {
        this.helper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                boolean success = result.isSuccess();

                if (!success) {
                    Log.e("IabFacade", "Problem querying purchase inventory: " + result);

                    Toast.makeText(
                            context,
                            context.getString(AppResources.StringResources.mt_problem_querying_inventory, result),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Every listed SKU gets an entry even when the inventory has no details for
                    // it, in which case title and price stay null.
                    for (String sku : skuList) {
                        PurchaseItem item = new PurchaseItem();
                        SkuDetails details = inventory.getSkuDetails(sku);

                        if (details != null) {
                            item.title = details.getTitle();
                            item.price = details.getPrice();
                        }

                        item.purchased = inventory.hasPurchase(sku);
                        items.put(sku, item);
                    }

                    // On failure the flag stays false, so a later init call runs setup again.
                    initialized = true;
                }

                if (listenerRef != null) {
                    InitListener listener = listenerRef.get();

                    if (listener != null) {
                        listener.onResult(success);
                    }
                }
            }
        });
    }

    /**
     * Returns null both before initialization and for a SKU that was not in the init list.
     */
    public PurchaseItem getItem(String sku) {
        if (!this.initialized) {
            Log.e("IabFacade", "IabHelper is not initialized.");
            return null;
        }

        return this.items.get(sku);
    }

    /**
     * The context must be an Activity, since it is cast for the purchase flow; toasts use the
     * stored context instead.
     */
    public void purchase(Context context, String sku, final PurchaseListener listener) {
        if (!this.initialized) {
            Log.e("IabFacade", "IabHelper is not initialized.");

            Toast.makeText(
                    this.context,
                    this.context.getString(AppResources.StringResources.mt_iab_not_initialized),
                    Toast.LENGTH_LONG).show();

            if (listener != null) {
                listener.onResult(false);
            }

            return;
        }

        int RC_REQUEST = 11111;
        String extraData = "";

        IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                boolean success = result.isSuccess();

                if (!success) {
                    Log.e("IabFacade", "Error purchasing: " + result);

                    Toast.makeText(
                            BillingManager.this.context,
                            BillingManager.this.context.getString(AppResources.StringResources.mt_error_purchasing, result),
                            Toast.LENGTH_LONG).show();
                } else {
                    // The map holds only SKUs from init, so the purchased SKU must be one of them
                    // for this lookup to find an item.
                    BillingManager.this.items.get(purchase.getSku()).purchased = true;
                }

                if (listener != null) {
                    listener.onResult(success);
                }
            }
        };

        this.helper.launchPurchaseFlow((Activity) context, sku, RC_REQUEST, purchaseFinishedListener, extraData);
    }

    /**
     * Needs init to have run first, since the helper is created there.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return this.helper.handleActivityResult(requestCode, resultCode, data);
    }
}
