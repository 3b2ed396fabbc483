/*
 * Pairs int arrays with index constants: each array groups values under one name, and each
 * Name_attr int below it is a position in that array, so an entry is reached as
 * StyleableIds.Name[StyleableIds.Name_attr]. Every array here is in ascending numeric order, and
 * its index constants cover 0 to length minus one with no gaps or repeats. The index constants are
 * listed by name, not by position, so the two orders can differ.
 */
package com.zenvolio.service;

public final class StyleableIds
{

	/**
	 * Private so the class cannot be instantiated; its members are all static.
	 */
	private StyleableIds()
	{
	}

	/**
	 * Nine entries, indexed 0 to 8 by the constants below; e.g. CirclePageIndicator_radius is 5,
	 * which selects 0x7f010020.
	 */
	public static final int[] CirclePageIndicator =
	{ 0x010100c4, 0x010100d4, 0x7f010002, 0x7f010012, 0x7f01001c, 0x7f010020, 0x7f010025, 0x7f010026, 0x7f010027 };
	/**
	 * Listed before android_orientation by name yet points one place after it, because 0x010100c4
	 * comes first in the array; reordering the array would need every index here renumbered.
	 */
	public static final int CirclePageIndicator_android_background = 1;
	public static final int CirclePageIndicator_android_orientation = 0;
	public static final int CirclePageIndicator_centered = 2;
	public static final int CirclePageIndicator_fillColor = 3;
	public static final int CirclePageIndicator_pageColor = 4;
	public static final int CirclePageIndicator_radius = 5;
	public static final int CirclePageIndicator_snap = 6;
	public static final int CirclePageIndicator_strokeColor = 7;
	public static final int CirclePageIndicator_strokeWidth = 8;
	/**
	 * Separate from StyleIds.DetailScreen, which is a plain int; here the name is a four-entry
	 * array indexed 0 to 3.
	 */
	public static final int[] DetailScreen =
	{ 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008 };
	public static final int DetailScreen_detail_screen_padding_bottom = 0;
	public static final int DetailScreen_detail_screen_padding_left = 1;
	public static final int DetailScreen_detail_screen_padding_right = 2;
	public static final int DetailScreen_detail_screen_padding_top = 3;
	public static final int[] ImageStateButton =
	{ 0x7f010001, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e };
	public static final int ImageStateButton_badge = 0;
	public static final int ImageStateButton_drawable_base = 1;
	public static final int ImageStateButton_drawable_base_left = 2;
	public static final int ImageStateButton_drawable_base_top = 3;
	public static final int ImageStateButton_drawable_disabled = 4;
	public static final int ImageStateButton_drawable_normal = 5;
	public static final int ImageStateButton_drawable_pressed = 6;
	public static final int[] LinePageIndicator =
	{ 0x010100d4, 0x7f010002, 0x7f010019, 0x7f01001b, 0x7f010024, 0x7f010027, 0x7f01002a };
	/**
	 * The value 0x010100d4 appears in four arrays at different positions, 1 in
	 * CirclePageIndicator, 0 here and in UnderlinePageIndicator, 2 in TitlePageIndicator, so each
	 * array needs its own index constant for it.
	 */
	public static final int LinePageIndicator_android_background = 0;
	public static final int LinePageIndicator_centered = 1;
	public static final int LinePageIndicator_gapWidth = 2;
	public static final int LinePageIndicator_lineWidth = 3;
	public static final int LinePageIndicator_selectedColor = 4;
	public static final int LinePageIndicator_strokeWidth = 5;
	public static final int LinePageIndicator_unselectedColor = 6;
	public static final int[] SignaturePad =
	{ 0x7f010003, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f01002b };
	public static final int SignaturePad_clearOnDoubleClick = 0;
	public static final int SignaturePad_penColor = 1;
	public static final int SignaturePad_penMaxWidth = 2;
	public static final int SignaturePad_penMinWidth = 3;
	public static final int SignaturePad_velocityFilterWeight = 4;
	/**
	 * Fifteen entries spread over two lines of the initialiser; TitlePageIndicator_selectedColor =
	 * 12 selects 0x7f010024, the same value that LinePageIndicator_selectedColor = 4 selects from
	 * its own array.
	 */
	public static final int[] TitlePageIndicator =
	{ 0x01010095, 0x01010098, 0x010100d4, 0x7f010004, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
			0x7f010018, 0x7f01001a, 0x7f010023, 0x7f010024, 0x7f010028, 0x7f010029 };
	public static final int TitlePageIndicator_android_background = 2;
	public static final int TitlePageIndicator_android_textColor = 1;
	public static final int TitlePageIndicator_android_textSize = 0;
	public static final int TitlePageIndicator_clipPadding = 3;
	public static final int TitlePageIndicator_footerColor = 4;
	public static final int TitlePageIndicator_footerIndicatorHeight = 5;
	public static final int TitlePageIndicator_footerIndicatorStyle = 6;
	public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 7;
	public static final int TitlePageIndicator_footerLineHeight = 8;
	public static final int TitlePageIndicator_footerPadding = 9;
	public static final int TitlePageIndicator_linePosition = 10;
	public static final int TitlePageIndicator_selectedBold = 11;
	public static final int TitlePageIndicator_selectedColor = 12;
	public static final int TitlePageIndicator_titlePadding = 13;
	public static final int TitlePageIndicator_topPadding = 14;
	public static final int[] UnderlinePageIndicator =
	{ 0x010100d4, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010024 };
	public static final int UnderlinePageIndicator_android_background = 0;
	public static final int UnderlinePageIndicator_fadeDelay = 1;
	public static final int UnderlinePageIndicator_fadeLength = 2;
	public static final int UnderlinePageIndicator_fades = 3;
	public static final int UnderlinePageIndicator_selectedColor = 4;
	/**
	 * Six consecutive values, 0x7f01002c to 0x7f010031, so index i here selects 0x7f01002c + i;
	 * e.g. index 3 gives 0x7f01002f.
	 */
	public static final int[] ViewPagerIndicator =
	{ 0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031 };
	public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
	public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
	public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
	public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 3;
	public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 4;
	public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
}
