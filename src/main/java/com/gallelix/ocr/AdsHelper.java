package com.gallelix.ocr;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Helper class for all activities to manage the ads display.
 */
public class AdsHelper
{
    /**
     * Shows the ad if the user hasn't selected Pro features.
     * @param activity
     */
    public static void showAds(final Activity activity)
    {
        // Don't show ads if user has disabled them
        if (ProFeatures.isAdsRemoved())
        {
            RelativeLayout adLayout = (RelativeLayout) activity.findViewById(R.id.adLayout);
            adLayout.setVisibility(View.GONE);
            return;
        }

        // Load ad in the background
        if (AdsHelper.isNetworkAvailable(activity))
        {
            final AdView adView = (AdView)activity.findViewById(R.id.adView);
            adView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    // Hide the 'sponsor me' label to show an ad
                    ((TextView) activity.findViewById(R.id.tv_adPlaceholder)).setVisibility(View.GONE);
                }
            });

            // The placeholder is hidden only inside the listener, so it stays visible until that
            // callback runs.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /** Returns true if there's a valid internet connection. */
    private static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /** Release ad objects. */
    public static void destroyAds(Activity activity)
    {
        AdView adView = (AdView) activity.findViewById(R.id.adView);
        if (adView != null)
            adView.destroy();
    }
}
