/*
 * Re-exports a fixed set of drawable resource ids from the generated R class as public static
 * final int fields, so other code can write DrawableResources.x instead of R.drawable.x. Each
 * field copies exactly one R.drawable entry of the same name; there is no logic, no mutable state
 * and no call order to respect. R is used without an import, so it resolves to the R type in this
 * same package, and the class has to stay in com.zenvolio.service or gain an explicit import. The
 * class is final and its only constructor is private, so it works purely as a holder of constants.
 */
package com.zenvolio.service;

/**
 * Drawable wrapper.
 */
public final class DrawableResources {
    /**
     * Each field below holds the integer id of the drawable whose resource name matches the field
     * name, read from R.drawable. If an R.drawable entry is constant, the Java rules make this
     * field constant too, so its value is inlined into the code that uses it and can serve as a
     * switch case label. If it is not constant, the value is read when this class is first
     * initialised. When adding an entry, keep the field name identical to the R.drawable name. A
     * different name still compiles but points to a different image, and a name missing from
     * R.drawable stops the build.
     */
    public static final int act_al = R.drawable.act_al;
    public static final int act_bd = R.drawable.act_bd;
    public static final int act_border = R.drawable.act_border;
    public static final int act_cctv = R.drawable.act_cctv;
    public static final int act_cd = R.drawable.act_cd;
    public static final int act_cdl = R.drawable.act_cdl;
    public static final int act_ch = R.drawable.act_ch;
    public static final int act_cl = R.drawable.act_cl;
    public static final int act_cld = R.drawable.act_cld;
    public static final int act_clean = R.drawable.act_clean;
    public static final int act_clo = R.drawable.act_clo;
    public static final int act_co = R.drawable.act_co;
    public static final int act_con = R.drawable.act_con;
    public static final int act_coupling = R.drawable.act_coupling;
    public static final int act_cr = R.drawable.act_cr;
    public static final int act_cu = R.drawable.act_cu;
    public static final int act_cus = R.drawable.act_cus;
    public static final int act_dlhb = R.drawable.act_dlhb;
    public static final int act_do = R.drawable.act_do;
    public static final int act_doc = R.drawable.act_doc;
    public static final int act_dr = R.drawable.act_dr;
    public static final int act_en = R.drawable.act_en;
    public static final int act_ex = R.drawable.act_ex;
    public static final int act_ferry = R.drawable.act_ferry;
    public static final int act_gd = R.drawable.act_gd;
    public static final int act_hb = R.drawable.act_hb;
    public static final int act_hd = R.drawable.act_hd;
    public static final int act_ho = R.drawable.act_ho;
    public static final int act_ice = R.drawable.act_ice;
    public static final int act_ldhb = R.drawable.act_ldhb;
    public static final int act_load = R.drawable.act_load;
    public static final int act_loader = R.drawable.act_loader;
    public static final int act_ma = R.drawable.act_ma;
    public static final int act_man = R.drawable.act_man;
    public static final int act_nt = R.drawable.act_nt;
    public static final int act_office = R.drawable.act_office;
    public static final int act_op = R.drawable.act_op;
    public static final int act_other = R.drawable.act_other;
    public static final int act_pr = R.drawable.act_pr;
    public static final int act_pu = R.drawable.act_pu;
    public static final int act_reg = R.drawable.act_reg;
    public static final int act_remark = R.drawable.act_remark;
    public static final int act_repair = R.drawable.act_repair;
    public static final int act_rest = R.drawable.act_rest;
    public static final int act_sa = R.drawable.act_sa;
    public static final int act_ser = R.drawable.act_ser;
    public static final int act_sleep = R.drawable.act_sleep;
    public static final int act_st = R.drawable.act_st;

    /**
     * The act_ block continues here after the blank line. The ids are still in alphabetical order
     * by name, which is how the whole list is arranged and makes a new drawable's place easy to
     * find.
     */
    public static final int act_str = R.drawable.act_str;
    public static final int act_tank = R.drawable.act_tank;
    public static final int act_tj = R.drawable.act_tj;
    public static final int act_tox = R.drawable.act_tox;
    public static final int act_tra = R.drawable.act_tra;
    public static final int act_train = R.drawable.act_train;
    public static final int act_tw = R.drawable.act_tw;
    public static final int act_uco = R.drawable.act_uco;
    public static final int act_un = R.drawable.act_un;
    public static final int act_unload = R.drawable.act_unload;
    public static final int act_wait = R.drawable.act_wait;
    public static final int act_we = R.drawable.act_we;
    /**
     * The add45x45 family uses _dis, _down and _up suffixes, while most button families in this
     * class use _disabled, _normal and _pressed. Code that builds state-dependent visuals has to
     * pick the fields from the right convention for each family, because the suffixes cannot be
     * swapped between families.
     */
    public static final int add45x45_dis = R.drawable.add45x45_dis;
    public static final int add45x45_down = R.drawable.add45x45_down;
    public static final int add45x45_up = R.drawable.add45x45_up;
    /**
     * A standalone id with no state variants. It is paired by name with remove_all further down;
     * both are plain copies of their R.drawable entries.
     */
    public static final int add_all = R.drawable.add_all;
    /**
     * Three related logo ids, each a separate R.drawable entry. Choosing the wrong one still
     * compiles, so the field name is the only guard against displaying the wrong image.
     */
    public static final int app_logo = R.drawable.app_logo;
    public static final int app_logo2 = R.drawable.app_logo2;
    public static final int app_logo_notification = R.drawable.app_logo_notification;
    public static final int attachment = R.drawable.attachment;
    public static final int attachment_keep = R.drawable.attachment_keep;
    /**
     * The bar_ ids come in pairs: a base image plus a matching _repeat variant for high, low and
     * medium. bar_normal is the exception, since this class declares no bar_normal_repeat, so code
     * that picks the _repeat variant by level has no id to use for the normal level.
     */
    public static final int bar_high = R.drawable.bar_high;
    public static final int bar_high_repeat = R.drawable.bar_high_repeat;
    public static final int bar_low = R.drawable.bar_low;
    public static final int bar_low_repeat = R.drawable.bar_low_repeat;
    public static final int bar_medium = R.drawable.bar_medium;
    public static final int bar_medium_repeat = R.drawable.bar_medium_repeat;
    public static final int bar_normal = R.drawable.bar_normal;
    /**
     * Background ids. The header and subheader groups each have a base id, a "2" variant and a
     * _repeat variant, all separate entries; bg and bg_lftmenu stand alone.
     */
    public static final int bg = R.drawable.bg;
    public static final int bg_header = R.drawable.bg_header;
    public static final int bg_header2 = R.drawable.bg_header2;
    public static final int bg_header_repeat = R.drawable.bg_header_repeat;
    public static final int bg_lftmenu = R.drawable.bg_lftmenu;
    public static final int bg_subheader = R.drawable.bg_subheader;
    public static final int bg_subheader2 = R.drawable.bg_subheader2;
    public static final int bg_subheader_repeat = R.drawable.bg_subheader_repeat;
    /**
     * The btn_action_ families for activity, back, cancel, change, complete, delete, driving,
     * list, logout, navigation, play, reply, stop, traffic and undefined each expose three ids
     * with the suffixes _disabled, _normal and _pressed. Code that selects an image by button
     * state relies on all three being present for a family; a new action family should provide the
     * same three names so such code keeps working.
     */
    public static final int btn_action_activity_disabled = R.drawable.btn_action_activity_disabled;
    public static final int btn_action_activity_normal = R.drawable.btn_action_activity_normal;
    public static final int btn_action_activity_pressed = R.drawable.btn_action_activity_pressed;
    public static final int btn_action_back_disabled = R.drawable.btn_action_back_disabled;
    public static final int btn_action_back_normal = R.drawable.btn_action_back_normal;
    public static final int btn_action_back_pressed = R.drawable.btn_action_back_pressed;
    /**
     * btn_action_background has no state suffix and sits beside its _disabled, _normal and
     * _pressed variants. The unsuffixed id is a separate R.drawable entry, so passing it where one
     * state's image is expected, or the reverse, shows a different resource.
     */
    public static final int btn_action_background = R.drawable.btn_action_background;
    public static final int btn_action_background_disabled = R.drawable.btn_action_background_disabled;
    public static final int btn_action_background_normal = R.drawable.btn_action_background_normal;
    public static final int btn_action_background_pressed = R.drawable.btn_action_background_pressed;
    public static final int btn_action_cancel_disabled = R.drawable.btn_action_cancel_disabled;
    public static final int btn_action_cancel_normal = R.drawable.btn_action_cancel_normal;
    public static final int btn_action_cancel_pressed = R.drawable.btn_action_cancel_pressed;
    public static final int btn_action_change_disabled = R.drawable.btn_action_change_disabled;
    public static final int btn_action_change_normal = R.drawable.btn_action_change_normal;
    public static final int btn_action_change_pressed = R.drawable.btn_action_change_pressed;
    public static final int btn_action_complete_disabled = R.drawable.btn_action_complete_disabled;
    public static final int btn_action_complete_normal = R.drawable.btn_action_complete_normal;
    public static final int btn_action_complete_pressed = R.drawable.btn_action_complete_pressed;
    public static final int btn_action_delete_disabled = R.drawable.btn_action_delete_disabled;
    public static final int btn_action_delete_normal = R.drawable.btn_action_delete_normal;
    public static final int btn_action_delete_pressed = R.drawable.btn_action_delete_pressed;
    public static final int btn_action_driving_disabled = R.drawable.btn_action_driving_disabled;
    public static final int btn_action_driving_normal = R.drawable.btn_action_driving_normal;
    public static final int btn_action_driving_pressed = R.drawable.btn_action_driving_pressed;
    public static final int btn_action_list_disabled = R.drawable.btn_action_list_disabled;
    public static final int btn_action_list_normal = R.drawable.btn_action_list_normal;
    public static final int btn_action_list_pressed = R.drawable.btn_action_list_pressed;
    public static final int btn_action_logout_disabled = R.drawable.btn_action_logout_disabled;
    public static final int btn_action_logout_normal = R.drawable.btn_action_logout_normal;
    public static final int btn_action_logout_pressed = R.drawable.btn_action_logout_pressed;
    public static final int btn_action_navigation_disabled = R.drawable.btn_action_navigation_disabled;
    public static final int btn_action_navigation_normal = R.drawable.btn_action_navigation_normal;
    public static final int btn_action_navigation_pressed = R.drawable.btn_action_navigation_pressed;
    public static final int btn_action_play_disabled = R.drawable.btn_action_play_disabled;
    public static final int btn_action_play_normal = R.drawable.btn_action_play_normal;
    public static final int btn_action_play_pressed = R.drawable.btn_action_play_pressed;
    public static final int btn_action_reply_disabled = R.drawable.btn_action_reply_disabled;
    public static final int btn_action_reply_normal = R.drawable.btn_action_reply_normal;
    public static final int btn_action_reply_pressed = R.drawable.btn_action_reply_pressed;
    public static final int btn_action_stop_disabled = R.drawable.btn_action_stop_disabled;
    public static final int btn_action_stop_normal = R.drawable.btn_action_stop_normal;
    public static final int btn_action_stop_pressed = R.drawable.btn_action_stop_pressed;
    public static final int btn_action_traffic_disabled = R.drawable.btn_action_traffic_disabled;
    public static final int btn_action_traffic_normal = R.drawable.btn_action_traffic_normal;
    public static final int btn_action_traffic_pressed = R.drawable.btn_action_traffic_pressed;
    public static final int btn_action_undefined_disabled = R.drawable.btn_action_undefined_disabled;
    public static final int btn_action_undefined_normal = R.drawable.btn_action_undefined_normal;
    public static final int btn_action_undefined_pressed = R.drawable.btn_action_undefined_pressed;
    /**
     * The portrait background has the same three states as btn_action_background but no unsuffixed
     * base id in this class.
     */
    public static final int btn_actionportrait_background_disabled = R.drawable.btn_actionportrait_background_disabled;
    public static final int btn_actionportrait_background_normal = R.drawable.btn_actionportrait_background_normal;
    public static final int btn_actionportrait_background_pressed = R.drawable.btn_actionportrait_background_pressed;
    /**
     * btn_activity_background offers a base id plus only _normal and _pressed. This class has no
     * _disabled id for it, so state-driven code cannot assume the full three-state set here.
     */
    public static final int btn_activity_background = R.drawable.btn_activity_background;
    public static final int btn_activity_background_normal = R.drawable.btn_activity_background_normal;
    public static final int btn_activity_background_pressed = R.drawable.btn_activity_background_pressed;
    /**
     * Paired normal/selected ids. This pattern, also used by the loop and question buttons, uses
     * _selected instead of _pressed as the second state, so it does not match the three-state
     * naming of the btn_action_ families.
     */
    public static final int btn_check_normal = R.drawable.btn_check_normal;
    public static final int btn_check_selected = R.drawable.btn_check_selected;
    public static final int btn_globe = R.drawable.btn_globe;
    public static final int btn_info_normal = R.drawable.btn_info_normal;
    /**
     * The btn_lftmenu_ families repeat the _disabled, _normal and _pressed triple for each entry,
     * from account through tirepressure, and most names here have a counterpart under btn_menu_.
     */
    public static final int btn_lftmenu_account_disabled = R.drawable.btn_lftmenu_account_disabled;
    public static final int btn_lftmenu_account_normal = R.drawable.btn_lftmenu_account_normal;
    public static final int btn_lftmenu_account_pressed = R.drawable.btn_lftmenu_account_pressed;
    public static final int btn_lftmenu_activities_disabled = R.drawable.btn_lftmenu_activities_disabled;
    public static final int btn_lftmenu_activities_normal = R.drawable.btn_lftmenu_activities_normal;
    public static final int btn_lftmenu_activities_pressed = R.drawable.btn_lftmenu_activities_pressed;
    public static final int btn_lftmenu_apps_disabled = R.drawable.btn_lftmenu_apps_disabled;
    public static final int btn_lftmenu_apps_normal = R.drawable.btn_lftmenu_apps_normal;
    public static final int btn_lftmenu_apps_pressed = R.drawable.btn_lftmenu_apps_pressed;
    /**
     * The attachments entry of the btn_lftmenu_ group has only _normal and _pressed. Code that
     * iterates this group's families and asks for a _disabled id must handle attachments
     * separately.
     */
    public static final int btn_lftmenu_attachments_normal = R.drawable.btn_lftmenu_attachments_normal;
    public static final int btn_lftmenu_attachments_pressed = R.drawable.btn_lftmenu_attachments_pressed;
    public static final int btn_lftmenu_back_disabled = R.drawable.btn_lftmenu_back_disabled;
    public static final int btn_lftmenu_back_normal = R.drawable.btn_lftmenu_back_normal;
    public static final int btn_lftmenu_back_pressed = R.drawable.btn_lftmenu_back_pressed;
    public static final int btn_lftmenu_background_disabled = R.drawable.btn_lftmenu_background_disabled;
    public static final int btn_lftmenu_background_normal = R.drawable.btn_lftmenu_background_normal;
    public static final int btn_lftmenu_background_pressed = R.drawable.btn_lftmenu_background_pressed;
    public static final int btn_lftmenu_camera_disabled = R.drawable.btn_lftmenu_camera_disabled;
    public static final int btn_lftmenu_camera_normal = R.drawable.btn_lftmenu_camera_normal;
    public static final int btn_lftmenu_camera_pressed = R.drawable.btn_lftmenu_camera_pressed;
    public static final int btn_lftmenu_driving_disabled = R.drawable.btn_lftmenu_driving_disabled;
    public static final int btn_lftmenu_driving_normal = R.drawable.btn_lftmenu_driving_normal;
    public static final int btn_lftmenu_driving_pressed = R.drawable.btn_lftmenu_driving_pressed;
    public static final int btn_lftmenu_drivingcoach_disabled = R.drawable.btn_lftmenu_drivingcoach_disabled;
    public static final int btn_lftmenu_drivingcoach_normal = R.drawable.btn_lftmenu_drivingcoach_normal;
    public static final int btn_lftmenu_drivingcoach_pressed = R.drawable.btn_lftmenu_drivingcoach_pressed;
    public static final int btn_lftmenu_home_disabled = R.drawable.btn_lftmenu_home_disabled;
    public static final int btn_lftmenu_home_normal = R.drawable.btn_lftmenu_home_normal;
    public static final int btn_lftmenu_home_pressed = R.drawable.btn_lftmenu_home_pressed;
    public static final int btn_lftmenu_messages_disabled = R.drawable.btn_lftmenu_messages_disabled;
    public static final int btn_lftmenu_messages_normal = R.drawable.btn_lftmenu_messages_normal;
    public static final int btn_lftmenu_messages_pressed = R.drawable.btn_lftmenu_messages_pressed;
    public static final int btn_lftmenu_navigation_disabled = R.drawable.btn_lftmenu_navigation_disabled;
    public static final int btn_lftmenu_navigation_normal = R.drawable.btn_lftmenu_navigation_normal;
    public static final int btn_lftmenu_navigation_pressed = R.drawable.btn_lftmenu_navigation_pressed;
    public static final int btn_lftmenu_phone_disabled = R.drawable.btn_lftmenu_phone_disabled;
    public static final int btn_lftmenu_phone_normal = R.drawable.btn_lftmenu_phone_normal;
    public static final int btn_lftmenu_phone_pressed = R.drawable.btn_lftmenu_phone_pressed;
    public static final int btn_lftmenu_settings_disabled = R.drawable.btn_lftmenu_settings_disabled;
    public static final int btn_lftmenu_settings_normal = R.drawable.btn_lftmenu_settings_normal;
    public static final int btn_lftmenu_settings_pressed = R.drawable.btn_lftmenu_settings_pressed;
    public static final int btn_lftmenu_tasks_disabled = R.drawable.btn_lftmenu_tasks_disabled;
    public static final int btn_lftmenu_tasks_normal = R.drawable.btn_lftmenu_tasks_normal;
    public static final int btn_lftmenu_tasks_pressed = R.drawable.btn_lftmenu_tasks_pressed;
    public static final int btn_lftmenu_temperature_disabled = R.drawable.btn_lftmenu_temperature_disabled;
    public static final int btn_lftmenu_temperature_normal = R.drawable.btn_lftmenu_temperature_normal;
    public static final int btn_lftmenu_temperature_pressed = R.drawable.btn_lftmenu_temperature_pressed;
    public static final int btn_lftmenu_tirepressure_disabled = R.drawable.btn_lftmenu_tirepressure_disabled;
    public static final int btn_lftmenu_tirepressure_normal = R.drawable.btn_lftmenu_tirepressure_normal;
    public static final int btn_lftmenu_tirepressure_pressed = R.drawable.btn_lftmenu_tirepressure_pressed;
    /**
     * The portrait background of this group also has the full triple, but, like the action
     * portrait background, no unsuffixed base id.
     */
    public static final int btn_lftmenuportrait_background_disabled = R.drawable.btn_lftmenuportrait_background_disabled;
    public static final int btn_lftmenuportrait_background_normal = R.drawable.btn_lftmenuportrait_background_normal;
    public static final int btn_lftmenuportrait_background_pressed = R.drawable.btn_lftmenuportrait_background_pressed;
    /**
     * A single background id with no state variants in this class.
     */
    public static final int btn_list_50_background = R.drawable.btn_list_50_background;
    /**
     * The login background follows the base-plus-three-states layout also used by
     * btn_action_background and btn_menu_background.
     */
    public static final int btn_login_background = R.drawable.btn_login_background;
    public static final int btn_login_background_disabled = R.drawable.btn_login_background_disabled;
    public static final int btn_login_background_normal = R.drawable.btn_login_background_normal;
    public static final int btn_login_background_pressed = R.drawable.btn_login_background_pressed;
    /**
     * Another normal/selected pair, using the same _selected convention as the check button above.
     */
    public static final int btn_loop_normal = R.drawable.btn_loop_normal;
    public static final int btn_loop_selected = R.drawable.btn_loop_selected;
    /**
     * The btn_menu_ families mostly repeat the triple convention, but their names do not mirror
     * btn_lftmenu_ one to one. For example this group has app where btn_lftmenu_ has apps,
     * drivingstyle where the other has driving, and exit with no counterpart. A lookup that maps
     * one group to the other by name must account for these differences.
     */
    public static final int btn_menu_account_disabled = R.drawable.btn_menu_account_disabled;
    public static final int btn_menu_account_normal = R.drawable.btn_menu_account_normal;
    public static final int btn_menu_account_pressed = R.drawable.btn_menu_account_pressed;
    public static final int btn_menu_activities_disabled = R.drawable.btn_menu_activities_disabled;
    public static final int btn_menu_activities_normal = R.drawable.btn_menu_activities_normal;
    public static final int btn_menu_activities_pressed = R.drawable.btn_menu_activities_pressed;
    public static final int btn_menu_app_disabled = R.drawable.btn_menu_app_disabled;
    public static final int btn_menu_app_normal = R.drawable.btn_menu_app_normal;
    public static final int btn_menu_app_pressed = R.drawable.btn_menu_app_pressed;
    /**
     * btn_menu_attachments has only a _normal id in this class, with no _pressed or _disabled id,
     * unlike its btn_lftmenu_ counterpart, which has two.
     */
    public static final int btn_menu_attachments_normal = R.drawable.btn_menu_attachments_normal;
    /**
     * The btn_menu_ background uses the base-plus-three-states layout.
     */
    public static final int btn_menu_background = R.drawable.btn_menu_background;
    public static final int btn_menu_background_disabled = R.drawable.btn_menu_background_disabled;
    public static final int btn_menu_background_normal = R.drawable.btn_menu_background_normal;
    public static final int btn_menu_background_pressed = R.drawable.btn_menu_background_pressed;
    /**
     * btn_menu_camera likewise has only _normal here, so any pressed or disabled look for it needs
     * some other source.
     */
    public static final int btn_menu_camera_normal = R.drawable.btn_menu_camera_normal;
    public static final int btn_menu_drivingstyle_disabled = R.drawable.btn_menu_drivingstyle_disabled;
    public static final int btn_menu_drivingstyle_normal = R.drawable.btn_menu_drivingstyle_normal;
    public static final int btn_menu_drivingstyle_pressed = R.drawable.btn_menu_drivingstyle_pressed;
    public static final int btn_menu_drivingstylecoach_disabled = R.drawable.btn_menu_drivingstylecoach_disabled;
    public static final int btn_menu_drivingstylecoach_normal = R.drawable.btn_menu_drivingstylecoach_normal;
    public static final int btn_menu_drivingstylecoach_pressed = R.drawable.btn_menu_drivingstylecoach_pressed;
    public static final int btn_menu_exit_disabled = R.drawable.btn_menu_exit_disabled;
    public static final int btn_menu_exit_normal = R.drawable.btn_menu_exit_normal;
    public static final int btn_menu_exit_pressed = R.drawable.btn_menu_exit_pressed;
    public static final int btn_menu_messages_disabled = R.drawable.btn_menu_messages_disabled;
    public static final int btn_menu_messages_normal = R.drawable.btn_menu_messages_normal;
    public static final int btn_menu_messages_pressed = R.drawable.btn_menu_messages_pressed;
    public static final int btn_menu_navigation_disabled = R.drawable.btn_menu_navigation_disabled;
    public static final int btn_menu_navigation_normal = R.drawable.btn_menu_navigation_normal;
    public static final int btn_menu_navigation_pressed = R.drawable.btn_menu_navigation_pressed;
    public static final int btn_menu_phone_disabled = R.drawable.btn_menu_phone_disabled;
    public static final int btn_menu_phone_normal = R.drawable.btn_menu_phone_normal;
    public static final int btn_menu_phone_pressed = R.drawable.btn_menu_phone_pressed;
    public static final int btn_menu_settings_disabled = R.drawable.btn_menu_settings_disabled;
    public static final int btn_menu_settings_normal = R.drawable.btn_menu_settings_normal;
    public static final int btn_menu_settings_pressed = R.drawable.btn_menu_settings_pressed;
    public static final int btn_menu_tasks_disabled = R.drawable.btn_menu_tasks_disabled;
    public static final int btn_menu_tasks_normal = R.drawable.btn_menu_tasks_normal;
    public static final int btn_menu_tasks_pressed = R.drawable.btn_menu_tasks_pressed;
    public static final int btn_menu_temperature_disabled = R.drawable.btn_menu_temperature_disabled;
    public static final int btn_menu_temperature_normal = R.drawable.btn_menu_temperature_normal;
    public static final int btn_menu_temperature_pressed = R.drawable.btn_menu_temperature_pressed;
    public static final int btn_menu_tirepressure_disabled = R.drawable.btn_menu_tirepressure_disabled;
    public static final int btn_menu_tirepressure_normal = R.drawable.btn_menu_tirepressure_normal;
    public static final int btn_menu_tirepressure_pressed = R.drawable.btn_menu_tirepressure_pressed;
    /**
     * btn_min_selected has no _normal partner in this class, unlike the check, loop and question
     * pairs; btn_plus_selected below is in the same position.
     */
    public static final int btn_min_selected = R.drawable.btn_min_selected;
    /**
     * The quick-trash button has only _normal and _pressed.
     */
    public static final int btn_msg_quicktrash_normal = R.drawable.btn_msg_quicktrash_normal;
    public static final int btn_msg_quicktrash_pressed = R.drawable.btn_msg_quicktrash_pressed;
    /**
     * The btn_msgmenu_ families for cleanbox, compose, free, inbox, outbox, predefined and
     * settings all provide the full _disabled, _normal and _pressed triple.
     */
    public static final int btn_msgmenu_cleanbox_disabled = R.drawable.btn_msgmenu_cleanbox_disabled;
    public static final int btn_msgmenu_cleanbox_normal = R.drawable.btn_msgmenu_cleanbox_normal;
    public static final int btn_msgmenu_cleanbox_pressed = R.drawable.btn_msgmenu_cleanbox_pressed;
    public static final int btn_msgmenu_compose_disabled = R.drawable.btn_msgmenu_compose_disabled;
    public static final int btn_msgmenu_compose_normal = R.drawable.btn_msgmenu_compose_normal;
    public static final int btn_msgmenu_compose_pressed = R.drawable.btn_msgmenu_compose_pressed;
    public static final int btn_msgmenu_free_disabled = R.drawable.btn_msgmenu_free_disabled;
    public static final int btn_msgmenu_free_normal = R.drawable.btn_msgmenu_free_normal;
    public static final int btn_msgmenu_free_pressed = R.drawable.btn_msgmenu_free_pressed;
    public static final int btn_msgmenu_inbox_disabled = R.drawable.btn_msgmenu_inbox_disabled;
    public static final int btn_msgmenu_inbox_normal = R.drawable.btn_msgmenu_inbox_normal;
    public static final int btn_msgmenu_inbox_pressed = R.drawable.btn_msgmenu_inbox_pressed;
    public static final int btn_msgmenu_outbox_disabled = R.drawable.btn_msgmenu_outbox_disabled;
    public static final int btn_msgmenu_outbox_normal = R.drawable.btn_msgmenu_outbox_normal;
    public static final int btn_msgmenu_outbox_pressed = R.drawable.btn_msgmenu_outbox_pressed;
    public static final int btn_msgmenu_predefined_disabled = R.drawable.btn_msgmenu_predefined_disabled;
    public static final int btn_msgmenu_predefined_normal = R.drawable.btn_msgmenu_predefined_normal;
    public static final int btn_msgmenu_predefined_pressed = R.drawable.btn_msgmenu_predefined_pressed;
    public static final int btn_msgmenu_settings_disabled = R.drawable.btn_msgmenu_settings_disabled;
    public static final int btn_msgmenu_settings_normal = R.drawable.btn_msgmenu_settings_normal;
    public static final int btn_msgmenu_settings_pressed = R.drawable.btn_msgmenu_settings_pressed;
    public static final int btn_plus_selected = R.drawable.btn_plus_selected;
    /**
     * The btn_pu_ buttons for destination and navigate have only _normal and _pressed, with no
     * _disabled variant.
     */
    public static final int btn_pu_destination_normal = R.drawable.btn_pu_destination_normal;
    public static final int btn_pu_destination_pressed = R.drawable.btn_pu_destination_pressed;
    public static final int btn_pu_navigate_normal = R.drawable.btn_pu_navigate_normal;
    public static final int btn_pu_navigate_pressed = R.drawable.btn_pu_navigate_pressed;
    /**
     * The question button uses the normal/selected pairing.
     */
    public static final int btn_question_normal = R.drawable.btn_question_normal;
    public static final int btn_question_selected = R.drawable.btn_question_selected;
    /**
     * A single background id with no state variants.
     */
    public static final int btn_service_navigator_background = R.drawable.btn_service_navigator_background;
    /**
     * The tab button has _normal and _pressed only. tab_active further down is a separate id, not
     * a third state of this pair.
     */
    public static final int btn_tab_normal = R.drawable.btn_tab_normal;
    public static final int btn_tab_pressed = R.drawable.btn_tab_pressed;
    /**
     * cancel is a standalone id. The cancel50x50 family below is separate and uses the _dis, _down
     * and _up convention.
     */
    public static final int cancel = R.drawable.cancel;
    /**
     * Same three-suffix convention as add45x45, but at a different size in the name. The two
     * families are not interchangeable ids.
     */
    public static final int cancel50x50_dis = R.drawable.cancel50x50_dis;
    public static final int cancel50x50_down = R.drawable.cancel50x50_down;
    public static final int cancel50x50_up = R.drawable.cancel50x50_up;
    /**
     * connected and disconnected form a two-value pair. Code that shows either one from a boolean
     * depends on both fields existing.
     */
    public static final int connected = R.drawable.connected;
    public static final int cont_office = R.drawable.cont_office;
    public static final int cont_person = R.drawable.cont_person;
    /**
     * The id of a drawable resource named for a horizontal progress bar. Like every field here, it
     * is only the integer handle, and loading the resource is up to whoever uses it.
     */
    public static final int custom_progress_bar_horizontal = R.drawable.custom_progress_bar_horizontal;
    /**
     * The del45x45 family follows the same _dis, _down and _up convention as add45x45.
     */
    public static final int del45x45_dis = R.drawable.del45x45_dis;
    public static final int del45x45_down = R.drawable.del45x45_down;
    public static final int del45x45_up = R.drawable.del45x45_up;
    public static final int delete = R.drawable.delete;
    public static final int disconnected = R.drawable.disconnected;
    public static final int document = R.drawable.document;
    public static final int document_fill = R.drawable.document_fill;
    /**
     * Four driving_ ids for high, low, medium and none. Code that picks one by level must cover
     * all four names, and these are separate from the bar_ ids above.
     */
    public static final int driving_high = R.drawable.driving_high;
    public static final int driving_low = R.drawable.driving_low;
    public static final int driving_medium = R.drawable.driving_medium;
    public static final int driving_none = R.drawable.driving_none;
    /**
     * The dropdown_ and plain textfield ids come in parallel sets. The dropdown textfield has
     * _default and _selected, while the plain textfield further down also has _disabled, so the
     * two sets do not line up state for state.
     */
    public static final int dropdown_edit_text = R.drawable.dropdown_edit_text;
    public static final int dropdown_textfield_default = R.drawable.dropdown_textfield_default;
    public static final int dropdown_textfield_selected = R.drawable.dropdown_textfield_selected;
    public static final int edit_text = R.drawable.edit_text;
    /**
     * Two freightdoc_ ids, each a plain copy of its R.drawable entry.
     */
    public static final int freightdoc_sign = R.drawable.freightdoc_sign;
    public static final int freightdoc_view = R.drawable.freightdoc_view;
    
    /**
     * Two widget_ ids under a shared prefix. They are separate entries even though the prefix
     * matches.
     */
    public static final int garmin_widget_hr = R.drawable.garmin_widget_hr;
    public static final int garmin_widget_rietveld = R.drawable.garmin_widget_rietveld;
    /**
     * Each guidance voice state has a _night variant. Code that switches theme has four distinct
     * ids to choose from: off, off_night, on and on_night.
     */
    public static final int guidance_voice_off = R.drawable.guidance_voice_off;
    public static final int guidance_voice_off_night = R.drawable.guidance_voice_off_night;
    public static final int guidance_voice_on = R.drawable.guidance_voice_on;
    public static final int guidance_voice_on_night = R.drawable.guidance_voice_on_night;
    /**
     * A standalone divider id. row_divider and text_div below are separate entries.
     */
    public static final int header_divider = R.drawable.header_divider;
    public static final int ibutton = R.drawable.ibutton;
    public static final int ic_launcher = R.drawable.ic_launcher;
    /**
     * The icon_ ids cover duration, logout, message, navigation request, SMS and start-time
     * images. Message and SMS each have read, unread and replied variants, and SMS alone adds
     * sending. Navigation requests have only read and unread.
     */
    public static final int icon_duration = R.drawable.icon_duration;
    public static final int icon_logout_alert = R.drawable.icon_logout_alert;
    public static final int icon_logout_user = R.drawable.icon_logout_user;
    public static final int icon_msg_read = R.drawable.icon_msg_read;
    public static final int icon_msg_replied = R.drawable.icon_msg_replied;
    public static final int icon_msg_unread = R.drawable.icon_msg_unread;
    public static final int icon_nav_request_read = R.drawable.icon_nav_request_read;
    public static final int icon_nav_request_unread = R.drawable.icon_nav_request_unread;
    public static final int icon_sms_read = R.drawable.icon_sms_read;
    public static final int icon_sms_replied = R.drawable.icon_sms_replied;
    public static final int icon_sms_sending = R.drawable.icon_sms_sending;
    public static final int icon_sms_unread = R.drawable.icon_sms_unread;
    public static final int icon_starttime = R.drawable.icon_starttime;
    /**
     * Standalone image ids with no state variants.
     */
    public static final int img_attachment = R.drawable.img_attachment;
    public static final int img_phone = R.drawable.img_phone;
    public static final int important = R.drawable.important;
    public static final int info = R.drawable.info;
    /**
     * The list background uses _normal and _selected, while the listview selector pair uses
     * _focussed and _pressed. These are two separate conventions.
     */
    public static final int list_background_normal = R.drawable.list_background_normal;
    public static final int list_background_selected = R.drawable.list_background_selected;
    public static final int listview_selector_focussed = R.drawable.listview_selector_focussed;
    public static final int listview_selector_pressed = R.drawable.listview_selector_pressed;
    /**
     * Two login ids, each a plain copy of its R.drawable entry.
     */
    public static final int login_door = R.drawable.login_door;
    public static final int login_empty = R.drawable.login_empty;
    /**
     * Three logo ids under a shared prefix, in addition to app_logo and its variants above.
     */
    public static final int logo_cdn = R.drawable.logo_cdn;
    public static final int logo_rietveld = R.drawable.logo_rietveld;
    public static final int logo_rm = R.drawable.logo_rm;
    public static final int navigation_widget_icon = R.drawable.navigation_widget_icon;
    /**
     * The notification ids share a prefix and are separate entries. Code that picks one by feature
     * must name each field explicitly, because nothing here maps a feature to its id.
     */
    public static final int notification = R.drawable.notification;
    public static final int notification_messaging = R.drawable.notification_messaging;
    public static final int notification_taskmanagement = R.drawable.notification_taskmanagement;
    public static final int notification_tpms = R.drawable.notification_tpms;
    public static final int notify_no_gps = R.drawable.notify_no_gps;
    /**
     * Standalone ok, pdf and photo ids with no variants.
     */
    public static final int ok = R.drawable.ok;
    public static final int pdf = R.drawable.pdf;
    public static final int photo_camera = R.drawable.photo_camera;
    public static final int photo_library = R.drawable.photo_library;
    /**
     * The pu_ status ids are spelled pu_succes and pu_succes_green exactly as in R.drawable. Code
     * that refers to them must use these names, since the fields can only compile against the
     * existing R.drawable names.
     */
    public static final int pu_cancel = R.drawable.pu_cancel;
    public static final int pu_clock = R.drawable.pu_clock;
    public static final int pu_failed = R.drawable.pu_failed;
    public static final int pu_play = R.drawable.pu_play;
    public static final int pu_succes = R.drawable.pu_succes;
    public static final int pu_succes_green = R.drawable.pu_succes_green;
    public static final int pu_warning = R.drawable.pu_warning;
    /**
     * Standalone id, paired by name with add_all above.
     */
    public static final int remove_all = R.drawable.remove_all;
    public static final int row_divider = R.drawable.row_divider;
    public static final int scan = R.drawable.scan;
    /**
     * The scrollbar handle and track are two separate ids.
     */
    public static final int scrollbar_handle = R.drawable.scrollbar_handle;
    public static final int scrollbar_track = R.drawable.scrollbar_track;
    public static final int service_actions_background = R.drawable.service_actions_background;
    public static final int settings_background = R.drawable.settings_background;
    public static final int signature = R.drawable.signature;
    public static final int solo = R.drawable.solo;
    public static final int stripe = R.drawable.stripe;
    /**
     * tab_active is separate from the btn_tab_ pair above.
     */
    public static final int tab_active = R.drawable.tab_active;
    public static final int tacho = R.drawable.tacho;
    /**
     * The task_ ids cover a set of task states, including three finish variants with _failed,
     * _succes and _warning. task_unknown gives code that maps a state to an icon an id to use when
     * no other state matches.
     */
    public static final int task_accepted = R.drawable.task_accepted;
    public static final int task_arrived = R.drawable.task_arrived;
    public static final int task_cancelled = R.drawable.task_cancelled;
    public static final int task_finish = R.drawable.task_finish;
    public static final int task_finish_failed = R.drawable.task_finish_failed;
    public static final int task_finish_succes = R.drawable.task_finish_succes;
    public static final int task_finish_warning = R.drawable.task_finish_warning;
    public static final int task_navigate = R.drawable.task_navigate;
    public static final int task_pause = R.drawable.task_pause;
    public static final int task_play = R.drawable.task_play;
    public static final int task_received = R.drawable.task_received;
    public static final int task_rejected = R.drawable.task_rejected;
    public static final int task_unknown = R.drawable.task_unknown;
    /**
     * The plain textfield set has _default, _disabled and _selected, one more state than the
     * dropdown set.
     */
    public static final int text_div = R.drawable.text_div;
    public static final int textfield_default = R.drawable.textfield_default;
    public static final int textfield_disabled = R.drawable.textfield_disabled;
    public static final int textfield_selected = R.drawable.textfield_selected;
    /**
     * The tpms_ prefix groups two ids, axle and tire.
     */
    public static final int tpms_axle = R.drawable.tpms_axle;
    public static final int tpms_tire = R.drawable.tpms_tire;
    /**
     * Two ids under a shared prefix, logo and signoff, each a plain copy of its R.drawable entry.
     */
    public static final int transfollow_logo = R.drawable.transfollow_logo;
    public static final int transfollow_signoff = R.drawable.transfollow_signoff;
    /**
     * The ts_ ids include three led colours, an on/off pair for low battery and an alarm/no-alarm
     * pair. Code that toggles between them picks from these fixed pairs.
     */
    public static final int ts_alarm = R.drawable.ts_alarm;
    public static final int ts_led_blue = R.drawable.ts_led_blue;
    public static final int ts_led_gray = R.drawable.ts_led_gray;
    public static final int ts_led_green = R.drawable.ts_led_green;
    public static final int ts_low_battery_off = R.drawable.ts_low_battery_off;
    public static final int ts_low_battery_on = R.drawable.ts_low_battery_on;
    public static final int ts_lpa = R.drawable.ts_lpa;
    public static final int ts_no_alarm = R.drawable.ts_no_alarm;
    /**
     * The last id in the alphabetical list. New drawables that sort after this name go below it.
     */
    public static final int warning_256 = R.drawable.warning_256;

    /**
     * Paired with the final modifier on the class, this private constructor means the class can be
     * neither instantiated nor subclassed from outside. Its fields are therefore used only through
     * the class name.
     */
    private DrawableResources() {
        // Calling this constructor is not allowed.
    }
}
