/*
 * Declares 63 fixed int identifiers for dimension names, running consecutively from 2130968576 to
 * 2130968638. They sit in a final class with a private constructor, so they are used only through
 * static access. The block begins 65536 above ColorIds' first id, the same spacing seen between
 * AttrIds, BoolIds and ColorIds, so the ranges of these classes do not overlap.
 */
package com.zenvolio.service;

public final class DimenIds {
    /**
     * Ordering is plain ASCII by name, and each value is the base plus the zero-based position.
     * This entry is position 0. Camel-case names starting with "default" sort before default_
     * names, because uppercase letters come before the underscore.
     */
    public static final int alert_dialog_button_bar_height = 2130968576;
    public static final int alert_dialog_title_height = 2130968577;
    public static final int capture_image_height = 2130968578;
    public static final int capture_image_width = 2130968579;
    public static final int currentActivityIconHeight = 2130968580;
    public static final int currentActivityIconWidth = 2130968581;
    public static final int currentActivityItemSpacing = 2130968582;
    public static final int currentActivityPaddingTop = 2130968583;
    public static final int defaultActionButtonSize = 2130968584;
    public static final int defaultBaseButtonSize = 2130968585;
    public static final int defaultListItemHeight = 2130968586;
    public static final int defaultTabButtonHeight = 2130968587;
    public static final int defaultTextEditHeight = 2130968588;
    public static final int defaultTextEditTextSize = 2130968589;
    /**
     * default_circle_indicator_radius is the fifteenth entry, so its value is 2130968576 + 14 =
     * 2130968590.
     */
    public static final int default_circle_indicator_radius = 2130968590;
    public static final int default_circle_indicator_stroke_width = 2130968591;
    public static final int default_line_indicator_gap_width = 2130968592;
    public static final int default_line_indicator_line_width = 2130968593;
    public static final int default_line_indicator_stroke_width = 2130968594;
    public static final int default_title_indicator_clip_padding = 2130968595;
    public static final int default_title_indicator_footer_indicator_height = 2130968596;
    public static final int default_title_indicator_footer_indicator_underline_padding = 2130968597;
    public static final int default_title_indicator_footer_line_height = 2130968598;
    public static final int default_title_indicator_footer_padding = 2130968599;
    public static final int default_title_indicator_text_size = 2130968600;
    public static final int default_title_indicator_title_padding = 2130968601;
    public static final int default_title_indicator_top_padding = 2130968602;
    public static final int diagnostics_button_height = 2130968603;
    /**
     * drivingStyleTotalScoreSize precedes driving_style_margin_bottom for the same reason:
     * uppercase S sorts before the underscore.
     */
    public static final int drivingStyleTotalScoreSize = 2130968604;
    public static final int driving_style_margin_bottom = 2130968605;
    public static final int garmin_widget_min_height = 2130968606;
    public static final int garmin_widget_min_width = 2130968607;
    public static final int garmin_widget_shortcut_height = 2130968608;
    public static final int garmin_widget_shortcut_width = 2130968609;
    public static final int login_button_height = 2130968610;
    public static final int login_textfield_width = 2130968611;
    public static final int question_circle_dimen = 2130968612;
    public static final int question_item_height = 2130968613;
    public static final int question_padding = 2130968614;
    public static final int scrollview_padding = 2130968615;
    public static final int thirdPartyAppHeight = 2130968616;
    public static final int thirdPartyAppWidth = 2130968617;
    public static final int thirdPartyItemHeight = 2130968618;
    public static final int thirdPartyItemSpacing = 2130968619;
    public static final int thirdPartyItemWidth = 2130968620;
    public static final int tpms_axle_margin = 2130968621;
    public static final int tpms_axle_tire_margin = 2130968622;
    public static final int tpms_axle_width = 2130968623;
    public static final int tpms_layout_margin_bottom = 2130968624;
    /**
     * The _land and _port variants are adjacent because they share a prefix and l sorts before p.
     * The tractor names come before the trailor names because c sorts before i.
     */
    public static final int tpms_tractor_axle_length_land = 2130968625;
    public static final int tpms_tractor_axle_length_port = 2130968626;
    public static final int tpms_tractor_margin_left = 2130968627;
    public static final int tpms_tractor_tire_margin_left = 2130968628;
    public static final int tpms_tractor_tires_margin_wide = 2130968629;
    public static final int tpms_trailor_margin_left_land = 2130968630;
    public static final int tpms_trailor_margin_left_port = 2130968631;
    public static final int tpms_trailor_margin_right = 2130968632;
    public static final int tpms_trailor_tire_margin_right = 2130968633;
    public static final int tpms_trailor_tire_margin_right_port = 2130968634;
    public static final int tpms_wheel_length = 2130968635;
    public static final int tpms_wheel_spacing = 2130968636;
    public static final int tpms_wheel_width = 2130968637;
    /**
     * This is the last entry. A new name sorting after widget_margin would take 2130968639, while
     * a name inserted mid-list would require every later id to shift up by one to keep the
     * one-step sequence.
     */
    public static final int widget_margin = 2130968638;

    /**
     * The private constructor means no instance is ever created; the constants are read
     * statically.
     */
    private DimenIds() {}
}
