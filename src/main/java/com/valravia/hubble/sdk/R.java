package com.valravia.hubble.sdk;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130969002;
        public static final int fontProviderAuthority = 2130969004;
        public static final int fontProviderCerts = 2130969005;
        public static final int fontProviderFetchStrategy = 2130969006;
        public static final int fontProviderFetchTimeout = 2130969007;
        public static final int fontProviderPackage = 2130969008;
        public static final int fontProviderQuery = 2130969009;
        public static final int fontStyle = 2130969011;
        public static final int fontWeight = 2130969013;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131100223;
        public static final int notification_icon_bg_color = 2131100224;
        public static final int notification_material_background_media_default_color = 2131100225;
        public static final int primary_text_default_material_dark = 2131100248;
        public static final int ripple_material_light = 2131100257;
        public static final int secondary_text_default_material_dark = 2131100259;
        public static final int secondary_text_default_material_light = 2131100260;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165279;
        public static final int compat_button_inset_vertical_material = 2131165280;
        public static final int compat_button_padding_horizontal_material = 2131165281;
        public static final int compat_button_padding_vertical_material = 2131165282;
        public static final int compat_control_corner_material = 2131165283;
        public static final int notification_action_icon_size = 2131165842;
        public static final int notification_action_text_size = 2131165843;
        public static final int notification_big_circle_margin = 2131165844;
        public static final int notification_content_margin_start = 2131165845;
        public static final int notification_large_icon_height = 2131165846;
        public static final int notification_large_icon_width = 2131165847;
        public static final int notification_main_column_padding_top = 2131165848;
        public static final int notification_media_narrow_margin = 2131165849;
        public static final int notification_right_icon_size = 2131165850;
        public static final int notification_right_side_padding_top = 2131165851;
        public static final int notification_small_icon_background_padding = 2131165852;
        public static final int notification_small_icon_size_as_large = 2131165853;
        public static final int notification_subtext_size = 2131165854;
        public static final int notification_top_pad = 2131165855;
        public static final int notification_top_pad_large_text = 2131165856;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231528;
        public static final int notification_bg = 2131231529;
        public static final int notification_bg_low = 2131231530;
        public static final int notification_bg_low_normal = 2131231531;
        public static final int notification_bg_low_pressed = 2131231532;
        public static final int notification_bg_normal = 2131231533;
        public static final int notification_bg_normal_pressed = 2131231534;
        public static final int notification_icon_background = 2131231535;
        public static final int notification_template_icon_bg = 2131231536;
        public static final int notification_template_icon_low_bg = 2131231537;
        public static final int notification_tile_bg = 2131231538;
        public static final int notify_panel_notification_icon_bg = 2131231539;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131296317;
        public static final int action_container = 2131296325;
        public static final int action_divider = 2131296327;
        public static final int action_image = 2131296328;
        public static final int action_text = 2131296334;
        public static final int actions = 2131296335;
        public static final int async = 2131296479;
        public static final int blocking = 2131296587;
        public static final int cancel_action = 2131296598;
        public static final int chronometer = 2131296647;
        public static final int end_padder = 2131296843;
        public static final int forever = 2131296945;
        public static final int icon = 2131297163;
        public static final int icon_group = 2131297164;
        public static final int info = 2131297175;
        public static final int italic = 2131297179;
        public static final int line1 = 2131297388;
        public static final int line3 = 2131297389;
        public static final int media_actions = 2131297570;
        public static final int normal = 2131297647;
        public static final int notification_background = 2131297649;
        public static final int notification_main_column = 2131297650;
        public static final int notification_main_column_container = 2131297651;
        public static final int right_icon = 2131297759;
        public static final int right_side = 2131297764;
        public static final int status_bar_latest_event_content = 2131297840;
        public static final int text = 2131297901;
        public static final int text2 = 2131297902;
        public static final int time = 2131297924;
        public static final int title = 2131297926;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361825;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131493217;
        public static final int notification_action_tombstone = 2131493218;
        public static final int notification_media_action = 2131493219;
        public static final int notification_media_cancel_action = 2131493220;
        public static final int notification_template_big_media = 2131493221;
        public static final int notification_template_big_media_custom = 2131493222;
        public static final int notification_template_big_media_narrow = 2131493223;
        public static final int notification_template_big_media_narrow_custom = 2131493224;
        public static final int notification_template_custom_big = 2131493225;
        public static final int notification_template_icon_group = 2131493226;
        public static final int notification_template_lines_media = 2131493227;
        public static final int notification_template_media = 2131493228;
        public static final int notification_template_media_custom = 2131493229;
        public static final int notification_template_part_chronometer = 2131493230;
        public static final int notification_template_part_time = 2131493231;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820580;
        public static final int status_bar_notification_info_overflow = 2131821172;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886493;
        public static final int TextAppearance_Compat_Notification_Info = 2131886494;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131886495;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886496;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131886497;
        public static final int TextAppearance_Compat_Notification_Media = 2131886498;
        public static final int TextAppearance_Compat_Notification_Time = 2131886499;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131886500;
        public static final int TextAppearance_Compat_Notification_Title = 2131886501;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131886502;
        public static final int Widget_Compat_NotificationActionContainer = 2131886747;
        public static final int Widget_Compat_NotificationActionText = 2131886748;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010,};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969002, 2130969011, 2130969012, 2130969013, 2130969685,};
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
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;

        private styleable() {
        }
    }
}
