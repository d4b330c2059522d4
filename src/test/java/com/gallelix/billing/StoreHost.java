package com.gallelix.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.StoreBillingService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Installs the store on the Robolectric phone: its billing service (the stand-in) is found and
 * bound as IabHelper asks for it. Without it, billing setup fails as on a phone without the store.
 */
public final class StoreHost {
    public static StoreBillingService install(Application application) {
        String action = "com.android.vending.billing.InAppBillingService.BIND";
        ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        StoreBillingService store = new StoreBillingService();
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(application.getPackageManager()).addIntentFilterForService(name, new IntentFilter(action));
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setPackage(name.getPackageName()), name, store);
        return store;
    }

    /** A new phone gets a new BillingManager: the singleton otherwise keeps its state between tests in one JVM. */
    public static void resetBilling() throws Exception {
        Constructor<BillingManager> constructor = BillingManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = BillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
    }
}
