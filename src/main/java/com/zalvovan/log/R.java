package com.zalvovan.log;

public final class R {
    private R() {}

    public static final class attr {
        public static final int buttonSize = 2130771968;
        public static final int circleCrop = 2130771969;
        public static final int colorScheme = 2130771970;
        public static final int imageAspectRatio = 2130771980;
        public static final int imageAspectRatioAdjust = 2130771981;
        public static final int scopeUris = 2130771982;

        private attr() {}
    }

    public static final class dimen {
        public static final int uiview_gnb_height = 2130968656;
        public static final int uiview_gnb_left_button_width = 2130968657;
        public static final int uiview_gnb_right_button_width = 2130968658;

        private dimen() {}
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131034112;
        public static final int common_google_signin_btn_icon_dark = 2131034113;
        public static final int common_google_signin_btn_icon_dark_focused = 2131034114;
        public static final int common_google_signin_btn_icon_dark_normal = 2131034115;
        public static final int common_google_signin_btn_icon_light = 2131034118;
        public static final int common_google_signin_btn_icon_light_focused = 2131034119;
        public static final int common_google_signin_btn_icon_light_normal = 2131034120;
        public static final int common_google_signin_btn_text_dark = 2131034122;
        public static final int common_google_signin_btn_text_dark_focused = 2131034123;
        public static final int common_google_signin_btn_text_dark_normal = 2131034124;
        public static final int common_google_signin_btn_text_light = 2131034127;
        public static final int common_google_signin_btn_text_light_focused = 2131034128;
        public static final int common_google_signin_btn_text_light_normal = 2131034129;
        public static final int ic_plusone_medium_off_client = 2131034137;
        public static final int ic_plusone_small_off_client = 2131034138;
        public static final int ic_plusone_standard_off_client = 2131034139;
        public static final int ic_plusone_tall_off_client = 2131034140;
        public static final int nm_dialog_background = 2131034210;
        public static final int nm_dialog_left_button = 2131034211;
        public static final int nm_dialog_right_button = 2131034212;
        public static final int nm_network_error_character = 2131034216;
        public static final int nm_progress = 2131034244;
        public static final int nm_promotion_checkbox = 2131034245;
        public static final int nm_promotion_checkbox_checked = 2131034246;
        public static final int nm_promotion_checkbox_drawable = 2131034247;
        public static final int nm_promotion_close_button = 2131034248;
        public static final int nm_promotion_close_button_drawable = 2131034249;
        public static final int nm_promotion_close_button_pressed = 2131034250;
        public static final int nm_promotion_progressbar = 2131034251;
        public static final int nm_promotion_progressbar_1 = 2131034252;
        public static final int nm_promotion_progressbar_2 = 2131034253;
        public static final int nm_promotion_progressbar_3 = 2131034254;
        public static final int nm_promotion_progressbar_4 = 2131034255;
        public static final int nm_promotion_title_background = 2131034256;

        private drawable() {}
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] LoadingImageView = {2130771969, 2130771980, 2130771981};
        public static final int[] SignInButton = {2130771968, 2130771970, 2130771982};

        private styleable() {}
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131361798;
        public static final int common_google_play_services_enable_text = 2131361799;
        public static final int common_google_play_services_enable_title = 2131361800;
        public static final int common_google_play_services_install_button = 2131361801;
        public static final int common_google_play_services_install_title = 2131361803;
        public static final int common_google_play_services_notification_ticker = 2131361805;
        public static final int common_google_play_services_unknown_issue = 2131361806;
        public static final int common_google_play_services_unsupported_text = 2131361807;
        public static final int common_google_play_services_update_button = 2131361808;
        public static final int common_google_play_services_update_text = 2131361809;
        public static final int common_google_play_services_update_title = 2131361810;
        public static final int common_google_play_services_updating_text = 2131361811;
        public static final int common_google_play_services_wear_update_text = 2131361812;
        public static final int common_open_on_phone = 2131361813;
        public static final int common_signin_button_text = 2131361814;
        public static final int common_signin_button_text_long = 2131361815;
        public static final int nm_failed_to_purchase = 2131361853;
        public static final int nm_promotion_not_show_today = 2131361865;
        public static final int nm_promotion_unexpected_error = 2131361866;
        public static final int nm_uiview_download_game_cancle = 2131361894;
        public static final int nm_uiview_download_game_confirm = 2131361895;
        public static final int nm_uiview_download_game_desc = 2131361896;
        public static final int nm_uiview_network_error = 2131361897;
        public static final int nm_uiview_ok = 2131361898;
        public static final int nm_uiview_start_game_cancle = 2131361899;
        public static final int nm_uiview_start_game_confirm = 2131361900;
        public static final int nm_uiview_start_game_desc = 2131361901;
        public static final int push_close = 2131361905;
        public static final int push_run = 2131361906;

        private string() {}
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2130903040;
        public static final int common_google_signin_btn_text_dark_default = 2130903041;
        public static final int common_google_signin_btn_text_dark_disabled = 2130903042;
        public static final int common_google_signin_btn_text_dark_focused = 2130903043;
        public static final int common_google_signin_btn_text_dark_pressed = 2130903044;
        public static final int common_google_signin_btn_text_light = 2130903045;
        public static final int common_google_signin_btn_text_light_default = 2130903046;
        public static final int common_google_signin_btn_text_light_disabled = 2130903047;
        public static final int common_google_signin_btn_text_light_focused = 2130903048;
        public static final int common_google_signin_btn_text_light_pressed = 2130903049;

        private color() {}
    }

    public static final class layout {
        public static final int nm_confirm_dialog_no_titlebar = 2131230725;
        public static final int nm_network_error = 2131230732;
        public static final int nm_push_custom_notification_folded_view = 2131230737;
        public static final int nm_push_custom_notification_unfolded_image_view = 2131230738;
        public static final int nm_push_custom_notification_unfolded_text_view = 2131230739;

        private layout() {}
    }

    public static final class integer {
        public static final int google_play_services_version = 2131165185;

        private integer() {}
    }

    public static final class id {
        public static final int adjust_height = 2131099654;
        public static final int adjust_width = 2131099655;
        public static final int auto = 2131099657;
        public static final int dark = 2131099661;
        public static final int dialog_left_button = 2131099662;
        public static final int dialog_message_text = 2131099663;
        public static final int dialog_right_button = 2131099664;
        public static final int icon_only = 2131099673;
        public static final int light = 2131099676;
        public static final int nm_push_content = 2131099801;
        public static final int nm_push_content_image = 2131099802;
        public static final int nm_push_content_layout = 2131099803;
        public static final int nm_push_custom_notification = 2131099804;
        public static final int nm_push_icon_image = 2131099805;
        public static final int nm_push_time = 2131099806;
        public static final int nm_push_title = 2131099807;
        public static final int none = 2131099875;
        public static final int normal = 2131099876;
        public static final int standard = 2131099882;
        public static final int text = 2131099885;
        public static final int text2 = 2131099886;
        public static final int wide = 2131099889;

        private id() {}
    }
}
