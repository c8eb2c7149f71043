/*
 * Holds int identifiers for the string resources of the material component library, which callers
 * pass to resource lookups instead of the text itself. Each field is a static final int. Most are
 * set where they are declared, so as compile-time constants they are copied into the code that
 * reads them. Fifteen are assigned in the static initializer, so they are read from this class at
 * run time once it has been initialized.
 */
package com.google.android.material;

/**
 * Declared final so it cannot be subclassed; every member is a static int read through the class
 * name.
 */
public final class R$string {
  /**
   * The abc_ group runs without gaps from 2131886081 to 2131886107, one step per field in
   * declaration order.
   */
  public static final int abc_action_bar_home_description = 2131886081;
  
  public static final int abc_action_bar_up_description = 2131886082;
  
  public static final int abc_action_menu_overflow_description = 2131886083;
  
  public static final int abc_action_mode_done = 2131886084;
  
  public static final int abc_activity_chooser_view_see_all = 2131886085;
  
  public static final int abc_activitychooserview_choose_application = 2131886086;
  
  public static final int abc_capital_off = 2131886087;
  
  public static final int abc_capital_on = 2131886088;
  
  public static final int abc_menu_alt_shortcut_label = 2131886089;
  
  public static final int abc_menu_ctrl_shortcut_label = 2131886090;
  
  public static final int abc_menu_delete_shortcut_label = 2131886091;
  
  public static final int abc_menu_enter_shortcut_label = 2131886092;
  
  public static final int abc_menu_function_shortcut_label = 2131886093;
  
  public static final int abc_menu_meta_shortcut_label = 2131886094;
  
  public static final int abc_menu_shift_shortcut_label = 2131886095;
  
  public static final int abc_menu_space_shortcut_label = 2131886096;
  
  public static final int abc_menu_sym_shortcut_label = 2131886097;
  
  public static final int abc_prepend_shortcut_label = 2131886098;
  
  public static final int abc_search_hint = 2131886099;
  
  public static final int abc_searchview_description_clear = 2131886100;
  
  public static final int abc_searchview_description_query = 2131886101;
  
  public static final int abc_searchview_description_search = 2131886102;
  
  public static final int abc_searchview_description_submit = 2131886103;
  
  public static final int abc_searchview_description_voice = 2131886104;
  
  public static final int abc_shareactionprovider_share_with = 2131886105;
  
  public static final int abc_shareactionprovider_share_with_application = 2131886106;
  
  public static final int abc_toolbar_collapse_description = 2131886107;
  
  /**
   * Values keep rising in declaration order but no longer step by one, for example 2131886132 here
   * and 2131886137 on the next field.
   */
  public static final int appbar_scrolling_view_behavior = 2131886132;
  
  public static final int bottom_sheet_behavior = 2131886137;
  
  /**
   * Blank final: it gets its value, 2131886163, only in the static initializer, so it is not a
   * constant expression and cannot serve as a switch case label; the same holds for every field
   * declared in this class without an initializer.
   */
  public static final int character_counter_content_description;
  
  public static final int character_counter_overflowed_content_description;
  
  public static final int character_counter_pattern;
  
  public static final int chip_text = 2131886177;
  
  public static final int clear_text_end_icon_content_description;
  
  public static final int error_icon_content_description;
  
  public static final int exposed_dropdown_menu_content_description;
  
  public static final int fab_transformation_scrim_behavior = 2131886277;
  
  public static final int fab_transformation_sheet_behavior = 2131886278;
  
  public static final int hide_bottom_view_on_scroll_behavior = 2131886317;
  
  public static final int icon_content_description = 2131886325;
  
  public static final int mtrl_badge_numberless_content_description;
  
  public static final int mtrl_chip_close_icon_content_description;
  
  public static final int mtrl_exceed_max_badge_number_suffix;
  
  public static final int mtrl_picker_a11y_next_month = 2131886437;
  
  public static final int mtrl_picker_a11y_prev_month = 2131886438;
  
  public static final int mtrl_picker_announce_current_selection = 2131886439;
  
  public static final int mtrl_picker_cancel = 2131886440;
  
  public static final int mtrl_picker_confirm = 2131886441;
  
  public static final int mtrl_picker_date_header_selected = 2131886442;
  
  public static final int mtrl_picker_date_header_title = 2131886443;
  
  public static final int mtrl_picker_date_header_unselected = 2131886444;
  
  /**
   * Assigned 2131886445 in the static block, this fills the slot between
   * mtrl_picker_date_header_unselected (2131886444) and mtrl_picker_invalid_format (2131886446),
   * keeping the picker identifiers in one ascending run.
   */
  public static final int mtrl_picker_day_of_week_column_header;
  
  public static final int mtrl_picker_invalid_format = 2131886446;
  
  public static final int mtrl_picker_invalid_format_example = 2131886447;
  
  public static final int mtrl_picker_invalid_format_use = 2131886448;
  
  public static final int mtrl_picker_invalid_range = 2131886449;
  
  public static final int mtrl_picker_navigate_to_year_description;
  
  public static final int mtrl_picker_out_of_range = 2131886451;
  
  public static final int mtrl_picker_range_header_only_end_selected = 2131886452;
  
  public static final int mtrl_picker_range_header_only_start_selected = 2131886453;
  
  public static final int mtrl_picker_range_header_selected = 2131886454;
  
  public static final int mtrl_picker_range_header_title = 2131886455;
  
  public static final int mtrl_picker_range_header_unselected = 2131886456;
  
  public static final int mtrl_picker_save = 2131886457;
  
  public static final int mtrl_picker_text_input_date_hint = 2131886458;
  
  public static final int mtrl_picker_text_input_date_range_end_hint = 2131886459;
  
  public static final int mtrl_picker_text_input_date_range_start_hint = 2131886460;
  
  public static final int mtrl_picker_text_input_day_abbr = 2131886461;
  
  public static final int mtrl_picker_text_input_month_abbr = 2131886462;
  
  public static final int mtrl_picker_text_input_year_abbr = 2131886463;
  
  public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131886464;
  
  /**
   * Together with mtrl_picker_toggle_to_year_selection and mtrl_slider_range_content_description,
   * this completes the sequence 2131886464 to 2131886468 once the static block has run.
   */
  public static final int mtrl_picker_toggle_to_day_selection;
  
  public static final int mtrl_picker_toggle_to_text_input_mode = 2131886466;
  
  public static final int mtrl_picker_toggle_to_year_selection;
  
  public static final int mtrl_slider_range_content_description;
  
  public static final int password_toggle_content_description;
  
  /**
   * The path_password_ values follow directly on password_toggle_content_description, whose static
   * value 2131886508 precedes 2131886509.
   */
  public static final int path_password_eye = 2131886509;
  
  public static final int path_password_eye_mask_strike_through = 2131886510;
  
  public static final int path_password_eye_mask_visible = 2131886511;
  
  public static final int path_password_strike_through = 2131886512;
  
  public static final int search_menu_title = 2131886545;
  
  public static final int status_bar_notification_info_overflow = 2131886616;
  
  static {
    // Runs once, when the class is initialized, and a first read of any blank final here triggers
    // it; until it finishes, those fields hold the default 0. The order of the assignments has no
    // effect because none of them reads another field.
    mtrl_badge_numberless_content_description = 2131886434;
    mtrl_chip_close_icon_content_description = 2131886435;
    mtrl_exceed_max_badge_number_suffix = 2131886436;
    mtrl_picker_toggle_to_day_selection = 2131886465;
    mtrl_picker_toggle_to_year_selection = 2131886467;
    mtrl_slider_range_content_description = 2131886468;
    password_toggle_content_description = 2131886508;
    // Assigned out of numeric order, these text field identifiers still fall among the declared
    // values: 2131886182 comes after chip_text (2131886177), and 2131886276 sits just before
    // fab_transformation_scrim_behavior (2131886277).
    clear_text_end_icon_content_description = 2131886182;
    error_icon_content_description = 2131886262;
    exposed_dropdown_menu_content_description = 2131886276;
    // The three character counter values are consecutive, 2131886163 to 2131886165, and all lie
    // below chip_text.
    character_counter_content_description = 2131886163;
    character_counter_overflowed_content_description = 2131886164;
    character_counter_pattern = 2131886165;
    mtrl_picker_day_of_week_column_header = 2131886445;
    mtrl_picker_navigate_to_year_description = 2131886450;
  }
}
