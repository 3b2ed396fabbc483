package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.BaseViewFinderConfiguration
import io.gallero.sdk.ui_v2.common.FinderCorneredStyle
import io.gallero.sdk.ui_v2.common.FinderStrokedStyle
import io.gallero.sdk.ui_v2.common.ViewFinderConfiguration
import io.gallero.sdk.ui_v2.common.camera.CameraViewFinderOverlay

/**
 * The finder overlay of a scanner screen's [viewFinder] configuration, or null when the finder is
 * hidden: the finder sits [topPadding] below the top of the camera view, keeps [hintHeight] and
 * [bottomPadding] free below it, and shows [bottomContent] (e.g. the user guidance) there.
 */
@Composable
fun rememberViewFinderOverlay(
    viewFinder: BaseViewFinderConfiguration,
    topPadding: Dp,
    hintHeight: Dp,
    bottomPadding: Dp,
    bottomContent: @Composable () -> Unit = {},
): CameraViewFinderOverlay? {
    if (viewFinder is ViewFinderConfiguration && !viewFinder.visible) return null
    val style = viewFinder.style
    val (strokeColor, strokeWidth, cornerRadius) = when (style) {
        is FinderCorneredStyle -> Triple(style.strokeColor, style.strokeWidth, style.cornerRadius)
        is FinderStrokedStyle -> Triple(style.strokeColor, style.strokeWidth, style.cornerRadius)
        else -> Triple(null, 0.0, 0.0)
    }
    val insets = viewFinder.minimumInsets
    return CameraViewFinderOverlay(
        aspectRatio = viewFinder.aspectRatio,
        cornerRadius = cornerRadius.dp,
        fillColor = viewFinder.overlayColor.colorOrPalette(),
        strokeColor = strokeColor?.colorOrPalette(),
        strokeWidth = strokeWidth.dp,
        padding = PaddingValues(
            start = insets.left.dp,
            top = insets.top.dp,
            end = insets.right.dp,
            bottom = insets.bottom.dp,
        ),
        margin = topPadding,
        innerMargin = hintHeight + bottomPadding,
        bottomContent = bottomContent,
    )
}
