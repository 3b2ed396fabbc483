/*
 * Holds fixed int identifiers for a set of attribute names, with one public constant per name,
 * inside a final class that cannot be instantiated. No method computes or checks these values.
 * Callers read the constants directly, so uniqueness across this class and the sibling id classes
 * rests only on the literal numbers. The sibling classes are BoolIds, ColorIds and DimenIds, whose
 * first ids sit 65536 apart.
 */
package com.zenvolio.service;

public final class AttrIds {
    /**
     * Each id is exactly one above the previous, in the order listed, from 2130771968 to
     * 2130772017 for 50 names. An entry after the last would be 2130772018. BoolIds starts
     * 65536 higher, at 2130837504, so this block cannot grow past 65536 entries without colliding.
     */
    public static final int app_logo = 2130771968;
    /**
     * Names are listed in ASCII order, uppercase before lowercase, which is why fadeDelay and
     * fadeLength come before fades. Ids follow that order: each value is 2130771968 plus the
     * name's zero-based position. For example, radius is at position 32, giving 2130772000.
     */
    public static final int badge = 2130771969;
    public static final int centered = 2130771970;
    public static final int clearOnDoubleClick = 2130771971;
    public static final int clipPadding = 2130771972;
    public static final int detail_screen_padding_bottom = 2130771973;
    public static final int detail_screen_padding_left = 2130771974;
    public static final int detail_screen_padding_right = 2130771975;
    public static final int detail_screen_padding_top = 2130771976;
    public static final int drawable_base = 2130771977;
    public static final int drawable_base_left = 2130771978;
    public static final int drawable_base_top = 2130771979;
    public static final int drawable_disabled = 2130771980;
    public static final int drawable_normal = 2130771981;
    public static final int drawable_pressed = 2130771982;
    public static final int fadeDelay = 2130771983;
    public static final int fadeLength = 2130771984;
    public static final int fades = 2130771985;
    public static final int fillColor = 2130771986;
    public static final int footerColor = 2130771987;
    public static final int footerIndicatorHeight = 2130771988;
    public static final int footerIndicatorStyle = 2130771989;
    public static final int footerIndicatorUnderlinePadding = 2130771990;
    public static final int footerLineHeight = 2130771991;
    public static final int footerPadding = 2130771992;
    public static final int gapWidth = 2130771993;
    public static final int linePosition = 2130771994;
    public static final int lineWidth = 2130771995;
    public static final int pageColor = 2130771996;
    public static final int penColor = 2130771997;
    public static final int penMaxWidth = 2130771998;
    public static final int penMinWidth = 2130771999;
    public static final int radius = 2130772000;
    public static final int resellerlogo = 2130772001;
    public static final int resellerslogan = 2130772002;
    public static final int selectedBold = 2130772003;
    public static final int selectedColor = 2130772004;
    public static final int snap = 2130772005;
    public static final int strokeColor = 2130772006;
    public static final int strokeWidth = 2130772007;
    public static final int titlePadding = 2130772008;
    public static final int topPadding = 2130772009;
    public static final int unselectedColor = 2130772010;
    public static final int velocityFilterWeight = 2130772011;
    /**
     * The six vpi...Style entries follow the same ordering rule, sorted by the word after vpi:
     * Circle, Icon, Line, Tab, Title, Underline.
     */
    public static final int vpiCirclePageIndicatorStyle = 2130772012;
    public static final int vpiIconPageIndicatorStyle = 2130772013;
    public static final int vpiLinePageIndicatorStyle = 2130772014;
    public static final int vpiTabPageIndicatorStyle = 2130772015;
    public static final int vpiTitlePageIndicatorStyle = 2130772016;
    public static final int vpiUnderlinePageIndicatorStyle = 2130772017;

    /**
     * The private constructor and the final modifier together mean no instance or subclass can
     * exist, so the class is only ever used through its static constants.
     */
    private AttrIds() {}
}
