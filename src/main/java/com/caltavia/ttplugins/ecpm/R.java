package com.caltavia.ttplugins.ecpm;

public final class R {

    public static final class attr {
        public static int alpha = 2130968633;
        public static int coordinatorLayoutStyle = 2130968877;
        public static int font = 2130969055;
        public static int fontProviderAuthority = 2130969057;
        public static int fontProviderCerts = 2130969058;
        public static int fontProviderFetchStrategy = 2130969060;
        public static int fontProviderFetchTimeout = 2130969061;
        public static int fontProviderPackage = 2130969062;
        public static int fontProviderQuery = 2130969063;
        public static int fontProviderSystemFontFamily = 2130969064;
        public static int fontStyle = 2130969065;
        public static int fontVariationSettings = 2130969066;
        public static int fontWeight = 2130969067;
        public static int keylines = 2130969163;
        public static int layout_anchor = 2130969174;
        public static int layout_anchorGravity = 2130969175;
        public static int layout_behavior = 2130969176;
        public static int layout_dodgeInsetEdges = 2130969225;
        public static int layout_insetEdge = 2130969235;
        public static int layout_keyline = 2130969236;
        public static int statusBarBackground = 2130969589;
        public static int ttcIndex = 2130969767;

        private attr() {
        }
    }

    public static final class color {
        public static int androidx_core_ripple_material_light = 2131099683;
        public static int androidx_core_secondary_text_default_material_light = 2131099684;
        public static int notification_action_color_filter = 2131100028;
        public static int notification_icon_bg_color = 2131100029;
        public static int ripple_material_light = 2131100051;
        public static int secondary_text_default_material_light = 2131100053;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165287;
        public static int compat_button_inset_vertical_material = 2131165288;
        public static int compat_button_padding_horizontal_material = 2131165289;
        public static int compat_button_padding_vertical_material = 2131165290;
        public static int compat_control_corner_material = 2131165291;
        public static int compat_notification_large_icon_max_height = 2131165292;
        public static int compat_notification_large_icon_max_width = 2131165293;
        public static int notification_action_icon_size = 2131165908;
        public static int notification_action_text_size = 2131165909;
        public static int notification_big_circle_margin = 2131165910;
        public static int notification_content_margin_start = 2131165911;
        public static int notification_large_icon_height = 2131165912;
        public static int notification_large_icon_width = 2131165913;
        public static int notification_main_column_padding_top = 2131165914;
        public static int notification_media_narrow_margin = 2131165915;
        public static int notification_right_icon_size = 2131165916;
        public static int notification_right_side_padding_top = 2131165917;
        public static int notification_small_icon_background_padding = 2131165918;
        public static int notification_small_icon_size_as_large = 2131165919;
        public static int notification_subtext_size = 2131165920;
        public static int notification_top_pad = 2131165921;
        public static int notification_top_pad_large_text = 2131165922;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 2131231512;
        public static int notification_bg = 2131231513;
        public static int notification_bg_low = 2131231514;
        public static int notification_bg_low_normal = 2131231515;
        public static int notification_bg_low_pressed = 2131231516;
        public static int notification_bg_normal = 2131231517;
        public static int notification_bg_normal_pressed = 2131231518;
        public static int notification_icon_background = 2131231519;
        public static int notification_template_icon_bg = 2131231521;
        public static int notification_template_icon_low_bg = 2131231522;
        public static int notification_tile_bg = 2131231523;
        public static int notify_panel_notification_icon_bg = 2131231524;

        private drawable() {
        }
    }

    public static final class id {
        public static int accessibility_action_clickable_span = 2131361810;
        public static int accessibility_custom_action_0 = 2131361811;
        public static int accessibility_custom_action_1 = 2131361812;
        public static int accessibility_custom_action_10 = 2131361813;
        public static int accessibility_custom_action_11 = 2131361814;
        public static int accessibility_custom_action_12 = 2131361815;
        public static int accessibility_custom_action_13 = 2131361816;
        public static int accessibility_custom_action_14 = 2131361817;
        public static int accessibility_custom_action_15 = 2131361818;
        public static int accessibility_custom_action_16 = 2131361819;
        public static int accessibility_custom_action_17 = 2131361820;
        public static int accessibility_custom_action_18 = 2131361821;
        public static int accessibility_custom_action_19 = 2131361822;
        public static int accessibility_custom_action_2 = 2131361823;
        public static int accessibility_custom_action_20 = 2131361824;
        public static int accessibility_custom_action_21 = 2131361825;
        public static int accessibility_custom_action_22 = 2131361826;
        public static int accessibility_custom_action_23 = 2131361827;
        public static int accessibility_custom_action_24 = 2131361828;
        public static int accessibility_custom_action_25 = 2131361829;
        public static int accessibility_custom_action_26 = 2131361830;
        public static int accessibility_custom_action_27 = 2131361831;
        public static int accessibility_custom_action_28 = 2131361832;
        public static int accessibility_custom_action_29 = 2131361833;
        public static int accessibility_custom_action_3 = 2131361834;
        public static int accessibility_custom_action_30 = 2131361835;
        public static int accessibility_custom_action_31 = 2131361836;
        public static int accessibility_custom_action_4 = 2131361837;
        public static int accessibility_custom_action_5 = 2131361838;
        public static int accessibility_custom_action_6 = 2131361839;
        public static int accessibility_custom_action_7 = 2131361840;
        public static int accessibility_custom_action_8 = 2131361841;
        public static int accessibility_custom_action_9 = 2131361842;
        public static int action_container = 2131361855;
        public static int action_divider = 2131361857;
        public static int action_image = 2131361858;
        public static int action_text = 2131361865;
        public static int actions = 2131361866;
        public static int async = 2131361913;
        public static int blocking = 2131361983;
        public static int bottom = 2131361990;
        public static int chronometer = 2131362028;
        public static int dialog_button = 2131362077;
        public static int end = 2131362122;
        public static int forever = 2131362199;
        public static int icon = 2131362262;
        public static int icon_group = 2131362265;
        public static int info = 2131362280;
        public static int italic = 2131362498;
        public static int left = 2131362529;
        public static int line1 = 2131362535;
        public static int line3 = 2131362536;
        public static int none = 2131362822;
        public static int normal = 2131362823;
        public static int notification_background = 2131362825;
        public static int notification_main_column = 2131362826;
        public static int notification_main_column_container = 2131362827;
        public static int right = 2131362905;
        public static int right_icon = 2131362907;
        public static int right_side = 2131362909;
        public static int start = 2131362979;
        public static int tag_accessibility_actions = 2131362997;
        public static int tag_accessibility_clickable_spans = 2131362998;
        public static int tag_accessibility_heading = 2131362999;
        public static int tag_accessibility_pane_title = 2131363000;
        public static int tag_on_apply_window_listener = 2131363001;
        public static int tag_on_receive_content_listener = 2131363002;
        public static int tag_on_receive_content_mime_types = 2131363003;
        public static int tag_screen_reader_focusable = 2131363004;
        public static int tag_state_description = 2131363005;
        public static int tag_transition_group = 2131363006;
        public static int tag_unhandled_key_event_manager = 2131363007;
        public static int tag_unhandled_key_listeners = 2131363008;
        public static int tag_window_insets_animation_callback = 2131363009;
        public static int text = 2131363014;
        public static int text2 = 2131363015;
        public static int time = 2131363032;
        public static int title = 2131363035;
        public static int top = 2131363042;

        private id() {
        }
    }

    public static final class integer {
        public static int google_play_services_version = 2131427340;
        public static int status_bar_notification_info_maxnum = 2131427382;

        private integer() {
        }
    }

    public static final class layout {
        public static int custom_dialog = 2131558613;
        public static int notification_action = 2131558799;
        public static int notification_action_tombstone = 2131558800;
        public static int notification_template_custom_big = 2131558807;
        public static int notification_template_icon_group = 2131558808;
        public static int notification_template_part_chronometer = 2131558812;
        public static int notification_template_part_time = 2131558813;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131886125;
        public static int common_google_play_services_unknown_issue = 2131886226;
        public static int status_bar_notification_info_overflow = 2131886562;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131952097;
        public static int TextAppearance_Compat_Notification_Info = 2131952098;
        public static int TextAppearance_Compat_Notification_Line2 = 2131952100;
        public static int TextAppearance_Compat_Notification_Time = 2131952103;
        public static int TextAppearance_Compat_Notification_Title = 2131952105;
        public static int Theme_PlayCore_Transparent = 2131952217;
        public static int Widget_Compat_NotificationActionContainer = 2131952345;
        public static int Widget_Compat_NotificationActionText = 2131952346;
        public static int Widget_Support_CoordinatorLayout = 2131952477;

        private style() {
        }
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int CoordinatorLayout_Layout_android_layout_gravity;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;
        public static int CoordinatorLayout_keylines;
        public static int CoordinatorLayout_statusBarBackground = 1;
        public static int FontFamilyFont_android_font;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int GradientColorItem_android_color;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968633, 2130969164};
        public static int[] CoordinatorLayout = {2130969163, 2130969589};
        public static int[] CoordinatorLayout_Layout = {16842931, 2130969174, 2130969175, 2130969176, 2130969225, 2130969235, 2130969236};
        public static int[] FontFamily = {2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064};
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969055, 2130969065, 2130969066, 2130969067, 2130969767};
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = {16843173, 16844052};

        private styleable() {
        }
    }

    public static final class xml {
        public static int file_paths = 2132082693;
        public static int network_security_config = 2132082695;

        private xml() {
        }
    }

    private R() {
    }
}
