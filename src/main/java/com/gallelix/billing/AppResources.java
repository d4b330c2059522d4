/*
 * Holds fixed integer IDs for string and color resources. The billing classes pass them to
 * Context.getString and ResourcesCompat.getColor to load error messages, lock labels and status
 * colors.
 */
package com.gallelix.billing;

public final class AppResources {
    /**
     * String IDs. The mt_ entries are toast messages, several of them formatted with an IabResult
     * argument, and the lbl_ entries are the lock-state summaries.
     */
    public static final class StringResources {
        public static final int app_name = 2131755080;
        public static final int lbl_locked = 2131755323;
        public static final int lbl_unlocked = 2131755344;
        public static final int mt_error_purchasing = 2131755372;
        public static final int mt_iab_not_initialized = 2131755380;
        public static final int mt_problem_querying_inventory = 2131755402;
        public static final int mt_problem_setup_iab = 2131755406;
        public static final int mt_problem_verifying_purchase = 2131755407;
        public static final int status_bar_notification_info_overflow = 2131755699;
    }

    /**
     * Color IDs; only the two status colors are read here, by UnlockPreference.
     */
    public static final class ColorResources {
        public static final int colorStatusGreen  = 2131099694;
        public static final int colorStatusRed  = 2131099696;
        public static final int notification_action_color_filter = 2131099766;
        public static final int notification_icon_bg_color = 2131099767;
        public static final int notification_material_background_media_default_color = 2131099768;
        public static final int primary_text_default_material_dark = 2131099773;
        public static final int ripple_material_light = 2131099779;
        public static final int secondary_text_default_material_dark = 2131099780;
        public static final int secondary_text_default_material_light = 2131099781;
    }
}
