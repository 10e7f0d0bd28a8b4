package com.calranix.android.dynamic.util;

public final class R {

    public static final class attr {
        public static final int alpha = 2130968623;
        public static final int font = 2130969191;
        public static final int fontProviderAuthority = 2130969193;
        public static final int fontProviderCerts = 2130969194;
        public static final int fontProviderFetchStrategy = 2130969196;
        public static final int fontProviderFetchTimeout = 2130969197;
        public static final int fontProviderPackage = 2130969198;
        public static final int fontProviderQuery = 2130969199;
        public static final int fontProviderSystemFontFamily = 2130969200;
        public static final int fontStyle = 2130969201;
        public static final int fontVariationSettings = 2130969202;
        public static final int fontWeight = 2130969203;
        public static final int lStar = 2130969331;
        public static final int nestedScrollViewStyle = 2130969656;
        public static final int queryPatterns = 2130969729;
        public static final int shortcutMatchRequired = 2130969813;
        public static final int ttcIndex = 2130970122;

        private attr() {
        }
    }

    public static final class color {
        public static final int androidx_core_ripple_material_light = 2131099808;
        public static final int androidx_core_secondary_text_default_material_light = 2131099809;
        public static final int notification_action_color_filter = 2131101307;
        public static final int notification_icon_bg_color = 2131101308;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165374;
        public static final int compat_button_inset_vertical_material = 2131165375;
        public static final int compat_button_padding_horizontal_material = 2131165376;
        public static final int compat_button_padding_vertical_material = 2131165377;
        public static final int compat_control_corner_material = 2131165378;
        public static final int compat_notification_large_icon_max_height = 2131165379;
        public static final int compat_notification_large_icon_max_width = 2131165380;
        public static final int notification_action_icon_size = 2131166544;
        public static final int notification_action_text_size = 2131166545;
        public static final int notification_big_circle_margin = 2131166546;
        public static final int notification_content_margin_start = 2131166547;
        public static final int notification_large_icon_height = 2131166548;
        public static final int notification_large_icon_width = 2131166549;
        public static final int notification_main_column_padding_top = 2131166550;
        public static final int notification_media_narrow_margin = 2131166551;
        public static final int notification_right_icon_size = 2131166552;
        public static final int notification_right_side_padding_top = 2131166553;
        public static final int notification_small_icon_background_padding = 2131166554;
        public static final int notification_small_icon_size_as_large = 2131166555;
        public static final int notification_subtext_size = 2131166556;
        public static final int notification_top_pad = 2131166557;
        public static final int notification_top_pad_large_text = 2131166558;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131236689;
        public static final int notification_bg = 2131236690;
        public static final int notification_bg_low = 2131236691;
        public static final int notification_bg_low_normal = 2131236692;
        public static final int notification_bg_low_pressed = 2131236693;
        public static final int notification_bg_normal = 2131236694;
        public static final int notification_bg_normal_pressed = 2131236695;
        public static final int notification_icon_background = 2131236696;
        public static final int notification_template_icon_bg = 2131236698;
        public static final int notification_template_icon_low_bg = 2131236699;
        public static final int notification_tile_bg = 2131236700;
        public static final int notify_panel_notification_icon_bg = 2131236713;

        private drawable() {
        }
    }

    public static final class id {
        public static final int accessibility_action_clickable_span = 2131361824;
        public static final int accessibility_custom_action_0 = 2131361825;
        public static final int accessibility_custom_action_1 = 2131361826;
        public static final int accessibility_custom_action_10 = 2131361827;
        public static final int accessibility_custom_action_11 = 2131361828;
        public static final int accessibility_custom_action_12 = 2131361829;
        public static final int accessibility_custom_action_13 = 2131361830;
        public static final int accessibility_custom_action_14 = 2131361831;
        public static final int accessibility_custom_action_15 = 2131361832;
        public static final int accessibility_custom_action_16 = 2131361833;
        public static final int accessibility_custom_action_17 = 2131361834;
        public static final int accessibility_custom_action_18 = 2131361835;
        public static final int accessibility_custom_action_19 = 2131361836;
        public static final int accessibility_custom_action_2 = 2131361837;
        public static final int accessibility_custom_action_20 = 2131361838;
        public static final int accessibility_custom_action_21 = 2131361839;
        public static final int accessibility_custom_action_22 = 2131361840;
        public static final int accessibility_custom_action_23 = 2131361841;
        public static final int accessibility_custom_action_24 = 2131361842;
        public static final int accessibility_custom_action_25 = 2131361843;
        public static final int accessibility_custom_action_26 = 2131361844;
        public static final int accessibility_custom_action_27 = 2131361845;
        public static final int accessibility_custom_action_28 = 2131361846;
        public static final int accessibility_custom_action_29 = 2131361847;
        public static final int accessibility_custom_action_3 = 2131361848;
        public static final int accessibility_custom_action_30 = 2131361849;
        public static final int accessibility_custom_action_31 = 2131361850;
        public static final int accessibility_custom_action_4 = 2131361851;
        public static final int accessibility_custom_action_5 = 2131361852;
        public static final int accessibility_custom_action_6 = 2131361853;
        public static final int accessibility_custom_action_7 = 2131361854;
        public static final int accessibility_custom_action_8 = 2131361855;
        public static final int accessibility_custom_action_9 = 2131361856;
        public static final int action_container = 2131361877;
        public static final int action_divider = 2131361879;
        public static final int action_image = 2131361880;
        public static final int action_text = 2131361887;
        public static final int actions = 2131361889;
        public static final int async = 2131361925;
        public static final int blocking = 2131361950;
        public static final int chronometer = 2131362057;
        public static final int dialog_button = 2131362207;
        public static final int forever = 2131362332;
        public static final int icon = 2131362385;
        public static final int icon_group = 2131362388;
        public static final int info = 2131362463;
        public static final int italic = 2131362499;
        public static final int line1 = 2131362690;
        public static final int line3 = 2131362691;
        public static final int normal = 2131363001;
        public static final int notification_background = 2131363003;
        public static final int notification_main_column = 2131363004;
        public static final int notification_main_column_container = 2131363005;
        public static final int right_icon = 2131363187;
        public static final int right_side = 2131363188;
        public static final int tag_accessibility_actions = 2131363346;
        public static final int tag_accessibility_clickable_spans = 2131363347;
        public static final int tag_accessibility_heading = 2131363348;
        public static final int tag_accessibility_pane_title = 2131363349;
        public static final int tag_on_apply_window_listener = 2131363351;
        public static final int tag_on_receive_content_listener = 2131363352;
        public static final int tag_on_receive_content_mime_types = 2131363353;
        public static final int tag_screen_reader_focusable = 2131363354;
        public static final int tag_state_description = 2131363355;
        public static final int tag_transition_group = 2131363357;
        public static final int tag_unhandled_key_event_manager = 2131363358;
        public static final int tag_unhandled_key_listeners = 2131363359;
        public static final int tag_window_insets_animation_callback = 2131363360;
        public static final int text = 2131363376;
        public static final int text2 = 2131363378;
        public static final int time = 2131363480;
        public static final int title = 2131363483;
        public static final int view_tree_lifecycle_owner = 2131363642;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131427446;

        private integer() {
        }
    }

    public static final class layout {
        public static final int custom_dialog = 2131558526;
        public static final int notification_action = 2131558758;
        public static final int notification_action_tombstone = 2131558759;
        public static final int notification_template_custom_big = 2131558766;
        public static final int notification_template_icon_group = 2131558767;
        public static final int notification_template_part_chronometer = 2131558771;
        public static final int notification_template_part_time = 2131558772;

        private layout() {
        }
    }

    public static final class string {
        public static final int adu_bug_desc;
        public static final int adu_format_blank_space;
        public static final int adu_report_title;
        public static final int adu_report_title_license;
        public static final int adu_share_desc;
        public static final int adu_share_to;
        public static final int status_bar_notification_info_overflow = 2131958196;

        static {
            adu_bug_desc = 2131957204;
            adu_format_blank_space = 2131957205;
            adu_report_title = 2131957206;
            adu_report_title_license = 2131957207;
            adu_share_desc = 2131957208;
            adu_share_to = 2131957209;
        }

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2132017934;
        public static final int TextAppearance_Compat_Notification_Info = 2132017935;
        public static final int TextAppearance_Compat_Notification_Line2 = 2132017937;
        public static final int TextAppearance_Compat_Notification_Time = 2132017940;
        public static final int TextAppearance_Compat_Notification_Title = 2132017942;
        public static final int Widget_Compat_NotificationActionContainer = 2132018529;
        public static final int Widget_Compat_NotificationActionText = 2132018530;

        private style() {
        }
    }

    public static final class styleable {
        public static final int Capability_queryPatterns = 0;
        public static final int Capability_shortcutMatchRequired = 1;
        public static final int[] Capability = new int[]{attr.queryPatterns, attr.shortcutMatchRequired};
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;
        public static final int[] ColorStateListItem = new int[]{
                android.R.attr.color,
                android.R.attr.alpha,
                android.R.attr.lStar,
                attr.alpha,
                attr.lStar
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamilyFont = new int[]{android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, attr.font, attr.fontStyle, attr.fontVariationSettings, attr.fontWeight, attr.ttcIndex};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;

        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        public static final int[] FontFamily = new int[]{attr.fontProviderAuthority, attr.fontProviderCerts, 2130969195, attr.fontProviderFetchStrategy, attr.fontProviderFetchTimeout, attr.fontProviderPackage, attr.fontProviderQuery, attr.fontProviderSystemFontFamily};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int[] GradientColorItem = new int[]{android.R.attr.color, android.R.attr.offset};
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int[] GradientColor = new int[]{android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type, android.R.attr.centerX, android.R.attr.centerY, android.R.attr.gradientRadius, android.R.attr.tileMode, android.R.attr.centerColor, android.R.attr.startX, android.R.attr.startY, android.R.attr.endX, android.R.attr.endY};

        private styleable() {
        }
    }
}
