/*
 * Maps 735 names to int identifiers, one public static final field per name, for other code to
 * read as R$id.NAME. The values run from 2131361792 to 2131362526 with no gaps, each field one
 * above the one before it. The fields are in character-code order of their names, so a name's
 * place in the list fixes its value. The class has no methods and no instance state. Because every
 * field is a constant variable, the Java compiler copies each number into the classes that read
 * it, so this table and those readers must be compiled together.
 */
package com.tordevia.swiss.securium;

/**
 * The '$' is an ordinary identifier character in Java, so R$id is a plain top-level name and
 * readers write it with the dollar sign. Being final blocks subclassing. Every member is static,
 * so reading a value never needs an instance.
 */
public final class R$id {
  /**
   * First entry and the base of the run. A field's value equals 2131361792 plus its zero-based
   * position in the list, so ALT at position 0 is the base itself. If a name were inserted while
   * keeping the run gapless and ordered, every later value would move up by one.
   */
  public static final int ALT = 2131361792;
  
  /**
   * Each field is a static final int set from a literal, which makes it a compile-time constant.
   * It can therefore serve as a switch case label or an annotation element value. A reader
   * compiled against an older value keeps that old number until it is recompiled.
   */
  public static final int BOTTOM_END = 2131361793;
  
  /**
   * Each value is exactly one above the previous one, so no two fields share a number. Any set of
   * these fields can appear together as case labels in one switch without a duplicate-label
   * compile error.
   */
  public static final int BOTTOM_START = 2131361794;
  
  public static final int CTRL = 2131361795;
  
  /**
   * CTRL (2131361795) precedes CropOverlayView (2131361796) because ordering goes by character
   * code, not by dictionary order. At the second character, 'T' (84) is below 'r' (114), so the
   * all-capital name comes first even though "Crop" would lead if case were ignored.
   */
  public static final int CropOverlayView = 2131361796;
  
  public static final int CropProgressBar = 2131361797;
  
  public static final int FUNCTION = 2131361798;
  
  /**
   * ImageView_image falls between FUNCTION and META because the first letter alone decides it: 'F'
   * (70) < 'I' (73) < 'M' (77). Its value is 2131361792 + 7 = 2131361799. The later mix of cases
   * and the underscore play no part here.
   */
  public static final int ImageView_image = 2131361799;
  
  public static final int META = 2131361800;
  
  public static final int SHIFT = 2131361801;
  
  public static final int SYM = 2131361802;
  
  public static final int TOP_END = 2131361803;
  
  /**
   * TOP_END (2131361803) comes before TOP_START (2131361804) because the two names first differ at
   * the fifth character, where 'E' (69) is below 'S' (83). The same comparison puts BOTTOM_END one
   * below BOTTOM_START.
   */
  public static final int TOP_START = 2131361804;
  
  /**
   * First lowercase name, at position 13: 2131361792 + 13 = 2131361805. Every capitalised name
   * comes before it because 'A' to 'Z' (65 to 90) all sit below 'a' (97). A case-insensitive sort
   * would mix the two groups and give different positions, so none of these values can be found by
   * such a sort.
   */
  public static final int accessibility_action_clickable_span = 2131361805;
  
  /**
   * accessibility_custom_action_0 to _31 take 32 consecutive values, 2131361806 to 2131361837, but
   * not in the numeric order of their suffixes. Strings are compared one digit at a time, so the
   * order is _0, then _1, then _10 to _19, and only then _2.
   */
  public static final int accessibility_custom_action_0 = 2131361806;
  
  public static final int accessibility_custom_action_1 = 2131361807;
  
  public static final int accessibility_custom_action_10 = 2131361808;
  
  public static final int accessibility_custom_action_11 = 2131361809;
  
  public static final int accessibility_custom_action_12 = 2131361810;
  
  public static final int accessibility_custom_action_13 = 2131361811;
  
  public static final int accessibility_custom_action_14 = 2131361812;
  
  public static final int accessibility_custom_action_15 = 2131361813;
  
  public static final int accessibility_custom_action_16 = 2131361814;
  
  public static final int accessibility_custom_action_17 = 2131361815;
  
  public static final int accessibility_custom_action_18 = 2131361816;
  
  public static final int accessibility_custom_action_19 = 2131361817;
  
  /**
   * _2 is 2131361818, twelve above _0 (2131361806). The names between them are _1 and the ten
   * names _10 to _19, giving 1 + 1 + 10 = 12 steps from _0.
   */
  public static final int accessibility_custom_action_2 = 2131361818;
  
  public static final int accessibility_custom_action_20 = 2131361819;
  
  public static final int accessibility_custom_action_21 = 2131361820;
  
  public static final int accessibility_custom_action_22 = 2131361821;
  
  public static final int accessibility_custom_action_23 = 2131361822;
  
  public static final int accessibility_custom_action_24 = 2131361823;
  
  public static final int accessibility_custom_action_25 = 2131361824;
  
  public static final int accessibility_custom_action_26 = 2131361825;
  
  public static final int accessibility_custom_action_27 = 2131361826;
  
  public static final int accessibility_custom_action_28 = 2131361827;
  
  public static final int accessibility_custom_action_29 = 2131361828;
  
  public static final int accessibility_custom_action_3 = 2131361829;
  
  public static final int accessibility_custom_action_30 = 2131361830;
  
  public static final int accessibility_custom_action_31 = 2131361831;
  
  /**
   * _4 is 2131361832, right after _31 at 2131361831. Once the '3' group (_3, _30, _31) ends, the
   * single-digit suffixes resume. Adding the suffix to _0's value gives the wrong field:
   * 2131361806 + 4 = 2131361810, which is _12's value.
   */
  public static final int accessibility_custom_action_4 = 2131361832;
  
  public static final int accessibility_custom_action_5 = 2131361833;
  
  public static final int accessibility_custom_action_6 = 2131361834;
  
  public static final int accessibility_custom_action_7 = 2131361835;
  
  public static final int accessibility_custom_action_8 = 2131361836;
  
  /**
   * _9 ends the group at 2131361837, exactly 31 above _0's 2131361806. That gap fits 32 names with
   * no gaps, the last sorting highest because '9' (57) is the largest digit.
   */
  public static final int accessibility_custom_action_9 = 2131361837;
  
  public static final int account_header_online_iv = 2131361838;
  
  public static final int account_list_row_email = 2131361839;
  
  public static final int account_list_row_icon = 2131361840;
  
  public static final int account_list_row_name = 2131361841;
  
  public static final int account_notification_number = 2131361842;
  
  /**
   * action0 (2131361843) precedes actionText (2131361844) because at the seventh character '0'
   * (48) is below 'T' (84). actionText in turn precedes action_add (2131361845), since 'T' (84) is
   * below '_' (95).
   */
  public static final int action0 = 2131361843;
  
  public static final int actionText = 2131361844;
  
  public static final int action_add = 2131361845;
  
  /**
   * action_bar and the six names that extend it stay together at 2131361846 to 2131361852. A name
   * that is a prefix of another sorts before it. action_bar_title still comes before action_call
   * because at the eighth character 'b' (98) is below 'c' (99).
   */
  public static final int action_bar = 2131361846;
  
  public static final int action_bar_activity_content = 2131361847;
  
  public static final int action_bar_container = 2131361848;
  
  public static final int action_bar_root = 2131361849;
  
  public static final int action_bar_spinner = 2131361850;
  
  public static final int action_bar_subtitle = 2131361851;
  
  public static final int action_bar_title = 2131361852;
  
  public static final int action_call = 2131361853;
  
  public static final int action_container = 2131361854;
  
  public static final int action_context_bar = 2131361855;
  
  public static final int action_copy_stats = 2131361856;
  
  public static final int action_divider = 2131361857;
  
  public static final int action_done = 2131361858;
  
  public static final int action_edit = 2131361859;
  
  public static final int action_image = 2131361860;
  
  public static final int action_lock = 2131361861;
  
  public static final int action_locked = 2131361862;
  
  public static final int action_logout = 2131361863;
  
  public static final int action_menu_divider = 2131361864;
  
  public static final int action_menu_presenter = 2131361865;
  
  public static final int action_mode_bar = 2131361866;
  
  public static final int action_mode_bar_stub = 2131361867;
  
  public static final int action_mode_close_button = 2131361868;
  
  public static final int action_otr_settings = 2131361869;
  
  public static final int action_search = 2131361870;
  
  public static final int action_settings = 2131361871;
  
  public static final int action_stats = 2131361872;
  
  public static final int action_switch_camera = 2131361873;
  
  /**
   * action_text (2131361874) and actionText (2131361844) are separate fields 30 values apart.
   * Because both exist, writing one where the other was meant still compiles and quietly yields a
   * different identifier.
   */
  public static final int action_text = 2131361874;
  
  public static final int action_view_profle = 2131361875;
  
  public static final int actions = 2131361876;
  
  public static final int activity_chooser_view_content = 2131361877;
  
  public static final int add = 2131361878;
  
  public static final int adjacent = 2131361879;
  
  public static final int adjust_height = 2131361880;
  
  public static final int adjust_width = 2131361881;
  
  public static final int alertTitle = 2131361882;
  
  public static final int all = 2131361883;
  
  public static final int always = 2131361884;
  
  public static final int ampm_hitspace = 2131361885;
  
  public static final int ampm_label = 2131361886;
  
  public static final int appBarLayout = 2131361887;
  
  public static final int appbar = 2131361888;
  
  public static final int async = 2131361889;
  
  public static final int attachmentButton = 2131361890;
  
  public static final int attachmentButtonSpace = 2131361891;
  
  public static final int auto = 2131361892;
  
  public static final int avatar_progress = 2131361893;
  
  public static final int barrier = 2131361894;
  
  public static final int baseline = 2131361895;
  
  public static final int beginning = 2131361896;
  
  public static final int bettermovementmethod_highlight_background_span = 2131361897;
  
  /**
   * The digits in these names are not offsets. bg4 is 2131361900, only two above bg1's 2131361898,
   * because the six bg names simply take the next free values in sorted order.
   */
  public static final int bg1 = 2131361898;
  
  public static final int bg2 = 2131361899;
  
  public static final int bg4 = 2131361900;
  
  public static final int bg5 = 2131361901;
  
  public static final int bg6 = 2131361902;
  
  public static final int bg7 = 2131361903;
  
  public static final int blocking = 2131361904;
  
  public static final int blurred_background = 2131361905;
  
  public static final int bold = 2131361906;
  
  public static final int bottom = 2131361907;
  
  public static final int bottom_line = 2131361908;
  
  public static final int btnPlayPause = 2131361909;
  
  public static final int btnTryAgain = 2131361910;
  
  public static final int btn_container = 2131361911;
  
  public static final int btn_export = 2131361912;
  
  public static final int btn_go_to_call = 2131361913;
  
  public static final int btn_invite = 2131361914;
  
  public static final int btn_login_with_saved_acc = 2131361915;
  
  public static final int btn_search_options = 2131361916;
  
  public static final int btn_unlock = 2131361917;
  
  public static final int bubble = 2131361918;
  
  public static final int buttonPanel = 2131361919;
  
  public static final int button_switch = 2131361920;
  
  /**
   * call_fragment (2131361921) sorts ahead of all fourteen call_screen_ names (2131361922 to
   * 2131361935) because at the sixth character 'f' (102) is below 's' (115).
   */
  public static final int call_fragment = 2131361921;
  
  public static final int call_screen_accept_call_btn = 2131361922;
  
  public static final int call_screen_chat_btn = 2131361923;
  
  public static final int call_screen_controls = 2131361924;
  
  public static final int call_screen_end_btn_container = 2131361925;
  
  public static final int call_screen_end_call_btn = 2131361926;
  
  public static final int call_screen_mute_btn = 2131361927;
  
  public static final int call_screen_on_hold = 2131361928;
  
  public static final int call_screen_root = 2131361929;
  
  public static final int call_screen_speaker_btn = 2131361930;
  
  public static final int call_screen_status_iv = 2131361931;
  
  public static final int call_screen_status_tv = 2131361932;
  
  public static final int call_screen_user_iv = 2131361933;
  
  public static final int call_screen_user_name_tv = 2131361934;
  
  public static final int call_screen_video_btn = 2131361935;
  
  public static final int cancel_action = 2131361936;
  
  public static final int cancel_button = 2131361937;
  
  public static final int cancel_loading_btn = 2131361938;
  
  public static final int cat_avatar = 2131361939;
  
  public static final int cat_avatar_container = 2131361940;
  
  public static final int cat_subtitle = 2131361941;
  
  public static final int cat_title = 2131361942;
  
  public static final int center = 2131361943;
  
  public static final int centerCrop = 2131361944;
  
  public static final int centerInside = 2131361945;
  
  public static final int center_horizontal = 2131361946;
  
  public static final int center_vertical = 2131361947;
  
  public static final int cert_details_divider_tv = 2131361948;
  
  public static final int cert_details_name_tv = 2131361949;
  
  public static final int cert_details_value_tv = 2131361950;
  
  public static final int cert_screen_table_root = 2131361951;
  
  public static final int chains = 2131361952;
  
  public static final int changeButton = 2131361953;
  
  public static final int chat_background = 2131361954;
  
  public static final int chat_copy = 2131361955;
  
  public static final int chat_delete = 2131361956;
  
  public static final int chat_edit = 2131361957;
  
  public static final int chat_info_text = 2131361958;
  
  public static final int chat_quote_message = 2131361959;
  
  /**
   * The eight chat_screen_ names hold 2131361960 to 2131361967. chat_quote_message, just before
   * them at 2131361959, sorts first because 'q' (113) is below 's' (115) at the sixth character.
   */
  public static final int chat_screen_btn_container = 2131361960;
  
  public static final int chat_screen_chatkit_lv = 2131361961;
  
  public static final int chat_screen_encryption_spinner = 2131361962;
  
  public static final int chat_screen_lock_btn = 2131361963;
  
  public static final int chat_screen_lock_cross = 2131361964;
  
  public static final int chat_screen_message_et = 2131361965;
  
  public static final int chat_screen_send_btn = 2131361966;
  
  public static final int chat_screen_send_file_btn = 2131361967;
  
  public static final int checkbox = 2131361968;
  
  public static final int checked = 2131361969;
  
  public static final int chip = 2131361970;
  
  public static final int chip1 = 2131361971;
  
  public static final int chip2 = 2131361972;
  
  public static final int chip3 = 2131361973;
  
  public static final int chip_group = 2131361974;
  
  public static final int chronometer = 2131361975;
  
  public static final int circle = 2131361976;
  
  public static final int clear_text = 2131361977;
  
  public static final int clip_horizontal = 2131361978;
  
  public static final int clip_vertical = 2131361979;
  
  public static final int collapseActionView = 2131361980;
  
  public static final int collapsing_toolbar = 2131361981;
  
  public static final int column = 2131361982;
  
  public static final int column_reverse = 2131361983;
  
  public static final int confirmEditText = 2131361984;
  
  public static final int confirmTextInputLayout = 2131361985;
  
  public static final int confirm_button = 2131361986;
  
  public static final int contact_avatar_container = 2131361987;
  
  public static final int contact_delete_btn = 2131361988;
  
  public static final int contact_group_item_tv = 2131361989;
  
  public static final int contact_item_check_box = 2131361990;
  
  public static final int contact_item_online_iv = 2131361991;
  
  public static final int contact_item_section_title_tv = 2131361992;
  
  public static final int contact_item_star = 2131361993;
  
  public static final int contact_item_text_field = 2131361994;
  
  public static final int contact_item_user_iv = 2131361995;
  
  public static final int contact_item_user_tv = 2131361996;
  
  public static final int contacts_screen_empty_item = 2131361997;
  
  public static final int contacts_screen_expandable_lv = 2131361998;
  
  public static final int contacts_screen_group_swipe_refresh_layout = 2131361999;
  
  public static final int contacts_screen_lists_container = 2131362000;
  
  public static final int contacts_screen_lv = 2131362001;
  
  public static final int contacts_screen_swipe_refresh_layout = 2131362002;
  
  public static final int container = 2131362003;
  
  public static final int content = 2131362004;
  
  public static final int contentPanel = 2131362005;
  
  public static final int content_layout = 2131362006;
  
  public static final int content_left = 2131362007;
  
  public static final int coordinator = 2131362008;
  
  /**
   * cropImageView (2131362009) and CropOverlayView (2131361796) differ in the case of their first
   * letter, which puts them 213 positions apart. 2131362009 minus 2131361796 is 213, so that case
   * difference matters to both the name and the value.
   */
  public static final int cropImageView = 2131362009;
  
  public static final int crop_image_menu_crop = 2131362010;
  
  public static final int crop_image_menu_flip = 2131362011;
  
  public static final int crop_image_menu_flip_horizontally = 2131362012;
  
  public static final int crop_image_menu_flip_vertically = 2131362013;
  
  public static final int crop_image_menu_rotate_left = 2131362014;
  
  public static final int crop_image_menu_rotate_right = 2131362015;
  
  public static final int custom = 2131362016;
  
  public static final int customPanel = 2131362017;
  
  public static final int cut = 2131362018;
  
  public static final int dark = 2131362019;
  
  public static final int dataBinding = 2131362020;
  
  public static final int datePicker = 2131362021;
  
  public static final int dateSwitcher = 2131362022;
  
  public static final int date_picker_actions = 2131362023;
  
  public static final int date_picker_month_and_day = 2131362024;
  
  public static final int date_picker_year = 2131362025;
  
  public static final int datetime_picker = 2131362026;
  
  public static final int decor_content_parent = 2131362027;
  
  public static final int decorated_disabled = 2131362028;
  
  public static final int default_activity_button = 2131362029;
  
  public static final int defaults = 2131362030;
  
  public static final int description = 2131362031;
  
  public static final int design_bottom_sheet = 2131362032;
  
  public static final int design_menu_item_action_area = 2131362033;
  
  public static final int design_menu_item_action_area_stub = 2131362034;
  
  public static final int design_menu_item_text = 2131362035;
  
  public static final int design_navigation_view = 2131362036;
  
  public static final int dialogAvatar = 2131362037;
  
  public static final int dialogContainer = 2131362038;
  
  public static final int dialogDate = 2131362039;
  
  public static final int dialogDateContainer = 2131362040;
  
  public static final int dialogDivider = 2131362041;
  
  public static final int dialogDividerContainer = 2131362042;
  
  public static final int dialogLastMessage = 2131362043;
  
  public static final int dialogLastMessageUserAvatar = 2131362044;
  
  public static final int dialogName = 2131362045;
  
  public static final int dialogOnineIndicator = 2131362046;
  
  public static final int dialogRootLayout = 2131362047;
  
  public static final int dialogSender = 2131362048;
  
  public static final int dialogUnreadBubble = 2131362049;
  
  public static final int dialog_button = 2131362050;
  
  public static final int dimensions = 2131362051;
  
  public static final int direct = 2131362052;
  
  public static final int disableHome = 2131362053;
  
  public static final int download_file = 2131362054;
  
  public static final int dropdown_menu = 2131362055;
  
  public static final int editCancel = 2131362056;
  
  public static final int editContainer = 2131362057;
  
  public static final int editIcon = 2131362058;
  
  public static final int editInitialMessage = 2131362059;
  
  public static final int editText = 2131362060;
  
  public static final int editTextLayout = 2131362061;
  
  public static final int editTitle = 2131362062;
  
  public static final int edit_query = 2131362063;
  
  public static final int email = 2131362064;
  
  public static final int end = 2131362065;
  
  public static final int end_padder = 2131362066;
  
  public static final int enterAlways = 2131362067;
  
  public static final int enterAlwaysCollapsed = 2131362068;
  
  public static final int exitUntilCollapsed = 2131362069;
  
  public static final int expand_activities_button = 2131362070;
  
  public static final int expanded_menu = 2131362071;
  
  public static final int extended_toolbar = 2131362072;
  
  public static final int fab = 2131362073;
  
  public static final int fade = 2131362074;
  
  public static final int fastadapter_item = 2131362075;
  
  public static final int fastadapter_item_adapter = 2131362076;
  
  public static final int file = 2131362077;
  
  public static final int fileIdInc = 2131362078;
  
  public static final int fileIdOut = 2131362079;
  
  public static final int fill = 2131362080;
  
  public static final int fill_horizontal = 2131362081;
  
  public static final int fill_vertical = 2131362082;
  
  public static final int filled = 2131362083;
  
  public static final int fingerprintImageView = 2131362084;
  
  public static final int fingerprint_container = 2131362085;
  
  public static final int fingerprint_platform = 2131362086;
  
  public static final int fingerprint_title = 2131362087;
  
  public static final int fingerprint_verified = 2131362088;
  
  public static final int fitCenter = 2131362089;
  
  public static final int fitToContents = 2131362090;
  
  public static final int fitXY = 2131362091;
  
  public static final int fixed = 2131362092;
  
  public static final int flex_end = 2131362093;
  
  public static final int flex_start = 2131362094;
  
  /**
   * flex_end and flex_start (2131362093 and 2131362094) precede flexbox (2131362095) because at
   * the fifth character '_' (95) is below 'b' (98). The underscore sorts after capital letters but
   * before every lowercase letter.
   */
  public static final int flexbox = 2131362095;
  
  public static final int floating = 2131362096;
  
  public static final int font_metrics = 2131362097;
  
  public static final int forever = 2131362098;
  
  public static final int forgotPasswordTextView = 2131362099;
  
  public static final int friday = 2131362100;
  
  public static final int ghost_view = 2131362101;
  
  public static final int ghost_view_holder = 2131362102;
  
  public static final int gone = 2131362103;
  
  public static final int group_divider = 2131362104;
  
  public static final int groups = 2131362105;
  
  public static final int hideable = 2131362106;
  
  public static final int hintEditText = 2131362107;
  
  public static final int hintTextInputLayout = 2131362108;
  
  public static final int history_cancel = 2131362109;
  
  public static final int history_delete = 2131362110;
  
  public static final int history_screen_chatkit_lv = 2131362111;
  
  public static final int history_screen_empty_view = 2131362112;
  
  /**
   * home (2131362113) sits directly before homeAsUp (2131362114). A name that is a proper prefix
   * of another sorts ahead of it, whatever character comes next in the longer name.
   */
  public static final int home = 2131362113;
  
  public static final int homeAsUp = 2131362114;
  
  public static final int horizontal = 2131362115;
  
  public static final int hours = 2131362116;
  
  public static final int icon = 2131362117;
  
  public static final int icon_frame = 2131362118;
  
  public static final int icon_group = 2131362119;
  
  public static final int icon_only = 2131362120;
  
  public static final int iconics_tag_id = 2131362121;
  
  public static final int ifRoom = 2131362122;
  
  public static final int image = 2131362123;
  
  public static final int imageOverlay = 2131362124;
  
  public static final int imagePreview = 2131362125;
  
  /**
   * imageView, imageView2 and imageview are three separate fields: 2131362126, 2131362127 and
   * 2131362128. The suffixed form follows its prefix, and the all-lowercase spelling comes last
   * because 'V' (86) is below 'v' (118).
   */
  public static final int imageView = 2131362126;
  
  public static final int imageView2 = 2131362127;
  
  public static final int imageview = 2131362128;
  
  public static final int info = 2131362129;
  
  public static final int initial_screen_fragment_root = 2131362130;
  
  public static final int input_password = 2131362131;
  
  public static final int input_password_layout = 2131362132;
  
  public static final int invisible = 2131362133;
  
  public static final int italic = 2131362134;
  
  public static final int item_from_gallery = 2131362135;
  
  public static final int item_touch_helper_previous_elevation = 2131362136;
  
  public static final int label = 2131362137;
  
  public static final int label_header = 2131362138;
  
  public static final int labeled = 2131362139;
  
  public static final int largeLabel = 2131362140;
  
  public static final int left = 2131362141;
  
  public static final int light = 2131362142;
  
  /**
   * line1 and line3 hold the adjacent values 2131362143 and 2131362144. As with the other numbered
   * names, the trailing digit belongs to the name only and adds nothing to the value.
   */
  public static final int line1 = 2131362143;
  
  public static final int line3 = 2131362144;
  
  public static final int link_preview_view = 2131362145;
  
  public static final int list = 2131362146;
  
  public static final int listMode = 2131362147;
  
  public static final int list_container = 2131362148;
  
  public static final int list_item = 2131362149;
  
  public static final int loading_status_bar = 2131362150;
  
  public static final int local_video_layout = 2131362151;
  
  public static final int local_video_progress_bar = 2131362152;
  
  public static final int local_video_view = 2131362153;
  
  public static final int lock_parent = 2131362154;
  
  /**
   * The twelve login_screen_ names form an unbroken run from 2131362155 to 2131362166. Every one
   * shares that prefix, and no other name sorts between two of them.
   */
  public static final int login_screen_form_container = 2131362155;
  
  public static final int login_screen_form_root = 2131362156;
  
  public static final int login_screen_logo = 2131362157;
  
  public static final int login_screen_password_et = 2131362158;
  
  public static final int login_screen_password_et_layout = 2131362159;
  
  public static final int login_screen_product_id_et = 2131362160;
  
  public static final int login_screen_product_id_et_end = 2131362161;
  
  public static final int login_screen_product_id_et_layout = 2131362162;
  
  public static final int login_screen_remember_me_iv = 2131362163;
  
  public static final int login_screen_sign_in_btn = 2131362164;
  
  public static final int login_screen_username_et = 2131362165;
  
  public static final int login_screen_username_et_layout = 2131362166;
  
  public static final int main_content = 2131362167;
  
  public static final int main_screen_chat_fragment_container = 2131362168;
  
  public static final int main_screen_empty_root = 2131362169;
  
  public static final int main_screen_fragment_root = 2131362170;
  
  public static final int main_screen_root = 2131362171;
  
  public static final int main_screen_viewpager = 2131362172;
  
  public static final int main_tab_page_indicator = 2131362173;
  
  public static final int map = 2131362174;
  
  public static final int masked = 2131362175;
  
  public static final int match_parent = 2131362176;
  
  /**
   * The material_drawer_ names form one run of 46 values, 2131362177 to 2131362222.
   * materialize_root follows at 2131362223 because at the ninth character '_' (95) is below 'i'
   * (105).
   */
  public static final int material_drawer_account_header = 2131362177;
  
  public static final int material_drawer_account_header_background = 2131362178;
  
  public static final int material_drawer_account_header_current = 2131362179;
  
  public static final int material_drawer_account_header_email = 2131362180;
  
  public static final int material_drawer_account_header_name = 2131362181;
  
  public static final int material_drawer_account_header_small_first = 2131362182;
  
  public static final int material_drawer_account_header_small_second = 2131362183;
  
  public static final int material_drawer_account_header_small_third = 2131362184;
  
  public static final int material_drawer_account_header_text_section = 2131362185;
  
  public static final int material_drawer_account_header_text_switcher = 2131362186;
  
  public static final int material_drawer_animation = 2131362187;
  
  public static final int material_drawer_arrow = 2131362188;
  
  public static final int material_drawer_arrow_container = 2131362189;
  
  public static final int material_drawer_badge = 2131362190;
  
  public static final int material_drawer_badge_container = 2131362191;
  
  public static final int material_drawer_description = 2131362192;
  
  public static final int material_drawer_divider = 2131362193;
  
  public static final int material_drawer_email = 2131362194;
  
  public static final int material_drawer_icon = 2131362195;
  
  public static final int material_drawer_inner_shadow = 2131362196;
  
  public static final int material_drawer_item_container = 2131362197;
  
  public static final int material_drawer_item_divider = 2131362198;
  
  public static final int material_drawer_item_expandable = 2131362199;
  
  public static final int material_drawer_item_expandable_badge = 2131362200;
  
  public static final int material_drawer_item_mini = 2131362201;
  
  public static final int material_drawer_item_mini_profile = 2131362202;
  
  public static final int material_drawer_item_primary = 2131362203;
  
  public static final int material_drawer_item_primary_switch = 2131362204;
  
  public static final int material_drawer_item_primary_toggle = 2131362205;
  
  public static final int material_drawer_item_profile = 2131362206;
  
  public static final int material_drawer_item_profile_setting = 2131362207;
  
  public static final int material_drawer_item_secondary = 2131362208;
  
  public static final int material_drawer_item_secondary_switch = 2131362209;
  
  public static final int material_drawer_item_secondary_toggle = 2131362210;
  
  public static final int material_drawer_item_section = 2131362211;
  
  public static final int material_drawer_layout = 2131362212;
  
  public static final int material_drawer_menu_default_group = 2131362213;
  
  public static final int material_drawer_name = 2131362214;
  
  public static final int material_drawer_profileIcon = 2131362215;
  
  public static final int material_drawer_profile_header = 2131362216;
  
  public static final int material_drawer_recycler_view = 2131362217;
  
  public static final int material_drawer_slider_layout = 2131362218;
  
  public static final int material_drawer_sticky_footer = 2131362219;
  
  public static final int material_drawer_sticky_header = 2131362220;
  
  public static final int material_drawer_switch = 2131362221;
  
  public static final int material_drawer_toggle = 2131362222;
  
  public static final int materialize_root = 2131362223;
  
  public static final int mcv_pager = 2131362224;
  
  /**
   * The md_ names fill 2131362225 to 2131362242, which is 18 values. md_text_title (2131362240)
   * comes before md_title (2131362241) because they first differ at the fifth character, where 'e'
   * (101) is below 'i' (105).
   */
  public static final int md_button_layout = 2131362225;
  
  public static final int md_button_negative = 2131362226;
  
  public static final int md_button_neutral = 2131362227;
  
  public static final int md_button_positive = 2131362228;
  
  public static final int md_checkbox_prompt = 2131362229;
  
  public static final int md_content_layout = 2131362230;
  
  public static final int md_control = 2131362231;
  
  public static final int md_icon_title = 2131362232;
  
  public static final int md_input_layout = 2131362233;
  
  public static final int md_input_message = 2131362234;
  
  public static final int md_recyclerview_content = 2131362235;
  
  public static final int md_root = 2131362236;
  
  public static final int md_scrollview_content = 2131362237;
  
  public static final int md_scrollview_frame_content = 2131362238;
  
  public static final int md_text_message = 2131362239;
  
  public static final int md_text_title = 2131362240;
  
  public static final int md_title = 2131362241;
  
  public static final int md_title_layout = 2131362242;
  
  public static final int media_actions = 2131362243;
  
  public static final int message = 2131362244;
  
  public static final int messageDots = 2131362245;
  
  public static final int messageFlags = 2131362246;
  
  public static final int messageInput = 2131362247;
  
  public static final int messageRecall = 2131362248;
  
  public static final int messageSendButton = 2131362249;
  
  public static final int messageSender = 2131362250;
  
  public static final int messageStatus = 2131362251;
  
  public static final int messageText = 2131362252;
  
  public static final int messageTime = 2131362253;
  
  public static final int messageTopRow = 2131362254;
  
  public static final int messageUserAvatar = 2131362255;
  
  public static final int middle = 2131362256;
  
  public static final int mini = 2131362257;
  
  public static final int minutes = 2131362258;
  
  public static final int monday = 2131362259;
  
  public static final int month = 2131362260;
  
  public static final int month_grid = 2131362261;
  
  public static final int month_navigation_bar = 2131362262;
  
  public static final int month_navigation_fragment_toggle = 2131362263;
  
  public static final int month_navigation_next = 2131362264;
  
  public static final int month_navigation_previous = 2131362265;
  
  public static final int month_title = 2131362266;
  
  /**
   * The mtrl_ names take 20 consecutive values, 2131362267 to 2131362286, ordered by the words
   * after the prefix. That is why every mtrl_calendar_ name comes before every mtrl_picker_ name.
   */
  public static final int mtrl_calendar_day_selector_frame = 2131362267;
  
  public static final int mtrl_calendar_days_of_week = 2131362268;
  
  public static final int mtrl_calendar_frame = 2131362269;
  
  public static final int mtrl_calendar_main_pane = 2131362270;
  
  public static final int mtrl_calendar_months = 2131362271;
  
  public static final int mtrl_calendar_selection_frame = 2131362272;
  
  public static final int mtrl_calendar_text_input_frame = 2131362273;
  
  public static final int mtrl_calendar_year_selector_frame = 2131362274;
  
  public static final int mtrl_card_checked_layer_id = 2131362275;
  
  public static final int mtrl_child_content_container = 2131362276;
  
  public static final int mtrl_internal_children_alpha_tag = 2131362277;
  
  public static final int mtrl_picker_fullscreen = 2131362278;
  
  public static final int mtrl_picker_header = 2131362279;
  
  public static final int mtrl_picker_header_selection_text = 2131362280;
  
  public static final int mtrl_picker_header_title_and_selection = 2131362281;
  
  public static final int mtrl_picker_header_toggle = 2131362282;
  
  public static final int mtrl_picker_text_input_date = 2131362283;
  
  public static final int mtrl_picker_text_input_range_end = 2131362284;
  
  public static final int mtrl_picker_text_input_range_start = 2131362285;
  
  public static final int mtrl_picker_title_text = 2131362286;
  
  public static final int multiply = 2131362287;
  
  public static final int navigation_header_container = 2131362288;
  
  public static final int never = 2131362289;
  
  /**
   * noScroll (2131362290) precedes no_results_text (2131362291) because 'S' (83) is below '_'
   * (95). none (2131362292) comes after both because '_' (95) is below 'n' (110) at the third
   * character.
   */
  public static final int noScroll = 2131362290;
  
  public static final int no_results_text = 2131362291;
  
  public static final int none = 2131362292;
  
  public static final int normal = 2131362293;
  
  public static final int notification_background = 2131362294;
  
  public static final int notification_main_column = 2131362295;
  
  public static final int notification_main_column_container = 2131362296;
  
  public static final int nowrap = 2131362297;
  
  public static final int off = 2131362298;
  
  public static final int on = 2131362299;
  
  /**
   * on (2131362299) precedes onAttachStateChangeListener (2131362300), onDateChanged and onTouch
   * because it is a prefix of all three. Among those three, 'A' (65) < 'D' (68) < 'T' (84) gives
   * 2131362300, 2131362301 and 2131362302.
   */
  public static final int onAttachStateChangeListener = 2131362300;
  
  public static final int onDateChanged = 2131362301;
  
  public static final int onTouch = 2131362302;
  
  public static final int other_months = 2131362303;
  
  public static final int out_of_range = 2131362304;
  
  public static final int outline = 2131362305;
  
  public static final int oval = 2131362306;
  
  public static final int packed = 2131362307;
  
  public static final int parallax = 2131362308;
  
  public static final int parent = 2131362309;
  
  public static final int parentPanel = 2131362310;
  
  public static final int parent_matrix = 2131362311;
  
  public static final int passwordEditText = 2131362312;
  
  public static final int passwordTextInputLayout = 2131362313;
  
  public static final int password_toggle = 2131362314;
  
  public static final int peekHeight = 2131362315;
  
  public static final int percent = 2131362316;
  
  public static final int phone = 2131362317;
  
  public static final int picture = 2131362318;
  
  public static final int pin = 2131362319;
  
  public static final int progress = 2131362320;
  
  public static final int progressBar = 2131362321;
  
  public static final int progressText = 2131362322;
  
  public static final int progress_circular = 2131362323;
  
  public static final int progress_horizontal = 2131362324;
  
  public static final int quotedMessage = 2131362325;
  
  public static final int radio = 2131362326;
  
  public static final int radio_button = 2131362327;
  
  public static final int rectangle = 2131362328;
  
  /**
   * recyclerView (2131362329) and recycler_view (2131362330) are distinct fields one apart,
   * ordered because 'V' (86) is below '_' (95). Mixing up the two spellings compiles and picks the
   * other identifier.
   */
  public static final int recyclerView = 2131362329;
  
  public static final int recycler_view = 2131362330;
  
  public static final int relativeLayout = 2131362331;
  
  public static final int remote_video_layout = 2131362332;
  
  public static final int remote_video_view = 2131362333;
  
  public static final int right = 2131362334;
  
  public static final int right_icon = 2131362335;
  
  public static final int right_side = 2131362336;
  
  public static final int root_content = 2131362337;
  
  public static final int root_view = 2131362338;
  
  public static final int round_rect = 2131362339;
  
  public static final int rounded = 2131362340;
  
  public static final int row = 2131362341;
  
  public static final int row2 = 2131362342;
  
  public static final int row3 = 2131362343;
  
  /**
   * row (2131362341), row2 and row3 come before row_index_key (2131362344) and row_reverse
   * (2131362345). Digits (48 to 57) sort below '_' (95).
   */
  public static final int row_index_key = 2131362344;
  
  public static final int row_reverse = 2131362345;
  
  /**
   * The weekday names are spread through the table in spelling order, not calendar order. monday
   * is 2131362259 and tuesday is 2131362473, 214 apart, so no weekday's value can be reached by
   * adding a day count to another's.
   */
  public static final int saturday = 2131362346;
  
  public static final int save_non_transition_alpha = 2131362347;
  
  public static final int save_overlay_view = 2131362348;
  
  public static final int scale = 2131362349;
  
  public static final int screen = 2131362350;
  
  public static final int scroll = 2131362351;
  
  public static final int scrollIndicatorDown = 2131362352;
  
  public static final int scrollIndicatorUp = 2131362353;
  
  public static final int scrollView = 2131362354;
  
  public static final int scrollable = 2131362355;
  
  /**
   * search (2131362356) heads a run of twelve values ending at search_voice_btn (2131362367). The
   * eleven search_ names follow it because the shorter name is their common prefix.
   */
  public static final int search = 2131362356;
  
  public static final int search_badge = 2131362357;
  
  public static final int search_bar = 2131362358;
  
  public static final int search_button = 2131362359;
  
  public static final int search_close_btn = 2131362360;
  
  public static final int search_container = 2131362361;
  
  public static final int search_edit_frame = 2131362362;
  
  public static final int search_go_btn = 2131362363;
  
  public static final int search_mag_icon = 2131362364;
  
  public static final int search_plate = 2131362365;
  
  public static final int search_src_text = 2131362366;
  
  public static final int search_voice_btn = 2131362367;
  
  public static final int section_add = 2131362368;
  
  public static final int securityIcon = 2131362369;
  
  public static final int securityIconTwo = 2131362370;
  
  public static final int securityLevelAttentionHeader = 2131362371;
  
  public static final int securityLevelAttentionIcon = 2131362372;
  
  public static final int securityLevelAttentionText = 2131362373;
  
  public static final int securityLevelDescription = 2131362374;
  
  public static final int securityLevelLabel = 2131362375;
  
  public static final int securityLevelRoot = 2131362376;
  
  public static final int seekbar = 2131362377;
  
  public static final int seekbar_value = 2131362378;
  
  public static final int select_dialog_listview = 2131362379;
  
  public static final int selected = 2131362380;
  
  public static final int sendButtonSpace = 2131362381;
  
  public static final int separator = 2131362382;
  
  public static final int settings_root = 2131362383;
  
  public static final int shortcut = 2131362384;
  
  public static final int showCustom = 2131362385;
  
  public static final int showHome = 2131362386;
  
  public static final int showTitle = 2131362387;
  
  public static final int skipCollapsed = 2131362388;
  
  public static final int slide = 2131362389;
  
  public static final int smallLabel = 2131362390;
  
  public static final int snackbar_action = 2131362391;
  
  public static final int snackbar_text = 2131362392;
  
  public static final int snap = 2131362393;
  
  public static final int snapMargins = 2131362394;
  
  public static final int space_around = 2131362395;
  
  public static final int space_between = 2131362396;
  
  public static final int space_evenly = 2131362397;
  
  public static final int spacer = 2131362398;
  
  public static final int spinner = 2131362399;
  
  public static final int splash_screen_logo = 2131362400;
  
  public static final int split_action_bar = 2131362401;
  
  public static final int spread = 2131362402;
  
  public static final int spread_inside = 2131362403;
  
  public static final int src_atop = 2131362404;
  
  public static final int src_in = 2131362405;
  
  public static final int src_over = 2131362406;
  
  public static final int standard = 2131362407;
  
  public static final int start = 2131362408;
  
  public static final int stats_container = 2131362409;
  
  public static final int stats_content = 2131362410;
  
  public static final int stats_scrollview = 2131362411;
  
  public static final int status_bar_latest_event_content = 2131362412;
  
  public static final int stretch = 2131362413;
  
  public static final int stuff_container = 2131362414;
  
  public static final int submenuarrow = 2131362415;
  
  public static final int submit_area = 2131362416;
  
  public static final int sunday = 2131362417;
  
  public static final int switchWidget = 2131362418;
  
  public static final int tabMode = 2131362419;
  
  /**
   * The ten tag_ names hold 2131362420 to 2131362429. Within them, tag_accessibility_ names come
   * first because 'a' is the lowest lowercase letter, and tag_unhandled_ names come last.
   */
  public static final int tag_accessibility_actions = 2131362420;
  
  public static final int tag_accessibility_clickable_spans = 2131362421;
  
  public static final int tag_accessibility_heading = 2131362422;
  
  public static final int tag_accessibility_pane_title = 2131362423;
  
  public static final int tag_object = 2131362424;
  
  public static final int tag_position = 2131362425;
  
  public static final int tag_screen_reader_focusable = 2131362426;
  
  public static final int tag_transition_group = 2131362427;
  
  public static final int tag_unhandled_key_event_manager = 2131362428;
  
  public static final int tag_unhandled_key_listeners = 2131362429;
  
  public static final int test_checkbox_android_button_tint = 2131362430;
  
  public static final int test_checkbox_app_button_tint = 2131362431;
  
  /**
   * text (2131362432) opens a group that shows every ordering rule at once. First come digits
   * (text1, text2), then capitals (textEnd to textWatcher), then the underscore (text_bounds,
   * text_input_*), and lowercase last: textinput_counter is 2131362446.
   */
  public static final int text = 2131362432;
  
  public static final int text1 = 2131362433;
  
  public static final int text2 = 2131362434;
  
  public static final int textEnd = 2131362435;
  
  public static final int textSpacerNoButtons = 2131362436;
  
  public static final int textSpacerNoTitle = 2131362437;
  
  public static final int textStart = 2131362438;
  
  /**
   * textView0 and textView3 follow textView directly, at 2131362440 and 2131362441. Their suffix
   * digits again carry no offset: textView3 is one above textView0, not three.
   */
  public static final int textView = 2131362439;
  
  public static final int textView0 = 2131362440;
  
  public static final int textView3 = 2131362441;
  
  public static final int textWatcher = 2131362442;
  
  public static final int text_bounds = 2131362443;
  
  public static final int text_input_end_icon = 2131362444;
  
  public static final int text_input_start_icon = 2131362445;
  
  public static final int textinput_counter = 2131362446;
  
  public static final int textinput_error = 2131362447;
  
  public static final int textinput_helper_text = 2131362448;
  
  public static final int textinput_placeholder = 2131362449;
  
  public static final int textinput_prefix_text = 2131362450;
  
  public static final int textinput_suffix_text = 2131362451;
  
  public static final int thursday = 2131362452;
  
  public static final int time = 2131362453;
  
  public static final int timePicker = 2131362454;
  
  public static final int time_header_values = 2131362455;
  
  public static final int time_picker = 2131362456;
  
  public static final int title = 2131362457;
  
  public static final int titleDividerNoCustom = 2131362458;
  
  public static final int title_template = 2131362459;
  
  public static final int toolbar = 2131362460;
  
  public static final int toolbarDivider = 2131362461;
  
  public static final int toolbar_left = 2131362462;
  
  public static final int toolbar_right = 2131362463;
  
  public static final int top = 2131362464;
  
  public static final int topPanel = 2131362465;
  
  public static final int top_line = 2131362466;
  
  public static final int touch_outside = 2131362467;
  
  public static final int transition_current_scene = 2131362468;
  
  public static final int transition_layout_save = 2131362469;
  
  public static final int transition_position = 2131362470;
  
  public static final int transition_scene_layoutid_cache = 2131362471;
  
  public static final int transition_transform = 2131362472;
  
  public static final int tuesday = 2131362473;
  
  public static final int turnOffButton = 2131362474;
  
  public static final int turnOnButton = 2131362475;
  
  public static final int tvStatus = 2131362476;
  
  public static final int typing_field = 2131362477;
  
  public static final int unchecked = 2131362478;
  
  public static final int uniform = 2131362479;
  
  public static final int unlabeled = 2131362480;
  
  public static final int unlock = 2131362481;
  
  public static final int unread = 2131362482;
  
  public static final int unreadBubble = 2131362483;
  
  public static final int up = 2131362484;
  
  public static final int useLogo = 2131362485;
  
  public static final int user_profile_avatar = 2131362486;
  
  public static final int user_profile_button = 2131362487;
  
  public static final int user_profile_checkbox = 2131362488;
  
  public static final int user_profile_screen_lv = 2131362489;
  
  public static final int user_profile_subtitle = 2131362490;
  
  public static final int user_profile_title = 2131362491;
  
  public static final int value_dateTime = 2131362492;
  
  public static final int vertical = 2131362493;
  
  public static final int video_container = 2131362494;
  
  public static final int viewPager = 2131362495;
  
  public static final int view_offset_helper = 2131362496;
  
  public static final int visible = 2131362497;
  
  public static final int vumeter = 2131362498;
  
  public static final int web = 2131362499;
  
  public static final int webProgress = 2131362500;
  
  public static final int webview = 2131362501;
  
  public static final int wednesday = 2131362502;
  
  public static final int week = 2131362503;
  
  public static final int what_is_product_id = 2131362504;
  
  public static final int wide = 2131362505;
  
  public static final int withText = 2131362506;
  
  public static final int withinBounds = 2131362507;
  
  public static final int wrap = 2131362508;
  
  public static final int wrap_content = 2131362509;
  
  public static final int wrap_reverse = 2131362510;
  
  public static final int yearPicker = 2131362511;
  
  public static final int year_element_container = 2131362512;
  
  public static final int year_textView = 2131362513;
  
  /**
   * zxing_back_button to zxing_viewfinder_view close the table with 13 values, 2131362514 to
   * 2131362526. 'z' is the highest lowercase letter, so these names sort after every other name.
   */
  public static final int zxing_back_button = 2131362514;
  
  public static final int zxing_barcode_scanner = 2131362515;
  
  public static final int zxing_barcode_surface = 2131362516;
  
  public static final int zxing_camera_closed = 2131362517;
  
  public static final int zxing_camera_error = 2131362518;
  
  public static final int zxing_decode = 2131362519;
  
  public static final int zxing_decode_failed = 2131362520;
  
  public static final int zxing_decode_succeeded = 2131362521;
  
  public static final int zxing_possible_result_points = 2131362522;
  
  public static final int zxing_preview_failed = 2131362523;
  
  public static final int zxing_prewiew_size_ready = 2131362524;
  
  public static final int zxing_status_view = 2131362525;
  
  /**
   * Last field, at position 734: 2131361792 + 734 = 2131362526, the top of the range. All 735
   * values are positive and far below Integer.MAX_VALUE (2147483647), so the differences worked
   * out between fields cannot overflow an int.
   */
  public static final int zxing_viewfinder_view = 2131362526;
}
