package com.gallelix.ocr;

import android.content.Context;

import com.gallelix.billing.BillingManager;
import com.gallelix.billing.InitListener;
import com.gallelix.billing.PurchaseItem;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * This class represents the set of features that can be purchased using In-App Purchases.
 *
 * Examples:
 * if (ProFeatures.isParagraphScanningUnlocked())
 *     ...
 */
public class ProFeatures
{
    // Product SKUs
    public static String outputPdfSku = "com.gallelix.ocr.iab.outputpdf";
    public static String multiLanguageSku = "com.gallelix.ocr.iab.multilanguagemode";
    public static String ocrModesSku = "com.gallelix.ocr.iab.ocrmodes";
    public static String paragraphScanningSku = "com.gallelix.ocr.iab.paragraphscanningmode";
    public static String removeAdsSku = "com.gallelix.ocr.iab.removeads";
    public static String saveAndShareSku = "com.gallelix.ocr.iab.saveandshare";
    public static String textToSpeechSku = "com.gallelix.ocr.iab.texttospeech";
    public static String fullScreenEditingSku = "com.gallelix.ocr.iab.fullscreenediting";
    public static String imageDewarpSku = "com.gallelix.ocr.iab.imagedewarp";

    /**
     * Set on each loadPurchases call to the SKU strings from resources, in the same order as
     * allSkus.
     */
    public static List<String> ownedSkus;
    /**
     * The product list passed to BillingManager. Each isXxxUnlocked check below looks up one of
     * these SKUs.
     */
    public static List<String> allSkus = Arrays.asList(
            ProFeatures.removeAdsSku,
            ProFeatures.imageDewarpSku,
            ProFeatures.saveAndShareSku,
            ProFeatures.ocrModesSku,
            ProFeatures.paragraphScanningSku,
            ProFeatures.outputPdfSku,
            ProFeatures.textToSpeechSku,
            ProFeatures.multiLanguageSku,
            ProFeatures.fullScreenEditingSku
    );

    /** Initializes the billing manager with the product SKUs and runs the callback when done. */
    public static void loadPurchases(Context context, final Runnable onComplete)
    {
        // Load the product SKUs defined in resources
        final Context contextFinal = context;
        ProFeatures.ownedSkus = Arrays.asList(
                contextFinal.getString(R.string.sku_removeads),
                contextFinal.getString(R.string.sku_imagedewarp),
                contextFinal.getString(R.string.sku_saveandshare),
                contextFinal.getString(R.string.sku_ocrmodes),
                contextFinal.getString(R.string.sku_paragraphscanningmode),
                contextFinal.getString(R.string.sku_outputpdf),
                contextFinal.getString(R.string.sku_texttospeech),
                contextFinal.getString(R.string.sku_multilanguagemode),
                contextFinal.getString(R.string.sku_fullscreenediting));

        // The public key is assembled from pieces of a scrambled string
        String publicKey = "mHd2DMS4nboBeBYMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCl3CxIvmSE5QS5KjZdFG1rMeTYCNdugnNCeuHhP1Eh0ygKCAQEA44Dya0uER4bMw2VDiK0HUzGAMs42kJfThfuPjiy2NwwFsCYuvO6Jp6vR/p3SG/+s8UULcGi622ytqul2+GjRf1PNxqem4ZbxcsaGtCMPk+fFOftX7z6Lgeemry9urJ9S0cn6yO57cJu8n+dGzBCKZTOWj8nSyucomFzS4ndmvRLNGj029ALIhIQf3DmBsfPb1CAaSY5ENUp7AeuNDu4yg8G2KW4DVZvfwTlG5ETRGncPXVASekGVUKKGKmBv/2C49ramHjjyt7/3TDxcOynBJYGvhcxO93gZu0zpSDBg2/E73j9NTG7PPXXm5zwyl6cjSuA4HBw929iVWQXDnFH"
                .substring(15, 52)
                + "mHd2DMS4nboBeBYMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCl3CxIvmSE5QS5KjZdFG1rMeTYCNdugnNCeuHhP1Eh0ygKCAQEA44Dya0uER4bMw2VDiK0HUzGAMs42kJfThfuPjiy2NwwFsCYuvO6Jp6vR/p3SG/+s8UULcGi622ytqul2+GjRf1PNxqem4ZbxcsaGtCMPk+fFOftX7z6Lgeemry9urJ9S0cn6yO57cJu8n+dGzBCKZTOWj8nSyucomFzS4ndmvRLNGj029ALIhIQf3DmBsfPb1CAaSY5ENUp7AeuNDu4yg8G2KW4DVZvfwTlG5ETRGncPXVASekGVUKKGKmBv/2C49ramHjjyt7/3TDxcOynBJYGvhcxO93gZu0zpSDBg2/E73j9NTG7PPXXm5zwyl6cjSuA4HBw929iVWQXDnFH"
                .substring(95)
                + "vz".toLowerCase(Locale.US)
                + "qid".toUpperCase(Locale.US)
                + "AQAB".toUpperCase(Locale.US);

        // The listener only forwards to onComplete; the success flag is ignored.
        BillingManager.getInstance().init(context, publicKey, allSkus, new WeakReference<InitListener>(new InitListener()
        {
            @Override
            public void onResult(boolean success)
            {
                // Execute the results callback
                onComplete.run();
            }
        }));
    }

    /**
     * Gets whether Save as PDF is unlocked.
     * @return true if the feature is usable.
     */
    public static boolean isOutputPdfUnlocked()
    {
        return MainActivity.isPro || isPurchased(outputPdfSku);
    }

    /**
     * An unknown SKU, or one with no item loaded yet, counts as not purchased, so features stay
     * locked until billing has data.
     */
    private static boolean isPurchased(String sku)
    {
        PurchaseItem item = BillingManager.getInstance().getItem(sku);
        return item != null && item.purchased;
    }

    /**
     * Gets whether OCR other languages is unlocked.
     * @return true if the feature is usable.
     */
    public static boolean isMultiLanguageUnlocked()
    {
        return MainActivity.isPro || isPurchased(multiLanguageSku);
    }

    /**
     * Gets whether other OCR modes is unlocked.
     * @return true if the feature is usable.
     */
    public static boolean isOcrModesUnlocked()
    {
        return MainActivity.isPro || isPurchased(ocrModesSku);
    }

    /**
     * Gets whether Paragraph Scanning Mode is unlocked.
     * @return true if the feature is usable.
     */
    public static boolean isParagraphScanningUnlocked()
    {
        return MainActivity.isPro || isPurchased(paragraphScanningSku);
    }

    /**
     * Gets whether 'No Ads' is unlocked.
     * @return true if the feature is usable.
     */
    public static boolean isAdsRemoved()
    {
        return MainActivity.isPro || isPurchased(removeAdsSku);
    }

    /**
     * Gets whether Save and Share actions are unlocked.
     * @return true if the feature is usable.
     */
    public static boolean isSaveAndShareUnlocked()
    {
        return MainActivity.isPro || isPurchased(saveAndShareSku);
    }

    /**
     * Gets whether Read aloud (TTS) is unlocked.
     * @return true if the feature is usable.
     */
    public static boolean isTextToSpeechUnlocked()
    {
        return MainActivity.isPro || isPurchased(textToSpeechSku);
    }

    /**
     * Gets whether Full Screen Editing is unlocked.
     * @return true if the feature is usable.
     */
    public static boolean isFullScreenEditingUnlocked()
    {
        return MainActivity.isPro || isPurchased(fullScreenEditingSku);
    }

    /**
     * Gets whether Auto De-Warping is unlocked.
     * @return true if the feature is usable.
     */
    public static boolean isImageDewarpUnlocked()
    {
        return MainActivity.isPro || isPurchased(imageDewarpSku);
    }
}
