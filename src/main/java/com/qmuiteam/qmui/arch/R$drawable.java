/*
 * Holds integer identifiers for drawable resources, so code can name each image, shape or
 * animation instead of writing a raw number. Every field is a public static final int, and the
 * class offers no instances and no methods. Most fields are compile-time constants. The four
 * shadow_ fields are instead assigned in the static initializer at the end, which changes how
 * callers see them. All values share the 0x7f07 upper half and rise in step with the alphabetical
 * order of the names, with gaps between some neighbours.
 */
package com.qmuiteam.qmui.arch;

/**
 * Declared final and given only a private constructor, so it acts purely as a namespace of
 * constants that nothing can subclass or instantiate.
 */
public final class R$drawable {
  /**
   * Each field initialized on its declaration line is a constant expression, so a class that reads
   * it gets the number copied in when that class is compiled and does not load this class at run
   * time. Changing a value here therefore also means recompiling every class that reads it.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
  public static final int abc_action_bar_item_background_material = 0x7f070007;
  public static final int abc_btn_borderless_material = 0x7f070008;
  public static final int abc_btn_check_material = 0x7f070009;
  public static final int abc_btn_check_material_anim = 0x7f07000a;
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
  public static final int abc_btn_colored_material = 0x7f07000d;
  public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
  public static final int abc_btn_radio_material = 0x7f07000f;
  public static final int abc_btn_radio_material_anim = 0x7f070010;
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
  public static final int abc_cab_background_internal_bg = 0x7f070015;
  public static final int abc_cab_background_top_material = 0x7f070016;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
  public static final int abc_control_background_material = 0x7f070018;
  public static final int abc_dialog_material_background = 0x7f070019;
  public static final int abc_edit_text_material = 0x7f07001a;
  public static final int abc_ic_ab_back_material = 0x7f07001b;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
  public static final int abc_ic_clear_material = 0x7f07001d;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
  public static final int abc_ic_go_search_api_material = 0x7f07001f;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
  public static final int abc_ic_menu_overflow_material = 0x7f070022;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
  public static final int abc_ic_search_api_material = 0x7f070026;
  public static final int abc_ic_voice_search_api_material = 0x7f070027;
  public static final int abc_item_background_holo_dark = 0x7f070028;
  public static final int abc_item_background_holo_light = 0x7f070029;
  public static final int abc_list_divider_material = 0x7f07002a;
  public static final int abc_list_divider_mtrl_alpha = 0x7f07002b;
  public static final int abc_list_focused_holo = 0x7f07002c;
  public static final int abc_list_longpressed_holo = 0x7f07002d;
  public static final int abc_list_pressed_holo_dark = 0x7f07002e;
  public static final int abc_list_pressed_holo_light = 0x7f07002f;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f070030;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f070031;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f070032;
  public static final int abc_list_selector_disabled_holo_light = 0x7f070033;
  public static final int abc_list_selector_holo_dark = 0x7f070034;
  public static final int abc_list_selector_holo_light = 0x7f070035;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070036;
  public static final int abc_popup_background_mtrl_mult = 0x7f070037;
  public static final int abc_ratingbar_indicator_material = 0x7f070038;
  public static final int abc_ratingbar_material = 0x7f070039;
  public static final int abc_ratingbar_small_material = 0x7f07003a;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003b;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003c;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003d;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003e;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003f;
  public static final int abc_seekbar_thumb_material = 0x7f070040;
  public static final int abc_seekbar_tick_mark_material = 0x7f070041;
  public static final int abc_seekbar_track_material = 0x7f070042;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f070043;
  public static final int abc_spinner_textfield_background_material = 0x7f070044;
  /**
   * Values jump from 0x7f070044 to 0x7f070047 here, so ids are not contiguous; never derive one id
   * from another by adding an offset, always use the named field.
   */
  public static final int abc_switch_thumb_material = 0x7f070047;
  public static final int abc_switch_track_mtrl_alpha = 0x7f070048;
  public static final int abc_tab_indicator_material = 0x7f070049;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004a;
  public static final int abc_text_cursor_material = 0x7f07004b;
  /**
   * Another gap: 0x7f07004c through 0x7f07004e are absent between the cursor entry and the first
   * textfield entry.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f07004f;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f070050;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070051;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070052;
  public static final int abc_textfield_search_material = 0x7f070053;
  public static final int abc_vector_test = 0x7f070054;
  public static final int avd_hide_password = 0x7f070055;
  public static final int avd_show_password = 0x7f070056;
  /**
   * Values skip from 0x7f070056 to 0x7f070061 between the avd_ and btn_ entries, while the
   * alphabetical order of names still matches increasing values.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f070061;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070062;
  public static final int btn_checkbox_unchecked_mtrl = 0x7f070063;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070064;
  public static final int btn_radio_off_mtrl = 0x7f070067;
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070068;
  public static final int btn_radio_on_mtrl = 0x7f070069;
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f07006a;
  public static final int design_fab_background = 0x7f07006e;
  public static final int design_ic_visibility = 0x7f07006f;
  public static final int design_ic_visibility_off = 0x7f070070;
  public static final int design_password_eye = 0x7f070071;
  public static final int design_snackbar_background = 0x7f070072;
  /**
   * Largest jump among the inline constants, from 0x7f070072 to 0x7f0700a5; ascending order
   * continues across it.
   */
  public static final int ic_mtrl_checked_circle = 0x7f0700a5;
  public static final int ic_mtrl_chip_checked_black = 0x7f0700a6;
  public static final int ic_mtrl_chip_checked_circle = 0x7f0700a7;
  public static final int ic_mtrl_chip_close_circle = 0x7f0700a8;
  public static final int mtrl_dialog_background = 0x7f0700f4;
  public static final int mtrl_dropdown_arrow = 0x7f0700f5;
  public static final int mtrl_ic_arrow_drop_down = 0x7f0700f6;
  public static final int mtrl_ic_arrow_drop_up = 0x7f0700f7;
  public static final int mtrl_ic_cancel = 0x7f0700f8;
  public static final int mtrl_ic_error = 0x7f0700f9;
  public static final int mtrl_popupmenu_background = 0x7f0700fb;
  public static final int mtrl_popupmenu_background_dark = 0x7f0700fc;
  public static final int mtrl_tabs_default_indicator = 0x7f0700fd;
  public static final int navigation_empty_icon = 0x7f0700fe;
  public static final int notification_action_background = 0x7f0700ff;
  public static final int notification_bg = 0x7f070100;
  public static final int notification_bg_low = 0x7f070101;
  public static final int notification_bg_low_normal = 0x7f070102;
  public static final int notification_bg_low_pressed = 0x7f070103;
  public static final int notification_bg_normal = 0x7f070104;
  public static final int notification_bg_normal_pressed = 0x7f070105;
  public static final int notification_icon_background = 0x7f070106;
  public static final int notification_template_icon_bg = 0x7f070107;
  public static final int notification_template_icon_low_bg = 0x7f070108;
  public static final int notification_tile_bg = 0x7f070109;
  public static final int notify_panel_notification_icon_bg = 0x7f07010a;
  /**
   * Entries prefixed qmui_ form one unbroken run, 0x7f07010b through 0x7f07012b, which is 33
   * values for 33 names with none skipped.
   */
  public static final int qmui_divider = 0x7f07010b;
  public static final int qmui_divider_bottom_bitmap = 0x7f07010c;
  public static final int qmui_divider_top_bitmap = 0x7f07010d;
  public static final int qmui_icon_checkbox_checked = 0x7f07010e;
  public static final int qmui_icon_checkbox_normal = 0x7f07010f;
  public static final int qmui_icon_checkmark = 0x7f070110;
  public static final int qmui_icon_chevron = 0x7f070111;
  public static final int qmui_icon_notify_done = 0x7f070112;
  public static final int qmui_icon_notify_error = 0x7f070113;
  public static final int qmui_icon_notify_info = 0x7f070114;
  public static final int qmui_icon_popup_close = 0x7f070115;
  public static final int qmui_icon_popup_close_with_bg = 0x7f070116;
  public static final int qmui_icon_pull_down = 0x7f070117;
  public static final int qmui_icon_quick_action_more_arrow_left = 0x7f070118;
  public static final int qmui_icon_quick_action_more_arrow_right = 0x7f070119;
  public static final int qmui_icon_scroll_bar = 0x7f07011a;
  public static final int qmui_icon_switch_checked = 0x7f07011b;
  public static final int qmui_icon_switch_normal = 0x7f07011c;
  public static final int qmui_icon_tip_new = 0x7f07011d;
  public static final int qmui_icon_topbar_back = 0x7f07011e;
  public static final int qmui_popup_arrow_down = 0x7f07011f;
  public static final int qmui_popup_bg = 0x7f070120;
  public static final int qmui_s_checkbox = 0x7f070121;
  public static final int qmui_s_icon_switch = 0x7f070122;
  public static final int qmui_s_list_item_bg_1 = 0x7f070123;
  public static final int qmui_s_list_item_bg_2 = 0x7f070124;
  public static final int qmui_s_switch_thumb = 0x7f070125;
  public static final int qmui_s_switch_track = 0x7f070126;
  public static final int qmui_switch_thumb = 0x7f070127;
  public static final int qmui_switch_thumb_checked = 0x7f070128;
  public static final int qmui_switch_track = 0x7f070129;
  public static final int qmui_switch_track_checked = 0x7f07012a;
  public static final int qmui_tips_point = 0x7f07012b;
  /**
   * Blank finals with no initializer here, so these four are not constant expressions. They cannot
   * be used as switch case labels or annotation values. Reading one from another class loads this
   * class and runs the static block below, which must assign each of them exactly once before any
   * read can see the value.
   */
  public static final int shadow_bottom;
  public static final int shadow_left;
  public static final int shadow_right;
  public static final int shadow_top;
  /**
   * Resumes at 0x7f07014d after shadow_top's 0x7f070134, so the numbers in between have no name in
   * this class.
   */
  public static final int test_custom_background = 0x7f07014d;
  public static final int tooltip_frame_dark = 0x7f07014e;
  /**
   * Last and highest value, 0x7f07014f. With 0x7f070006 at the top as the lowest, every id here
   * lies in that range, though not every number inside the range has a name.
   */
  public static final int tooltip_frame_light = 0x7f07014f;

  /**
   * Private and empty, so no instance is ever created; all access goes through the static fields.
   */
  private R$drawable() {
  }

  static {
    // Runs once during class initialization. The four values continue the ascending sequence from
    // 0x7f070131 to 0x7f070134, which places them between qmui_tips_point and
    // test_custom_background, matching where their names fall alphabetically.
    shadow_bottom = 0x7f070131;
    shadow_left = 0x7f070132;
    shadow_right = 0x7f070133;
    shadow_top = 0x7f070134;
  }
}
