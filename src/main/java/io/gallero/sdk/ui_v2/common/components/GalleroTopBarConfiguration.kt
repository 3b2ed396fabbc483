package io.gallero.sdk.ui_v2.common.components

/**
 * How a screen treats the system bars, read through LocalGalleroTopBarConfiguration: whether it
 * keeps clear of the status bar (a StatusBarSpacer, and top padding in getSaveAreaPadding) and of
 * the navigation bar (bottom padding).
 */
class GalleroTopBarConfiguration(
    val statusBarSpacerEnabled: Boolean = true,
    private val navigationBarPaddingEnabled: Boolean = true,
) {
    fun applyTopPadding(): Boolean = statusBarSpacerEnabled

    fun applyBottomPadding(): Boolean = navigationBarPaddingEnabled
}
