package br.com.draderex.tpnads;

public final class R {
    public static final class attr {
        public static final int adSize = 2130837538;
        public static final int adSizes = 2130837539;
        public static final int adUnitId = 2130837540;
        public static final int coordinatorLayoutStyle = 2130837633;
        public static final int font = 2130837660;
        public static final int fontProviderAuthority = 2130837662;
        public static final int fontProviderCerts = 2130837663;
        public static final int fontProviderFetchStrategy = 2130837664;
        public static final int fontProviderFetchTimeout = 2130837665;
        public static final int fontProviderPackage = 2130837666;
        public static final int fontProviderQuery = 2130837667;
        public static final int fontStyle = 2130837668;
        public static final int fontWeight = 2130837669;
        public static final int keylines = 2130837688;
        public static final int layout_anchor = 2130837691;
        public static final int layout_anchorGravity = 2130837692;
        public static final int layout_behavior = 2130837693;
        public static final int layout_dodgeInsetEdges = 2130837694;
        public static final int layout_insetEdge = 2130837695;
        public static final int layout_keyline = 2130837696;
        public static final int statusBarBackground = 2130837767;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;
    }

    public static final class color {
        public static final int browser_actions_bg_grey = 2130968612;
        public static final int browser_actions_divider_color = 2130968613;
        public static final int browser_actions_text_color = 2130968614;
        public static final int browser_actions_title_color = 2130968615;
        public static final int notification_action_color_filter = 2130968705;
        public static final int notification_icon_bg_color = 2130968706;
        public static final int notification_material_background_media_default_color = 2130968707;
        public static final int primary_text_default_material_dark = 2130968712;
        public static final int ripple_material_light = 2130968717;
        public static final int secondary_text_default_material_dark = 2130968718;
        public static final int secondary_text_default_material_light = 2130968719;
    }

    public static final class dimen {
        public static final int browser_actions_context_menu_max_width = 2131034189;
        public static final int browser_actions_context_menu_min_padding = 2131034190;
        public static final int compat_button_inset_horizontal_material = 2131034213;
        public static final int compat_button_inset_vertical_material = 2131034214;
        public static final int compat_button_padding_horizontal_material = 2131034215;
        public static final int compat_button_padding_vertical_material = 2131034216;
        public static final int compat_control_corner_material = 2131034217;
        public static final int notification_action_icon_size = 2131034236;
        public static final int notification_action_text_size = 2131034237;
        public static final int notification_big_circle_margin = 2131034238;
        public static final int notification_content_margin_start = 2131034239;
        public static final int notification_large_icon_height = 2131034240;
        public static final int notification_large_icon_width = 2131034241;
        public static final int notification_main_column_padding_top = 2131034242;
        public static final int notification_media_narrow_margin = 2131034243;
        public static final int notification_right_icon_size = 2131034244;
        public static final int notification_right_side_padding_top = 2131034245;
        public static final int notification_small_icon_background_padding = 2131034246;
        public static final int notification_small_icon_size_as_large = 2131034247;
        public static final int notification_subtext_size = 2131034248;
        public static final int notification_top_pad = 2131034249;
        public static final int notification_top_pad_large_text = 2131034250;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131099871;
        public static final int notification_bg = 2131099872;
        public static final int notification_bg_low = 2131099873;
        public static final int notification_bg_low_normal = 2131099874;
        public static final int notification_bg_low_pressed = 2131099875;
        public static final int notification_bg_normal = 2131099876;
        public static final int notification_bg_normal_pressed = 2131099877;
        public static final int notification_icon_background = 2131099879;
        public static final int notification_template_icon_bg = 2131099880;
        public static final int notification_template_icon_low_bg = 2131099881;
        public static final int notification_tile_bg = 2131099882;
        public static final int notify_panel_notification_icon_bg = 2131099883;
    }

    public static final class id {
        public static final int action0 = 2131165198;
        public static final int action_container = 2131165206;
        public static final int action_divider = 2131165208;
        public static final int action_image = 2131165209;
        public static final int action_text = 2131165215;
        public static final int actions = 2131165216;
        public static final int async = 2131165224;
        public static final int blocking = 2131165228;
        public static final int bottom = 2131165229;
        public static final int browser_actions_header_text = 2131165231;
        public static final int browser_actions_menu_item_icon = 2131165232;
        public static final int browser_actions_menu_item_text = 2131165233;
        public static final int browser_actions_menu_items = 2131165234;
        public static final int browser_actions_menu_view = 2131165235;
        public static final int cancel_action = 2131165238;
        public static final int chronometer = 2131165244;
        public static final int end = 2131165268;
        public static final int end_padder = 2131165269;
        public static final int forever = 2131165293;
        public static final int icon = 2131165296;
        public static final int icon_group = 2131165297;
        public static final int info = 2131165302;
        public static final int italic = 2131165304;
        public static final int left = 2131165307;
        public static final int line1 = 2131165309;
        public static final int line3 = 2131165310;
        public static final int media_actions = 2131165314;
        public static final int none = 2131165420;
        public static final int normal = 2131165421;
        public static final int notification_background = 2131165422;
        public static final int notification_main_column = 2131165423;
        public static final int notification_main_column_container = 2131165424;
        public static final int right = 2131165434;
        public static final int right_icon = 2131165435;
        public static final int right_side = 2131165436;
        public static final int start = 2131165463;
        public static final int status_bar_latest_event_content = 2131165464;
        public static final int tag_transition_group = 2131165469;
        public static final int text = 2131165470;
        public static final int text2 = 2131165471;
        public static final int time = 2131165476;
        public static final int title = 2131165477;
        public static final int top = 2131165480;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230722;
        public static final int google_play_services_version = 2131230724;
        public static final int status_bar_notification_info_maxnum = 2131230726;
    }

    public static final class layout {
        public static final int browser_actions_context_menu_page = 2131296283;
        public static final int browser_actions_context_menu_row = 2131296284;
        public static final int notification_action = 2131296317;
        public static final int notification_action_tombstone = 2131296318;
        public static final int notification_media_action = 2131296319;
        public static final int notification_media_cancel_action = 2131296320;
        public static final int notification_template_big_media = 2131296321;
        public static final int notification_template_big_media_custom = 2131296322;
        public static final int notification_template_big_media_narrow = 2131296323;
        public static final int notification_template_big_media_narrow_custom = 2131296324;
        public static final int notification_template_custom_big = 2131296325;
        public static final int notification_template_icon_group = 2131296326;
        public static final int notification_template_lines_media = 2131296327;
        public static final int notification_template_media = 2131296328;
        public static final int notification_template_media_custom = 2131296329;
        public static final int notification_template_part_chronometer = 2131296330;
        public static final int notification_template_part_time = 2131296331;
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131427394;
        public static final int default_channel_description = 2131427404;
        public static final int default_channel_id = 2131427405;
        public static final int default_channel_name = 2131427406;
        public static final int s1 = 2131427433;
        public static final int s2 = 2131427434;
        public static final int s3 = 2131427435;
        public static final int s4 = 2131427436;
        public static final int s5 = 2131427437;
        public static final int s6 = 2131427438;
        public static final int s7 = 2131427439;
        public static final int status_bar_notification_info_overflow = 2131427441;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131493121;
        public static final int TextAppearance_Compat_Notification_Info = 2131493122;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131493123;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493124;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131493125;
        public static final int TextAppearance_Compat_Notification_Media = 2131493126;
        public static final int TextAppearance_Compat_Notification_Time = 2131493127;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131493128;
        public static final int TextAppearance_Compat_Notification_Title = 2131493129;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131493130;
        public static final int Theme_IAPTheme = 2131493157;
        public static final int Widget_Compat_NotificationActionContainer = 2131493237;
        public static final int Widget_Compat_NotificationActionText = 2131493238;
        public static final int Widget_Support_CoordinatorLayout = 2131493239;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {2130837538, 2130837539, 2130837540};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] CoordinatorLayout = {2130837688, 2130837767};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130837691, 2130837692, 2130837693, 2130837694, 2130837695, 2130837696};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] FontFamily = {2130837662, 2130837663, 2130837664, 2130837665, 2130837666, 2130837667};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130837660, 2130837668, 2130837669};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
