/*
 * Builds a preference screen in code, adding one UnlockPreference per SKU, then immediately shows
 * a go-pro dialog. Results from started activities go first to the BillingManager singleton, and
 * only the ones it does not handle reach super. onPostCreate runs after the content view exists,
 * so it can insert a toolbar at the top whose navigation arrow closes the screen.
 */
package com.gallelix.ocr;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.gallelix.billing.BillingManager;
import com.gallelix.billing.UnlockPreference;

public class IabSettingsActivity extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen root = this.getPreferenceManager().createPreferenceScreen(this);
        this.setPreferenceScreen(root);

        // i walks ownedSkus in step with allSkus, so ownedSkus must have at least as many entries,
        // matched to each SKU by position.
        int i=0;
        for (String sku : ProFeatures.allSkus) {
            root.addPreference(new UnlockPreference(this, sku, ProFeatures.ownedSkus.get(i++)));
        }
        // onCreate shows this on every creation, including recreation after a rotation.
        showUpgradeDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // pass on the activity result to the helper for handling
        if (!BillingManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * setup upgrade prompt dialog
     */
    private void showUpgradeDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.st_upgrade_pro_summary).setPositiveButton(R.string.lbl_go_pro, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button calls AppRater.openStore with true; the negative
                        // button has no listener and only dismisses the dialog.
                        AppRater.openStore(IabSettingsActivity.this, true);
                    }
                }).setNegativeButton(android.R.string.cancel, null);

        alertDialog.show();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Climbs three parents up from the list view to reach the LinearLayout holding the
        // content. This cast depends on the platform's PreferenceActivity view hierarchy.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar;
        // Inflated with attachToRoot false so root supplies the layout params; addView at index 0
        // then places the toolbar above the list.
        bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.iabsettings_toolbar, root, false);
        root.addView(bar, 0); // insert at top

        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Drawable navIcon = bar.getNavigationIcon();
        if (navIcon != null) {
            // The null check covers a toolbar without a navigation icon; SRC_ATOP tints the icon
            // white.
            navIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
