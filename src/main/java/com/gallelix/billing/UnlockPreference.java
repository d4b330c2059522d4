/*
 * Shows one SKU as a settings entry, titled with its name plus the price when the billing cache
 * has one. Its summary reads unlocked in green or locked in red, depending on the cached purchased
 * flag. Clicking while locked starts a purchase with this entry as listener, and a successful
 * result re-reads the cache and redraws. State is read at construction, so an entry built before
 * billing initialization shows locked and without a price until a purchase succeeds.
 */
package com.gallelix.billing;

import android.content.Context;
import android.preference.Preference;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class UnlockPreference extends Preference implements PurchaseListener {
    private String sku;
    private String title;
    private Context context;
    private int unlockedColor;
    private int lockedColor;
    private boolean unlocked = false;

    public UnlockPreference(Context context, String sku, String title) {
        super(context);
        this.sku = sku;
        this.title = title;
        this.context = context;

        this.unlockedColor = android.support.v4.content.res.ResourcesCompat.getColor(
                context.getResources(),
                AppResources.ColorResources.colorStatusGreen,
                null);

        this.lockedColor = android.support.v4.content.res.ResourcesCompat.getColor(
                context.getResources(),
                AppResources.ColorResources.colorStatusRed,
                null);

        setTitle(title);
        updateState();
    }

    private void updateState() {
        PurchaseItem item = BillingManager.getInstance().getItem(this.sku);

        if (item != null && item.price != null && !item.price.isEmpty()) {
            setTitle(title + " - " + item.price);
        }

        Spannable spannable;
        // Local flag, copied to the field only after the summary is chosen; a null item counts as
        // locked.
        boolean unlocked = false;

        if (item != null && item.purchased) {
            spannable = new SpannableString(context.getString(AppResources.StringResources.lbl_unlocked));
            spannable.setSpan(new ForegroundColorSpan(this.unlockedColor), 0, spannable.length(), 0);
            unlocked = true;
        } else {
            spannable = new SpannableString(context.getString(AppResources.StringResources.lbl_locked));
            spannable.setSpan(new ForegroundColorSpan(this.lockedColor), 0, spannable.length(), 0);
        }

        this.unlocked = unlocked;
        setSummary(spannable);
    }

    @Override
    public void onResult(boolean success) {
        // A failed purchase leaves the display as it is.
        if (success) {
            updateState();
        }
    }

    @Override
    public void onClick() {
        super.onClick();

        if (!unlocked) {
            BillingManager.getInstance().purchase(context, this.sku, this);
        }
    }
}
