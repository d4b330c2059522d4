package com.gallelix.ocr;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

/**
 * This class prompts users with a rating dialog.
 */
public class AppRater
{
    private static boolean ratingDismissed;
    private static boolean goProDismissed;
    private static String appName = "";

    /**
     * Counts a launch for each prompt not yet declined, then lets each prompt check its own
     * threshold. The go-pro prompt counts as declined for Pro builds.
     */
    public static void checkLaunchConditions(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
        ratingDismissed = prefs.getBoolean("dontshowratingagain", false);
        goProDismissed = MainActivity.isPro || prefs.getBoolean("dontshowgoproagain", false);

        // Once both prompts are declined, counters stop changing and no dialog is built.
        if (ratingDismissed && goProDismissed )
            return;

        SharedPreferences.Editor editor = prefs.edit();

        // Increase the launch count for rating dialog box
        if ( !ratingDismissed )
        {
            long launchCount = prefs.getLong("launch_count_rating", 0);
            editor.putLong("launch_count_rating", ++launchCount);
        }

        // Increase the launch count for 'go pro' dialog box
        if ( !goProDismissed )
        {
            long launchCount = prefs.getLong("launch_count_gopro", 0);
            editor.putLong("launch_count_gopro", ++launchCount);
        }

        // apply updates the in-memory preferences at once, so the show methods below read the new
        // counts.
        editor.apply();

        // Both dialogs can open on the same launch when both thresholds are met.
        showRatingPrompt(context);
        showGoProPrompt(context);
    }

    /**
     * Opens the store to the specified app page, or shows a toast when no app can open it.
     * @param context  Application context.
     * @param isPro  Specifies whether to open the 'pro' version of the app.
     */
    public static void openStore(Context context, boolean isPro)
    {
        try
        {
            context.startActivity(buildStoreIntent(context, isPro));
        }
        catch (ActivityNotFoundException ex)
        {
            Toast.makeText(context, R.string.mt_problem_no_store, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scans every installed package. A null name or package list gives false.
     */
    private static boolean isPackageInstalled(Context context, String packagename)
    {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if(packages != null && packagename != null)
        {
            for (PackageInfo packageInfo : packages)
            {
                if (packagename.equals(packageInfo.packageName))
                    return true;
            }
        }

        return false;
    }

    /**
     * Picks a SlideMe app link, then a SlideMe web page, then a market link, with the Pro package
     * or page when isPro is set.
     */
    public static Intent buildStoreIntent(Context context, boolean isPro)
    {
        String packageName = isPro ? "com.gallelix.ocrpro" : "com.gallelix.ocr";

        // For SlideMe builds, don't open the market but the SlideMe store
        if (MainActivity.useSlideMe)
        {
            // Open the Slideme app if it's installed
            if(AppRater.isPackageInstalled(context, "com.slideme.sam.manager"))
                return new Intent(Intent.ACTION_VIEW, Uri.parse("sam://details?id=" + packageName));

            // Open the Slideme home page in the browser
            else
            {
                String apkSuffix = isPro ? "-pro" : "-free";
                return new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://slideme.org/application/ocr-instantly" + apkSuffix));
            }
        }

        // Otherwise, open the market
        else
            return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    //region Rating Dialog Methods

    /**
     * Shows the rate app dialog box once the rating launch count has reached 6.
     * The dialog box cannot be cancelled; the user has to choose one of the buttons.
     */
    public static void showRatingPrompt(final Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
        ratingDismissed = prefs.getBoolean("dontshowratingagain", false);
        long launchCount = prefs.getLong("launch_count_rating", 0);

        // "Ask me later" sets the count to 0, so the dialog comes back after six more counted
        // launches.
        if (!ratingDismissed)
        {
            if (launchCount >= 6)
            {
                appName = context.getResources().getString(R.string.app_name);
                // One editor is shared by all three button handlers; each writes its own keys and
                // applies.
                final SharedPreferences.Editor editor = prefs.edit();

                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.dlg_rate_app, appName))
                        .setMessage(R.string.msg_please_rate)
                        .setPositiveButton(R.string.lbl_rate_now, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                openStore(context, MainActivity.isPro);

                                // Rating once is treated as a final answer; the dialog does not
                                // come back.
                                editor.putBoolean("dontshowratingagain", true);
                                editor.apply();

                                Log.i("AppRater", "RATE NOW");
                                dialog.dismiss();
                            }
                        })
                        .setNeutralButton(R.string.lbl_ask_me_later, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Reset launch count
                                editor.putLong("launch_count_rating", 0);
                                editor.apply();

                                Log.i("AppRater", "ASK ME LATER FOR RATING");
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.lbl_no_thanks, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                editor.putBoolean("dontshowratingagain", true);
                                editor.apply();

                                Log.i("AppRater", "NO THANKS FOR RATING");
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    }
    //endregion

    //region Go Pro Dialog Methods

    /**
     * Shows the 'unlock features' dialog box once the go pro launch count has reached 8.
     * This dialog box can only be dismissed by the user choosing one of the buttons.
     */
    public static void showGoProPrompt(final Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
        goProDismissed = MainActivity.isPro || prefs.getBoolean("dontshowgoproagain", false);
        long launchCount = prefs.getLong("launch_count_gopro", 0);

        if (!goProDismissed)
        {
            // There is no "later" button, so either choice ends the prompt for good and the
            // counter is not reset.
            if (launchCount >= 8)
            {
                appName = context.getResources().getString(R.string.app_name);
                final SharedPreferences.Editor editor = prefs.edit();

                new AlertDialog.Builder(context)
                    .setTitle(R.string.dlg_unlock_features)
                    .setMessage(context.getString(R.string.msg_unlock_features, appName))
                    .setPositiveButton(R.string.lbl_unlock_features, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent i = new Intent(context, IabSettingsActivity.class);
                            context.startActivity(i);

                            // Marked declined as soon as the purchase screen opens, whether or not
                            // anything is bought.
                            editor.putBoolean("dontshowgoproagain", true);
                            editor.apply();

                            Log.i("AppRater", "GO PRO");
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.lbl_no_thanks_like_ads, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            editor.putBoolean("dontshowgoproagain", true);
                            editor.apply();

                            Log.i("AppRater", "NO THANKS FOR GO PRO");
                        }
                    })
                    .setCancelable(false)
                    .show();
            }
        }
    }
    //endregion
}
