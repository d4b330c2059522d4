package com.gallelix.billing.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.gallelix.billing.AppResources;

import org.json.JSONException;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's billing service with the In-app Billing v3 protocol: binds to it, asks it
 * for sku details and owned purchases, and starts its buy screen. Each purchase's data must carry
 * a SHA1withRSA signature made with the key whose base64 X.509 form is the public key; a purchase
 * that fails the check counts as not bought. Queries run on a background thread and every listener
 * is called on the main thread.
 */
public class IabHelper {
    static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    private static final int RESPONSE_ERROR = 6;
    /** The texts of the store's response codes 0 to 8. */
    private static final String[] RESPONSES = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error",
            "Item already owned", "Item not owned"};
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Context context;
    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService service;
    private int purchaseRequestCode;
    /** Set while the store's buy screen is open. */
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    /**
     * Binds to the store's billing service and asks whether it sells in-app items. Without a store
     * on the phone the listener is told at once.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IabResult result;
                        try {
                            result = storeResult(service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP));
                        } catch (RemoteException e) {
                            result = new IabResult(RESPONSE_ERROR, "Billing service failed: " + e);
                        }
                        final IabResult finalResult = result;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onIabSetupFinished(finalResult);
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };

        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
        }
    }

    /**
     * Reads the owned purchases, and with querySkuDetails the details of moreSkus, off the main
     * thread. Purchases whose signature fails are left out.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    queryPurchases(inventory);
                    if (querySkuDetails) {
                        querySkuDetails(inventory, moreSkus);
                    }
                    result = storeResult(RESPONSE_OK);
                } catch (BillingException e) {
                    result = new IabResult(RESPONSE_ERROR, e.getMessage());
                } catch (RemoteException | JSONException e) {
                    result = new IabResult(RESPONSE_ERROR, "Error querying inventory: " + e);
                }
                final IabResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    private void queryPurchases(Inventory inventory) throws RemoteException, BillingException {
        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
        checkResponse("getPurchases", owned);
        // The sku is taken from the signed data, not from the unsigned INAPP_PURCHASE_ITEM_LIST.
        List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        for (int i = 0; i < data.size(); i++) {
            try {
                Purchase purchase = verify(data.get(i), signatures.get(i));
                inventory.purchases.put(purchase.getSku(), purchase);
            } catch (BillingException e) {
                Log.w("IabHelper", "Purchase not counted: " + e.getMessage() + " " + data.get(i));
            }
        }
    }

    private void querySkuDetails(Inventory inventory, List<String> skus)
            throws RemoteException, JSONException, BillingException {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle answer = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
        checkResponse("getSkuDetails", answer);
        for (String json : answer.getStringArrayList("DETAILS_LIST")) {
            SkuDetails details = new SkuDetails(json);
            inventory.details.put(details.sku, details);
        }
    }

    /**
     * Asks the store for the sku's buy screen and opens it; its result must be passed to
     * handleActivityResult. A refusal is told to the listener at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            Bundle answer = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = responseCode(answer);
            if (response != RESPONSE_OK) {
                listener.onIabPurchaseFinished(storeResult(response), null);
                return;
            }
            PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR, "Could not start the purchase: " + e), null);
        }
    }

    /**
     * Finishes the purchase flow with the buy screen's result. Returns false for results that are
     * not that screen's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;

        int response = data == null ? RESPONSE_USER_CANCELED : responseCode(data.getExtras());
        if (resultCode != Activity.RESULT_OK || response != RESPONSE_OK) {
            listener.onIabPurchaseFinished(storeResult(response == RESPONSE_OK ? RESPONSE_USER_CANCELED : response), null);
            return true;
        }
        try {
            Purchase purchase = verify(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
            listener.onIabPurchaseFinished(storeResult(RESPONSE_OK), purchase);
        } catch (BillingException e) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR, e.getMessage()), null);
        }
        return true;
    }

    /**
     * Returns the purchase in the data if the signature proves the store made it with the app's
     * key; otherwise throws.
     */
    private Purchase verify(String data, String signature) throws BillingException {
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            check.update(data.getBytes(Charset.forName("UTF-8")));
            if (check.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return new Purchase(data);
            }
        } catch (GeneralSecurityException | IllegalArgumentException | JSONException e) {
            Log.w("IabHelper", "Signature check failed: " + e);
        }
        throw new BillingException(context.getString(AppResources.StringResources.mt_problem_verifying_purchase));
    }

    /**
     * The store sends RESPONSE_CODE as an int or a long; a missing one means OK.
     */
    private static int responseCode(Bundle answer) {
        Object code = answer == null ? null : answer.get("RESPONSE_CODE");
        return code == null ? RESPONSE_OK : ((Number) code).intValue();
    }

    private static void checkResponse(String call, Bundle answer) throws BillingException {
        int response = responseCode(answer);
        if (response != RESPONSE_OK) {
            throw new BillingException(call + ": " + storeResult(response));
        }
    }

    private static IabResult storeResult(int response) {
        String text = response >= 0 && response < RESPONSES.length ? RESPONSES[response] : "Unknown response";
        return new IabResult(response, text + " (response " + response + ")");
    }
}
