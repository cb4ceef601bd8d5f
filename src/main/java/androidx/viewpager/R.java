package androidx.viewpager;

public final class R {
   private R() {
   }

   public static final class attr {
      public static final int alpha = 2130968626;
      public static final int font = 2130969199;
      public static final int fontProviderAuthority = 2130969201;
      public static final int fontProviderCerts = 2130969202;
      public static final int fontProviderFetchStrategy = 2130969204;
      public static final int fontProviderFetchTimeout = 2130969205;
      public static final int fontProviderPackage = 2130969206;
      public static final int fontProviderQuery = 2130969207;
      public static final int fontStyle = 2130969210;
      public static final int fontVariationSettings = 2130969211;
      public static final int fontWeight = 2130969212;
      public static final int ttcIndex = 2130970126;

      private attr() {
      }
   }

   public static final class color {
      public static final int notification_action_color_filter = 2131100486;
      public static final int notification_icon_bg_color = 2131100487;
      public static final int ripple_material_light = 2131100505;
      public static final int secondary_text_default_material_light = 2131100512;

      private color() {
      }
   }

   public static final class dimen {
      public static final int compat_button_inset_horizontal_material = 2131165278;
      public static final int compat_button_inset_vertical_material = 2131165279;
      public static final int compat_button_padding_horizontal_material = 2131165280;
      public static final int compat_button_padding_vertical_material = 2131165281;
      public static final int compat_control_corner_material = 2131165282;
      public static final int compat_notification_large_icon_max_height = 2131165283;
      public static final int compat_notification_large_icon_max_width = 2131165284;
      public static final int notification_action_icon_size = 2131166051;
      public static final int notification_action_text_size = 2131166052;
      public static final int notification_big_circle_margin = 2131166053;
      public static final int notification_content_margin_start = 2131166054;
      public static final int notification_large_icon_height = 2131166055;
      public static final int notification_large_icon_width = 2131166056;
      public static final int notification_main_column_padding_top = 2131166057;
      public static final int notification_media_narrow_margin = 2131166058;
      public static final int notification_right_icon_size = 2131166059;
      public static final int notification_right_side_padding_top = 2131166060;
      public static final int notification_small_icon_background_padding = 2131166061;
      public static final int notification_small_icon_size_as_large = 2131166062;
      public static final int notification_subtext_size = 2131166063;
      public static final int notification_top_pad = 2131166064;
      public static final int notification_top_pad_large_text = 2131166065;

      private dimen() {
      }
   }

   public static final class drawable {
      public static final int notification_action_background = 2131231292;
      public static final int notification_bg = 2131231293;
      public static final int notification_bg_low = 2131231294;
      public static final int notification_bg_low_normal = 2131231295;
      public static final int notification_bg_low_pressed = 2131231296;
      public static final int notification_bg_normal = 2131231297;
      public static final int notification_bg_normal_pressed = 2131231298;
      public static final int notification_icon_background = 2131231299;
      public static final int notification_template_icon_bg = 2131231301;
      public static final int notification_template_icon_low_bg = 2131231302;
      public static final int notification_tile_bg = 2131231303;
      public static final int notify_panel_notification_icon_bg = 2131231305;

      private drawable() {
      }
   }

   public static final class id {
      public static final int action_container = 2131361860;
      public static final int action_divider = 2131361862;
      public static final int action_image = 2131361864;
      public static final int action_text = 2131361871;
      public static final int actions = 2131361872;
      public static final int async = 2131361901;
      public static final int blocking = 2131361923;
      public static final int chronometer = 2131361969;
      public static final int forever = 2131362236;
      public static final int icon = 2131362276;
      public static final int icon_group = 2131362277;
      public static final int info = 2131362302;
      public static final int italic = 2131362308;
      public static final int line1 = 2131362405;
      public static final int line3 = 2131362406;
      public static final int normal = 2131362610;
      public static final int notification_background = 2131362613;
      public static final int notification_main_column = 2131362614;
      public static final int notification_main_column_container = 2131362615;
      public static final int right_icon = 2131362719;
      public static final int right_side = 2131362720;
      public static final int tag_transition_group = 2131362868;
      public static final int tag_unhandled_key_event_manager = 2131362869;
      public static final int tag_unhandled_key_listeners = 2131362870;
      public static final int text = 2131362877;
      public static final int text2 = 2131362878;
      public static final int time = 2131362905;
      public static final int title = 2131362907;

      private id() {
      }
   }

   public static final class integer {
      public static final int status_bar_notification_info_maxnum = 2131427400;

      private integer() {
      }
   }

   public static final class layout {
      public static final int notification_action = 2131558710;
      public static final int notification_action_tombstone = 2131558711;
      public static final int notification_template_custom_big = 2131558720;
      public static final int notification_template_icon_group = 2131558721;
      public static final int notification_template_part_chronometer = 2131558725;
      public static final int notification_template_part_time = 2131558726;

      private layout() {
      }
   }

   public static final class string {
      public static final int status_bar_notification_info_overflow = 2131952300;

      private string() {
      }
   }

   public static final class style {
      public static final int TextAppearance_Compat_Notification = 2132017659;
      public static final int TextAppearance_Compat_Notification_Info = 2132017660;
      public static final int TextAppearance_Compat_Notification_Line2 = 2132017662;
      public static final int TextAppearance_Compat_Notification_Time = 2132017665;
      public static final int TextAppearance_Compat_Notification_Title = 2132017667;
      public static final int Widget_Compat_NotificationActionContainer = 2132018033;
      public static final int Widget_Compat_NotificationActionText = 2132018034;

      private style() {
      }
   }

   public static final class styleable {
      public static final int ColorStateListItem_alpha = 3;
      public static final int ColorStateListItem_android_alpha = 1;
      public static final int ColorStateListItem_android_color = 0;
      public static final int ColorStateListItem_android_lStar = 2;
      public static final int ColorStateListItem_lStar = 4;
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
      public static final int FontFamily_fontProviderFallbackQuery = 2;
      public static final int FontFamily_fontProviderFetchStrategy = 3;
      public static final int FontFamily_fontProviderFetchTimeout = 4;
      public static final int FontFamily_fontProviderPackage = 5;
      public static final int FontFamily_fontProviderQuery = 6;
      public static final int FontFamily_fontProviderSystemFontFamily = 7;
      public static final int GradientColorItem_android_color = 0;
      public static final int GradientColorItem_android_offset = 1;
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
      public static final int GradientColor_android_type = 2;
      public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968626, 2130969324};
      public static final int[] FontFamily = new int[]{2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208};
      public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969199, 2130969210, 2130969211, 2130969212, 2130970126};
      public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
      public static final int[] GradientColorItem = new int[]{16843173, 16844052};

      private styleable() {
      }
   }
}
