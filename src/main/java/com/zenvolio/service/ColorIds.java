/*
 * Defines fixed int identifiers for the color-named entries listed below, as public constants in a
 * final class with a private constructor. Only the numbers that name each entry live here, and
 * nothing in the class reads or changes them.
 */
package com.zenvolio.service;

public final class ColorIds {
    /**
     * Ids run consecutively from 2130903040 to 2130903078, 39 names, starting 65536 above
     * BoolIds. Each value is distinct, so a name can be recognised by comparing ints. Keep the
     * step of one when adding entries: the next would be 2130903079.
     */
    public static final int default_circle_indicator_fill_color = 2130903040;
    public static final int default_circle_indicator_page_color = 2130903041;
    public static final int default_circle_indicator_stroke_color = 2130903042;
    public static final int default_line_indicator_selected_color = 2130903043;
    public static final int default_line_indicator_unselected_color = 2130903044;
    public static final int default_title_indicator_footer_color = 2130903045;
    public static final int default_title_indicator_selected_color = 2130903046;
    public static final int default_title_indicator_text_color = 2130903047;
    public static final int default_underline_indicator_selected_color = 2130903048;
    /**
     * Names are in ASCII order, and each value is the base plus the zero-based position. gray is
     * the tenth entry, so 2130903040 + 9 = 2130903049.
     */
    public static final int gray = 2130903049;
    public static final int green = 2130903050;
    public static final int greentransp = 2130903051;
    public static final int labelText = 2130903052;
    public static final int orange = 2130903053;
    public static final int pink = 2130903054;
    public static final int red = 2130903055;
    public static final int redtransp = 2130903056;
    public static final int serviceNavigatorBackground = 2130903057;
    public static final int text_color = 2130903058;
    /**
     * The tpms_ entries come before transparent because p sorts before r. Inserting a name
     * mid-list keeps the one-step rule only if every later id moves up by one.
     */
    public static final int tpms_gray = 2130903059;
    public static final int tpms_green = 2130903060;
    public static final int tpms_orange = 2130903061;
    public static final int tpms_red = 2130903062;
    public static final int tpms_yellow = 2130903063;
    public static final int transparent = 2130903064;
    public static final int unlock_background = 2130903065;
    public static final int unlock_text = 2130903066;
    /**
     * Each vpi__ name is paired with its light counterpart, dark first, matching ASCII order (d
     * before l).
     */
    public static final int vpi__background_holo_dark = 2130903067;
    public static final int vpi__background_holo_light = 2130903068;
    public static final int vpi__bright_foreground_disabled_holo_dark = 2130903069;
    public static final int vpi__bright_foreground_disabled_holo_light = 2130903070;
    public static final int vpi__bright_foreground_holo_dark = 2130903071;
    public static final int vpi__bright_foreground_holo_light = 2130903072;
    public static final int vpi__bright_foreground_inverse_holo_dark = 2130903073;
    public static final int vpi__bright_foreground_inverse_holo_light = 2130903074;
    public static final int white = 2130903075;
    public static final int whitetransp = 2130903076;
    public static final int widget_shortcut_background_day = 2130903077;
    public static final int widget_shortcut_background_night = 2130903078;

    /**
     * The private constructor means no instance can exist; the constants are the whole interface.
     */
    private ColorIds() {}
}
