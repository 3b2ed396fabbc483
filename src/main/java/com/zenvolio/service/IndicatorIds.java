/*
 * Holds five int constants whose values run from 2131165184 to 2131165188, one apart, in the
 * alphabetical order of their names.
 */
package com.zenvolio.service;

public final class IndicatorIds {
	public static final int default_circle_indicator_orientation = 2131165184;
	public static final int default_title_indicator_footer_indicator_style = 2131165185;
	public static final int default_title_indicator_line_position = 2131165186;
	public static final int default_underline_indicator_fade_delay = 2131165187;
	public static final int default_underline_indicator_fade_length = 2131165188;
	
	/**
	 * Private constructor, so no instance can be made.
	 */
	private IndicatorIds() { }
}
