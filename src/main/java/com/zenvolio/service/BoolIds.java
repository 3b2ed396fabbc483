/*
 * Five consecutive int identifiers, 2130837504 through 2130837508, starting 65536 above AttrIds'
 * first id. The private constructor blocks instantiation.
 */
package com.zenvolio.service;

public final class BoolIds {
    public static final int default_circle_indicator_centered = 2130837504;
    public static final int default_circle_indicator_snap = 2130837505;
    public static final int default_line_indicator_centered = 2130837506;
    public static final int default_title_indicator_selected_bold = 2130837507;
    public static final int default_underline_indicator_fades = 2130837508;

    private BoolIds() {}
}
