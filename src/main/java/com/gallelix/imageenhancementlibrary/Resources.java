/*
 * Groups integer resource identifiers into Ids, Layouts and Strings, so the activity can refer to
 * views, its layout and messages by name. The activity passes these values to findViewById,
 * setContentView and getString, and compares them with View.getId() and MenuItem ids to choose its
 * branches. Since the activity matches clicks by comparing raw values, any value here must equal
 * the identifier the loaded layout assigns to the view, or the lookup and click branches fail.
 */
package com.gallelix.imageenhancementlibrary;

public final class Resources {
    /**
     * View identifiers. The activity looks its views up by these values, and onClick tells buttons
     * apart by them.
     */
    public static final class Ids {
        public static final int action0 = 2131296262;
        public static final int action_bar = 2131296263;
        public static final int action_bar_activity_content = 2131296264;
        public static final int action_bar_container = 2131296265;
        public static final int action_bar_root = 2131296266;
        public static final int action_bar_spinner = 2131296267;
        public static final int action_bar_subtitle = 2131296268;
        public static final int action_bar_title = 2131296269;
        public static final int action_container = 2131296270;
        public static final int action_context_bar = 2131296271;
        public static final int action_divider = 2131296276;
        public static final int action_image = 2131296279;
        public static final int action_menu_divider = 2131296280;
        public static final int action_menu_presenter = 2131296281;
        public static final int action_mode_bar = 2131296282;
        public static final int action_mode_bar_stub = 2131296283;
        public static final int action_mode_close_button = 2131296284;
        public static final int action_settings = 2131296289;
        public static final int action_text = 2131296293;
        public static final int actions = 2131296294;
        public static final int activity_chooser_view_content = 2131296295;
        public static final int add = 2131296299;
        public static final int alertTitle = 2131296302;
        public static final int any = 2131296305;
        public static final int async = 2131296306;
        public static final int back = 2131296308;
        public static final int blocking = 2131296310;
        public static final int bottom = 2131296311;
        /**
         * onClick compares against this value to choose the branch that sets RESULT_CANCELED and
         * closes the screen; the activity also registers itself as this button's click listener.
         */
        public final static int btn_cancel = 2131296313;
        /**
         * onClick compares against this value to toggle inverted output and start a new preview.
         */
        public final static int btn_inverse_color = 2131296315;
        /**
         * onClick compares against this value to choose the branch that enhances, saves over the
         * source file and closes.
         */
        public final static int btn_ok = 2131296319;
        public static final int buttonPanel = 2131296329;
        public static final int cancel_action = 2131296330;
        public static final int checkbox = 2131296334;
        public static final int chronometer = 2131296335;
        public static final int contentPanel = 2131296340;
        public static final int custom = 2131296343;
        public static final int customPanel = 2131296344;
        public static final int decor_content_parent = 2131296346;
        public static final int default_activity_button = 2131296347;
        public static final int edit_query = 2131296355;
        public static final int end = 2131296356;
        public static final int end_padder = 2131296357;
        public static final int expand_activities_button = 2131296366;
        public static final int expanded_menu = 2131296367;
        public static final int forever = 2131296373;
        public static final int front = 2131296374;
        public static final int home = 2131296376;
        public static final int icon = 2131296378;
        public static final int icon_group = 2131296379;
        public static final int image = 2131296382;
        public static final int info = 2131296384;
        public static final int italic = 2131296385;
        /**
         * onCreate casts the view found by this value to TouchImageView and fits it to the width
         * before any preview is shown.
         */
        public final static int iv_photo = 2131296387;
        public static final int left = 2131296389;
        public static final int line1 = 2131296391;
        public static final int line3 = 2131296392;
        public static final int listMode = 2131296393;
        public static final int list_item = 2131296395;
        public static final int media_actions = 2131296401;
        public static final int message = 2131296402;
        public static final int multiply = 2131296406;
        public static final int none = 2131296414;
        public static final int normal = 2131296415;
        public static final int notification_background = 2131296416;
        public static final int notification_main_column = 2131296417;
        public static final int notification_main_column_container = 2131296418;
        public static final int parentPanel = 2131296420;
        public static final int progress_circular = 2131296423;
        public static final int progress_horizontal = 2131296424;
        public static final int radio = 2131296425;
        public static final int right = 2131296426;
        public static final int right_icon = 2131296427;
        public static final int right_side = 2131296428;
        public static final int screen = 2131296432;
        public static final int scrollIndicatorDown = 2131296434;
        public static final int scrollIndicatorUp = 2131296435;
        public static final int scrollView = 2131296436;
        public static final int search_badge = 2131296438;
        public static final int search_bar = 2131296439;
        public static final int search_button = 2131296440;
        public static final int search_close_btn = 2131296441;
        public static final int search_edit_frame = 2131296442;
        public static final int search_go_btn = 2131296443;
        public static final int search_mag_icon = 2131296444;
        public static final int search_plate = 2131296445;
        public static final int search_src_text = 2131296446;
        public static final int search_voice_btn = 2131296447;
        /**
         * Seek bar whose progress p gives the odd block size p * 2 + 3, in both the listener and
         * the catch-up check in onEnhanced.
         */
        public final static int seekbar_adaptiveBlockSize = 2131296448;
        /**
         * Seek bar whose progress is used unchanged as the threshold constant.
         */
        public final static int seekbar_adaptiveConstant = 2131296449;
        public static final int select_dialog_listview = 2131296450;
        public static final int shortcut = 2131296451;
        public static final int spacer = 2131296460;
        public static final int split_action_bar = 2131296461;
        public static final int src_atop = 2131296462;
        public static final int src_in = 2131296463;
        public static final int src_over = 2131296464;
        public static final int start = 2131296466;
        public static final int status_bar_latest_event_content = 2131296467;
        public static final int submenuarrow = 2131296468;
        public static final int submit_area = 2131296469;
        public static final int tabMode = 2131296470;
        public static final int tag_transition_group = 2131296471;
        public static final int text = 2131296472;
        public static final int text2 = 2131296473;
        public static final int textSpacerNoButtons = 2131296474;
        public static final int textSpacerNoTitle = 2131296475;
        public static final int time = 2131296479;
        public static final int title = 2131296480;
        public static final int titleDividerNoCustom = 2131296481;
        public static final int title_template = 2131296482;
        public static final int top = 2131296484;
        public static final int topPanel = 2131296485;
        public static final int uniform = 2131296498;
        public static final int up = 2131296499;
        public static final int wrap_content = 2131296505;
    }

    /**
     * Layout identifiers; the activity passes activity_image_enhancement to setContentView before
     * it looks up any view.
     */
    public static final class Layouts {
        public static final int abc_action_bar_title_item = 2131427328;
        public static final int abc_action_bar_up_container = 2131427329;
        public static final int abc_action_menu_item_layout = 2131427330;
        public static final int abc_action_menu_layout = 2131427331;
        public static final int abc_action_mode_bar = 2131427332;
        public static final int abc_action_mode_close_item_material = 2131427333;
        public static final int abc_activity_chooser_view = 2131427334;
        public static final int abc_activity_chooser_view_list_item = 2131427335;
        public static final int abc_alert_dialog_button_bar_material = 2131427336;
        public static final int abc_alert_dialog_material = 2131427337;
        public static final int abc_alert_dialog_title_material = 2131427338;
        public static final int abc_dialog_title_material = 2131427339;
        public static final int abc_expanded_menu_layout = 2131427340;
        public static final int abc_list_menu_item_checkbox = 2131427341;
        public static final int abc_list_menu_item_icon = 2131427342;
        public static final int abc_list_menu_item_layout = 2131427343;
        public static final int abc_list_menu_item_radio = 2131427344;
        public static final int abc_popup_menu_header_item_layout = 2131427345;
        public static final int abc_popup_menu_item_layout = 2131427346;
        public static final int abc_screen_content_include = 2131427347;
        public static final int abc_screen_simple = 2131427348;
        public static final int abc_screen_simple_overlay_action_mode = 2131427349;
        public static final int abc_screen_toolbar = 2131427350;
        public static final int abc_search_dropdown_item_icons_2line = 2131427351;
        public static final int abc_search_view = 2131427352;
        public static final int abc_select_dialog_material = 2131427353;
        public static final int abc_tooltip = 2131427354;
        /**
         * The content layout for the activity; every view lookup in onCreate depends on it being
         * set first.
         */
        public final static int activity_image_enhancement = 2131427358;
        public static final int notification_action = 2131427385;
        public static final int notification_action_tombstone = 2131427386;
        public static final int notification_media_action = 2131427387;
        public static final int notification_media_cancel_action = 2131427388;
        public static final int notification_template_big_media = 2131427389;
        public static final int notification_template_big_media_custom = 2131427390;
        public static final int notification_template_big_media_narrow = 2131427391;
        public static final int notification_template_big_media_narrow_custom = 2131427392;
        public static final int notification_template_custom_big = 2131427393;
        public static final int notification_template_icon_group = 2131427394;
        public static final int notification_template_lines_media = 2131427395;
        public static final int notification_template_media = 2131427396;
        public static final int notification_template_media_custom = 2131427397;
        public static final int notification_template_part_chronometer = 2131427398;
        public static final int notification_template_part_time = 2131427399;
        public static final int select_dialog_item_material = 2131427400;
        public static final int select_dialog_multichoice_material = 2131427401;
        public static final int select_dialog_singlechoice_material = 2131427402;
        public static final int support_simple_spinner_dropdown_item = 2131427404;
    }

    /**
     * String identifiers resolved with getString.
     */
    public static final class Strings {
        public static final int abc_action_bar_home_description = 2131755010;
        public static final int abc_action_bar_up_description = 2131755011;
        public static final int abc_action_menu_overflow_description = 2131755012;
        public static final int abc_action_mode_done = 2131755013;
        public static final int abc_activity_chooser_view_see_all = 2131755014;
        public static final int abc_activitychooserview_choose_application = 2131755015;
        public static final int abc_capital_off = 2131755016;
        public static final int abc_capital_on = 2131755017;
        public static final int abc_font_family_body_1_material = 2131755018;
        public static final int abc_font_family_body_2_material = 2131755019;
        public static final int abc_font_family_button_material = 2131755020;
        public static final int abc_font_family_caption_material = 2131755021;
        public static final int abc_font_family_display_1_material = 2131755022;
        public static final int abc_font_family_display_2_material = 2131755023;
        public static final int abc_font_family_display_3_material = 2131755024;
        public static final int abc_font_family_display_4_material = 2131755025;
        public static final int abc_font_family_headline_material = 2131755026;
        public static final int abc_font_family_menu_material = 2131755027;
        public static final int abc_font_family_subhead_material = 2131755028;
        public static final int abc_font_family_title_material = 2131755029;
        public static final int abc_search_hint = 2131755030;
        public static final int abc_searchview_description_clear = 2131755031;
        public static final int abc_searchview_description_query = 2131755032;
        public static final int abc_searchview_description_search = 2131755033;
        public static final int abc_searchview_description_submit = 2131755034;
        public static final int abc_searchview_description_voice = 2131755035;
        public static final int abc_shareactionprovider_share_with = 2131755036;
        public static final int abc_shareactionprovider_share_with_application = 2131755037;
        public static final int abc_toolbar_collapse_description = 2131755038;
        public static final int action_settings = 2131755073;
        public final static int app_name = 2131755080;
        public static final int hello_world = 2131755285;
        public final static int lbl_exposure = 2131755314;
        public final static int lbl_imageview_description = 2131755318;
        public final static int lbl_inverse_color = 2131755321;
        public final static int lbl_noise_reduction = 2131755328;
        /**
         * Shown as a short toast when the loader callback receives any status other than SUCCESS.
         */
        public static final int mt_problem_initialize_opencv = 2131755398;
        public static final int search_menu_title = 2131755609;
        public static final int status_bar_notification_info_overflow = 2131755699;
    }
}
