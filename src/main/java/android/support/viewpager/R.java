package android.support.viewpager;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int font = 2130903179;

    public static final int fontProviderAuthority = 2130903181;

    public static final int fontProviderCerts = 2130903182;

    public static final int fontProviderFetchStrategy = 2130903183;

    public static final int fontProviderFetchTimeout = 2130903184;

    public static final int fontProviderPackage = 2130903185;

    public static final int fontProviderQuery = 2130903186;

    public static final int fontStyle = 2130903187;

    public static final int fontVariationSettings = 2130903188;

    public static final int fontWeight = 2130903189;

    public static final int ttcIndex = 2130903356;
  }

  public static final class bool {
    private bool() {}

    public static final int abc_action_bar_embed_tabs = 2130968576;
  }

  public static final class color {
    private color() {}

    public static final int notification_action_color_filter = 2131034232;

    public static final int notification_icon_bg_color = 2131034233;

    public static final int ripple_material_light = 2131034257;

    public static final int secondary_text_default_material_light = 2131034259;
  }

  public static final class dimen {
    private dimen() {}

    public static final int compat_button_inset_horizontal_material = 2131099731;

    public static final int compat_button_inset_vertical_material = 2131099732;

    public static final int compat_button_padding_horizontal_material = 2131099733;

    public static final int compat_button_padding_vertical_material = 2131099734;

    public static final int compat_control_corner_material = 2131099735;

    public static final int notification_action_icon_size = 2131099752;

    public static final int notification_action_text_size = 2131099753;

    public static final int notification_big_circle_margin = 2131099754;

    public static final int notification_content_margin_start = 2131099755;

    public static final int notification_large_icon_height = 2131099756;

    public static final int notification_large_icon_width = 2131099757;

    public static final int notification_main_column_padding_top = 2131099758;

    public static final int notification_media_narrow_margin = 2131099759;

    public static final int notification_right_icon_size = 2131099760;

    public static final int notification_right_side_padding_top = 2131099761;

    public static final int notification_small_icon_background_padding = 2131099762;

    public static final int notification_small_icon_size_as_large = 2131099763;

    public static final int notification_subtext_size = 2131099764;

    public static final int notification_top_pad = 2131099765;

    public static final int notification_top_pad_large_text = 2131099766;
  }

  public static final class drawable {
    private drawable() {}

    public static final int notification_action_background = 2131165559;

    public static final int notification_bg = 2131165560;

    public static final int notification_bg_low = 2131165561;

    public static final int notification_bg_low_normal = 2131165562;

    public static final int notification_bg_low_pressed = 2131165563;

    public static final int notification_bg_normal = 2131165564;

    public static final int notification_bg_normal_pressed = 2131165565;

    public static final int notification_icon_background = 2131165566;

    public static final int notification_template_icon_bg = 2131165567;

    public static final int notification_template_icon_low_bg = 2131165568;

    public static final int notification_tile_bg = 2131165569;

    public static final int notify_panel_notification_icon_bg = 2131165570;
  }

  public static final class id {
    private id() {}

    public static final int action_container = 2131230738;

    public static final int action_divider = 2131230740;

    public static final int action_image = 2131230741;

    public static final int action_text = 2131230747;

    public static final int actions = 2131230748;

    public static final int async = 2131230760;

    public static final int blocking = 2131230767;

    public static final int chronometer = 2131230821;

    public static final int forever = 2131230900;

    public static final int icon = 2131230913;

    public static final int icon_group = 2131230914;

    public static final int info = 2131230921;

    public static final int italic = 2131230924;

    public static final int line1 = 2131230957;

    public static final int line3 = 2131230958;

    public static final int normal = 2131231028;

    public static final int notification_background = 2131231029;

    public static final int notification_main_column = 2131231030;

    public static final int notification_main_column_container = 2131231031;

    public static final int right_icon = 2131231076;

    public static final int right_side = 2131231079;

    public static final int tag_transition_group = 2131231136;

    public static final int text = 2131231139;

    public static final int text2 = 2131231140;

    public static final int time = 2131231147;

    public static final int title = 2131231150;
  }

  public static final class integer {
    private integer() {}

    public static final int status_bar_notification_info_maxnum = 2131296262;
  }

  public static final class layout {
    private layout() {}

    public static final int notification_action = 2131361939;

    public static final int notification_action_tombstone = 2131361940;

    public static final int notification_template_custom_big = 2131361941;

    public static final int notification_template_icon_group = 2131361942;

    public static final int notification_template_part_chronometer = 2131361943;

    public static final int notification_template_part_time = 2131361944;
  }

  public static final class string {
    private string() {}

    public static final int status_bar_notification_info_overflow = 2131493219;
  }

  public static final class style {
    private style() {}

    public static final int TextAppearance_Compat_Notification = 2131558647;

    public static final int TextAppearance_Compat_Notification_Info = 2131558648;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131558649;

    public static final int TextAppearance_Compat_Notification_Time = 2131558650;

    public static final int TextAppearance_Compat_Notification_Title = 2131558651;

    public static final int Widget_Compat_NotificationActionContainer = 2131558755;

    public static final int Widget_Compat_NotificationActionText = 2131558756;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] FontFamily = {
      2130903181, 2130903182, 2130903183, 2130903184, 2130903185, 2130903186
    };

    public static final int[] FontFamilyFont = {
      16844082, 16844083, 16844095, 16844143, 16844144, 2130903179, 2130903187, 2130903188, 2130903189, 2130903356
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

    public static final int FontFamily_fontProviderAuthority = 0;

    public static final int FontFamily_fontProviderCerts = 1;

    public static final int FontFamily_fontProviderFetchStrategy = 2;

    public static final int FontFamily_fontProviderFetchTimeout = 3;

    public static final int FontFamily_fontProviderPackage = 4;

    public static final int FontFamily_fontProviderQuery = 5;
  }
}
