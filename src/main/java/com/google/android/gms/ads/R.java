package com.google.android.gms.ads;

public final class R {
    public static final class attr {
        public static final int adSize = 2130772000;
        public static final int adSizes = 2130772001;
        public static final int adUnitId = 2130772002;
        public static final int circleCrop = 2130772017;
        public static final int imageAspectRatio = 2130772016;
        public static final int imageAspectRatioAdjust = 2130772015;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131296301;
        public static final int common_signin_btn_dark_text_default = 2131296302;
        public static final int common_signin_btn_dark_text_disabled = 2131296303;
        public static final int common_signin_btn_dark_text_focused = 2131296304;
        public static final int common_signin_btn_dark_text_pressed = 2131296305;
        public static final int common_signin_btn_default_background = 2131296306;
        public static final int common_signin_btn_light_text_default = 2131296307;
        public static final int common_signin_btn_light_text_disabled = 2131296308;
        public static final int common_signin_btn_light_text_focused = 2131296309;
        public static final int common_signin_btn_light_text_pressed = 2131296310;
        public static final int common_signin_btn_text_dark = 2131296397;
        public static final int common_signin_btn_text_light = 2131296398;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837676;
        public static final int common_ic_googleplayservices = 2130837677;
        public static final int common_signin_btn_icon_dark = 2130837678;
        public static final int common_signin_btn_icon_disabled_dark = 2130837679;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837680;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837681;
        public static final int common_signin_btn_icon_disabled_light = 2130837682;
        public static final int common_signin_btn_icon_focus_dark = 2130837683;
        public static final int common_signin_btn_icon_focus_light = 2130837684;
        public static final int common_signin_btn_icon_light = 2130837685;
        public static final int common_signin_btn_icon_normal_dark = 2130837686;
        public static final int common_signin_btn_icon_normal_light = 2130837687;
        public static final int common_signin_btn_icon_pressed_dark = 2130837688;
        public static final int common_signin_btn_icon_pressed_light = 2130837689;
        public static final int common_signin_btn_text_dark = 2130837690;
        public static final int common_signin_btn_text_disabled_dark = 2130837691;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837692;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837693;
        public static final int common_signin_btn_text_disabled_light = 2130837694;
        public static final int common_signin_btn_text_focus_dark = 2130837695;
        public static final int common_signin_btn_text_focus_light = 2130837696;
        public static final int common_signin_btn_text_light = 2130837697;
        public static final int common_signin_btn_text_normal_dark = 2130837698;
        public static final int common_signin_btn_text_normal_light = 2130837699;
        public static final int common_signin_btn_text_pressed_dark = 2130837700;
        public static final int common_signin_btn_text_pressed_light = 2130837701;
        public static final int ic_plusone_medium_off_client = 2130837734;
        public static final int ic_plusone_small_off_client = 2130837735;
        public static final int ic_plusone_standard_off_client = 2130837736;
        public static final int ic_plusone_tall_off_client = 2130837737;
    }

    public static final class id {
        public static final int adjust_height = 2131427350;
        public static final int adjust_width = 2131427351;
        public static final int none = 2131427342;
        public static final int normal = 2131427338;
        public static final int wrap_content = 2131427359;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131492866;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131034117;
    }

    public static final class string {
        public static final int accept = 2131099686;
        public static final int common_android_wear_notification_needs_update_text = 2131099774;
        public static final int common_android_wear_update_text = 2131099775;
        public static final int common_android_wear_update_title = 2131099776;
        public static final int common_google_play_services_enable_button = 2131099777;
        public static final int common_google_play_services_enable_text = 2131099778;
        public static final int common_google_play_services_enable_title = 2131099779;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131099780;
        public static final int common_google_play_services_install_button = 2131099781;
        public static final int common_google_play_services_install_text_phone = 2131099782;
        public static final int common_google_play_services_install_text_tablet = 2131099783;
        public static final int common_google_play_services_install_title = 2131099784;
        public static final int common_google_play_services_invalid_account_text = 2131099785;
        public static final int common_google_play_services_invalid_account_title = 2131099786;
        public static final int common_google_play_services_needs_enabling_title = 2131099787;
        public static final int common_google_play_services_network_error_text = 2131099788;
        public static final int common_google_play_services_network_error_title = 2131099789;
        public static final int common_google_play_services_notification_needs_installation_title = 2131099790;
        public static final int common_google_play_services_notification_needs_update_title = 2131099791;
        public static final int common_google_play_services_notification_ticker = 2131099792;
        public static final int common_google_play_services_unknown_issue = 2131099793;
        public static final int common_google_play_services_unsupported_text = 2131099794;
        public static final int common_google_play_services_unsupported_title = 2131099795;
        public static final int common_google_play_services_update_button = 2131099796;
        public static final int common_google_play_services_update_text = 2131099797;
        public static final int common_google_play_services_update_title = 2131099798;
        public static final int common_open_on_phone = 2131099799;
        public static final int common_signin_button_text = 2131099800;
        public static final int common_signin_button_text_long = 2131099801;
        public static final int create_calendar_message = 2131099803;
        public static final int create_calendar_title = 2131099804;
        public static final int decline = 2131099807;
        public static final int store_picture_message = 2131099964;
        public static final int store_picture_title = 2131099965;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131624119;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130772000, 2130772001, 2130772002};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{2130772015, 2130772016, 2130772017};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
