package com.swrve.unity.swrvesdkpushsupport;

public final class R {
    public static final class attr {
        public static final int buttonSize = 0x7f01013f;
        public static final int circleCrop = 0x7f010122;
        public static final int colorScheme = 0x7f010140;
        public static final int imageAspectRatio = 0x7f010121;
        public static final int imageAspectRatioAdjust = 0x7f010120;
        public static final int scopeUris = 0x7f010141;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020090;
        public static final int common_google_signin_btn_icon_dark = 0x7f020091;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020092;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020093;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020094;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020095;
        public static final int common_google_signin_btn_icon_light = 0x7f020096;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f020097;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f020098;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f020099;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f02009a;
        public static final int common_google_signin_btn_text_dark = 0x7f02009b;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f02009c;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f02009d;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f02009e;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f02009f;
        public static final int common_google_signin_btn_text_light = 0x7f0200a0;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0200a1;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0200a2;
        public static final int common_google_signin_btn_text_light_normal = 0x7f0200a3;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0200a4;
        public static final int common_ic_googleplayservices = 0x7f0200a5;
        public static final int common_plus_signin_btn_icon_dark = 0x7f0200a6;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f0200a7;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f0200a8;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f0200a9;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f0200aa;
        public static final int common_plus_signin_btn_icon_light = 0x7f0200ab;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f0200ac;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f0200ad;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f0200ae;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f0200af;
        public static final int common_plus_signin_btn_text_dark = 0x7f0200b0;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0200b1;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0200b2;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f0200b3;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0200b4;
        public static final int common_plus_signin_btn_text_light = 0x7f0200b5;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0200b6;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0200b7;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f0200b8;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0200b9;
        public static final int ic_launcher_material = 0x7f0200be;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f0a009d;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0a0043;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0a0044;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0a0045;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0a0046;
        public static final int common_google_signin_btn_text_light = 0x7f0a009e;
        public static final int common_google_signin_btn_text_light_default = 0x7f0a0047;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0a0048;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0a0049;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0a004a;
        public static final int common_plus_signin_btn_text_dark = 0x7f0a009f;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f0a004b;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0a004c;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0a004d;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0a004e;
        public static final int common_plus_signin_btn_text_light = 0x7f0a00a0;
        public static final int common_plus_signin_btn_text_light_default = 0x7f0a004f;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0a0050;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0a0051;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0a0052;
    }
    public static final class id {
        public static final int adjust_height = 0x7f0b0038;
        public static final int adjust_width = 0x7f0b0039;
        public static final int auto = 0x7f0b0035;
        public static final int dark = 0x7f0b0042;
        public static final int icon_only = 0x7f0b003f;
        public static final int light = 0x7f0b0043;
        public static final int none = 0x7f0b0014;
        public static final int standard = 0x7f0b0040;
        public static final int wide = 0x7f0b0041;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f090016;
    }
    public static final class string {
        public static final int common_google_play_services_enable_button = 0x7f05002a;
        public static final int common_google_play_services_enable_text = 0x7f05002b;
        public static final int common_google_play_services_enable_title = 0x7f05002c;
        public static final int common_google_play_services_install_button = 0x7f05002d;
        public static final int common_google_play_services_install_text_phone = 0x7f05002e;
        public static final int common_google_play_services_install_text_tablet = 0x7f05002f;
        public static final int common_google_play_services_install_title = 0x7f050030;
        public static final int common_google_play_services_notification_ticker = 0x7f050031;
        public static final int common_google_play_services_unknown_issue = 0x7f050032;
        public static final int common_google_play_services_unsupported_text = 0x7f050033;
        public static final int common_google_play_services_unsupported_title = 0x7f050034;
        public static final int common_google_play_services_update_button = 0x7f050035;
        public static final int common_google_play_services_update_text = 0x7f050036;
        public static final int common_google_play_services_update_title = 0x7f050037;
        public static final int common_google_play_services_updating_text = 0x7f050038;
        public static final int common_google_play_services_updating_title = 0x7f050039;
        public static final int common_google_play_services_wear_update_text = 0x7f05003a;
        public static final int common_open_on_phone = 0x7f05003b;
        public static final int common_signin_button_text = 0x7f05003c;
        public static final int common_signin_button_text_long = 0x7f05003d;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = { 0x7f010120, 0x7f010121, 0x7f010122 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = { 0x7f01013f, 0x7f010140, 0x7f010141 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
