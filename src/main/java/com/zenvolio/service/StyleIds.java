/*
 * Holds 89 int constants, one per style name, in a final class with a private constructor, so it
 * serves only as a namespace read as StyleIds.name. Values run without a gap from 2131492864 to
 * 2131492952, each exactly one above the constant listed before it. The whole run lies above the
 * values in LayoutIds, MenuIds and RawResources and below those in XmlResources, so none of these
 * ints repeats one from those classes.
 */
package com.zenvolio.service;

public final class StyleIds
{

	/**
	 * Empty private constructor: every member is static, so no instance is ever needed and outside
	 * code cannot make one.
	 */
	private StyleIds()
	{
	}

	/**
	 * Base of the run; a constant's value is this number plus its position, e.g. DialogTitle,
	 * three lines down, is 2131492864 + 3 = 2131492867.
	 */
	public static final int AndroidFWTheme = 2131492864;
	public static final int CDNTheme = 2131492865;
	/**
	 * StyleableIds also declares a DetailScreen, but there it is an int[]; the two names differ
	 * only by their class, so a reference must name the class to get the int here rather than the
	 * array there.
	 */
	public static final int DetailScreen = 2131492866;
	public static final int DialogTitle = 2131492867;
	public static final int Efficio_AutoCompleteTextView = 2131492868;
	public static final int Efficio_ProgressBar_Horizontal = 2131492869;
	public static final int EfficioActivityButton = 2131492870;
	public static final int EfficioAnswerText = 2131492871;
	public static final int EfficioButton = 2131492872;
	public static final int EfficioCurrentActivityLabel = 2131492873;
	public static final int EfficioCurrentActivityText = 2131492874;
	public static final int EfficioCurrentActivityValue = 2131492875;
	public static final int EfficioDiagnosticsItem = 2131492876;
	public static final int EfficioDiagnosticsItemHeader = 2131492877;
	public static final int EfficioDiagnosticsItemLabel = 2131492878;
	public static final int EfficioDiagnosticsItemValue = 2131492879;
	public static final int EfficioDiagnosticsSection = 2131492880;
	public static final int EfficioDrivingBehaviorCount = 2131492881;
	public static final int EfficioDrivingBehaviorLabel = 2131492882;
	public static final int EfficioDrivingStyleButtonBar = 2131492883;
	public static final int EfficioDrivingStyleCoachLabel = 2131492884;
	public static final int EfficioDrivingStyleCoachValue = 2131492885;
	public static final int EfficioDrivingStyleItem = 2131492886;
	public static final int EfficioDrivingStyleItemDebug = 2131492887;
	public static final int EfficioDrivingStyleItemGauge = 2131492888;
	public static final int EfficioDrivingStyleItemLabel = 2131492889;
	public static final int EfficioDrivingStyleItemScore = 2131492890;
	public static final int EfficioDrivingStyleTabButton = 2131492891;
	public static final int EfficioDrivingStyleTotal = 2131492892;
	/**
	 * Constants are int literals, so they are compile-time constants copied into reading classes
	 * when those are compiled; changing one here needs those classes compiled again before they
	 * see it.
	 */
	public static final int EfficioEditText = 2131492893;
	public static final int EfficioList = 2131492894;
	public static final int EfficioListItem = 2131492895;
	public static final int EfficioListText = 2131492896;
	public static final int EfficioLoginButton = 2131492897;
	public static final int EfficioLogoutAlertText = 2131492898;
	public static final int EfficioLogoutText = 2131492899;
	public static final int EfficioMessageContact = 2131492900;
	public static final int EfficioMessageDetail = 2131492901;
	public static final int EfficioMessagePaddedListItem = 2131492902;
	public static final int EfficioMessagePreview = 2131492903;
	public static final int EfficioMessageText = 2131492904;
	public static final int EfficioMessageTime = 2131492905;
	public static final int EfficioMessagingButton = 2131492906;
	public static final int EfficioQuestionList = 2131492907;
	public static final int EfficioQuestionText = 2131492908;
	public static final int EfficioRemoteDisconnectedUnlockKey = 2131492909;
	public static final int EfficioServiceActionButton = 2131492910;
	public static final int EfficioServiceHeader = 2131492911;
	public static final int EfficioServiceNavigator = 2131492912;
	public static final int EfficioServiceNavigatorButton = 2131492913;
	public static final int EfficioServiceSubHeader = 2131492914;
	public static final int EfficioSwitcherButton = 2131492915;
	public static final int EfficioTemperatureItem = 2131492916;
	public static final int EfficioTemperatureItemHeader = 2131492917;
	public static final int EfficioTemperatureItemLabel = 2131492918;
	public static final int EfficioTemperatureItemValue = 2131492919;
	public static final int EfficioTpmsTire = 2131492920;
	public static final int EfficioTyreSafetyButton = 2131492921;
	public static final int EfficioVersionInfo = 2131492922;
	public static final int EfficioWidgetLabel = 2131492923;
	public static final int EfficioWidgetServiceContainer = 2131492924;
	public static final int EfficioWidgetValue = 2131492925;
	/**
	 * GenericLabel, at position 62, checks the offset rule: 2131492864 + 62 = 2131492926.
	 */
	public static final int GenericLabel = 2131492926;
	public static final int GenericText = 2131492927;
	public static final int GenericTitle = 2131492928;
	public static final int GenericTitleUnderline = 2131492929;
	public static final int GenericValue = 2131492930;
	public static final int OverviewList = 2131492931;
	public static final int RMTheme = 2131492932;
	public static final int RietveldTheme = 2131492933;
	public static final int TaskManagerActionButton = 2131492934;
	public static final int TaskManagerButtonBar = 2131492935;
	public static final int TaskManagerDetail = 2131492936;
	public static final int TaskManagerDetailLabel = 2131492937;
	public static final int TaskManagerDetailValue = 2131492938;
	/**
	 * TextAppearance and the TextAppearance_ names below it each have their own value; a shared
	 * prefix does not link the ints, so nothing here ties 2131492939 to 2131492940.
	 */
	public static final int TextAppearance = 2131492939;
	public static final int TextAppearance_DSItem = 2131492940;
	public static final int TextAppearance_DSLabel = 2131492941;
	public static final int TextAppearance_DiagnosticsItem = 2131492942;
	public static final int TextAppearance_Huge = 2131492943;
	public static final int TextAppearance_TMPHeader = 2131492944;
	public static final int TextAppearance_TMPItem = 2131492945;
	public static final int TextAppearance_TMPItem_small = 2131492946;
	public static final int TextAppearance_XLarge = 2131492947;
	public static final int TextAppearance_XXLarge = 2131492948;
	/**
	 * Theme_Dialog and Theme_PageIndicatorDefaults, like the theme names listed earlier, are plain
	 * ints here; which one applies is decided by the code that reads them, not by this class.
	 */
	public static final int Theme_Dialog = 2131492949;
	public static final int Theme_PageIndicatorDefaults = 2131492950;
	public static final int Widget = 2131492951;
	/**
	 * Last value, 2131492952 = 2131492864 + 88, giving 89 constants; adding one means choosing an
	 * int not used here or in the other id classes.
	 */
	public static final int Widget_IconPageIndicator = 2131492952;
}
