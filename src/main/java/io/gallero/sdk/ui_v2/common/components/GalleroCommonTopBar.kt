/*
 * Draws the SDK's Compose top app bar. GalleroCommonTopBar reads a TopBarConfiguration and wraps
 * the bar in GalleroSystemBar, while GalleroDynamicTopBar takes the same parts as separate
 * parameters. Both set LocalContentAlpha to 1 and hand off to TopBarContent, or draw a zero-height
 * Box when the mode is HIDDEN. TopBarContent lays out one row: an optional cancel control (icon or
 * text button), a weighted title area and a trailing actions area. The previews build a fresh
 * configuration from a shared getter and change single fields on it with apply.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.TopBarConfiguration
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * Minimum width of the cancel control's slot, 64.dp.
 */
private val topBarHeight: Dp = 64.dp
/**
 * Upper width limit for the text-style cancel button, 95.dp.
 */
val topBarHeightExtended: Dp = 95.dp
/**
 * Any read of this local with no provider above it gets a new default GalleroTopBarConfiguration.
 */
val LocalGalleroTopBarConfiguration = compositionLocalOf {
    GalleroTopBarConfiguration()
}

@Composable
fun GalleroCommonTopBar(
    modifier: Modifier = Modifier,
    config: TopBarConfiguration,
    goBack: () -> Unit,
    navBackIcon: ImageVector = Icons.AutoMirrored.Filled.ArrowBack,
    navButtonEnabled: Boolean = true,
    actions: @Composable RowScope.() -> Unit = { },
) {
    // Content alpha is reset to 1, so the bar draws at full opacity whatever alpha an ancestor
    // provided.
    CompositionLocalProvider(LocalContentAlpha provides 1f) {
        // statusBarMode maps to two flags: HIDDEN gives an invisible status bar, DARK gives a
        // visible bar with dark icons, and any other mode gives a visible bar with light icons.
        // The system bar color is always transparent here.
        GalleroSystemBar(systemBarColor = Color.Transparent, isStatusBarVisible = config.statusBarMode != StatusBarMode.HIDDEN, statusBarDarkIcons = config.statusBarMode == StatusBarMode.DARK) {
            if (config.mode != TopBarMode.HIDDEN) {
                TopBarContent(
                    modifier = modifier,
                    topBarMode = config.mode,
                    cancelButtonEnabled = navButtonEnabled,
                    cancelButton = config.cancelButton,
                    title = config.title,
                    backgroundColor = config.backgroundColor,
                    goBack = goBack,
                    navBackIcon = navBackIcon,
                    actions = actions
                )
            } else {
                // The status bar handling above still runs, but the bar takes no vertical space.
                Box(modifier = Modifier.height(0.dp))
            }
        }
    }
}

/**
 * This takes the bar's parts directly instead of a TopBarConfiguration and does not wrap
 * GalleroSystemBar, so status and navigation bar styling is left to the caller.
 */
@Composable
fun GalleroDynamicTopBar(
    modifier: Modifier = Modifier,
    title: StyledText = StyledText(false, "Scan Item", GalleroColor("?sbColorOnPrimary", false)),
    mode: TopBarMode = TopBarMode.SOLID,
    backgroundColor: GalleroColor = GalleroColor("?sbColorPrimary", false),
    cancelButtonEnabled: Boolean = true,
    cancelButton: ButtonConfiguration? = ButtonConfiguration(
        text = "Cancel",
        background = BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0
        ),
        foreground = ForegroundStyle(
            iconVisible = true,
            color = GalleroColor("?sbColorOnPrimary", false)
        )
    ),
    goBack: () -> Unit,
    navBackIcon: ImageVector = Icons.AutoMirrored.Filled.ArrowBack,
    actions: @Composable RowScope.() -> Unit = { }
) {
    CompositionLocalProvider(LocalContentAlpha provides 1f) {
        // HIDDEN is filtered here as well, so TopBarContent only receives SOLID or GRADIENT from
        // either wrapper.
        if (mode != TopBarMode.HIDDEN) {
            TopBarContent(
                modifier = modifier,
                topBarMode = mode,
                cancelButtonEnabled = cancelButtonEnabled,
                cancelButton = cancelButton,
                title = title,
                backgroundColor = backgroundColor,
                goBack = goBack,
                navBackIcon = navBackIcon,
                actions = actions
            )
        } else {
            Box(modifier = Modifier.height(0.dp))
        }
    }
}

@Composable
fun TopBarContent(
    modifier: Modifier,
    topBarMode: TopBarMode,
    cancelButtonEnabled: Boolean = true,
    cancelButton: ButtonConfiguration?,
    title: StyledText,
    backgroundColor: GalleroColor,
    goBack: () -> Unit,
    navBackIcon: ImageVector,
    actions: @Composable RowScope.() -> Unit
) {

    // This is a var because the GRADIENT branch replaces it after building the brush.
    var barColor = backgroundColor.colorOrPalette()
    // Example: a red background in GRADIENT mode becomes a horizontal brush from red on the left
    // to transparent on the right. SOLID and HIDDEN add no modifier and let TopAppBar fill with
    // barColor.
    val background = when (topBarMode) {
        TopBarMode.SOLID -> Modifier
        TopBarMode.GRADIENT -> {
            val gradient = Modifier.background(
                Brush.horizontalGradient(
                    listOf(
                        barColor,
                        Color.Transparent
                    )
                )
            )
            // The gradient is drawn by the modifier, so the bar itself stays transparent
            barColor = Color.Transparent
            gradient
        }
        TopBarMode.HIDDEN -> Modifier
    }

    // The gradient modifier comes before heightIn, so it covers the whole bar of at least 56.dp.
    // Elevation 0 removes the shadow, and the content padding comes from getSaveAreaPadding with
    // the top edge left out.
    TopAppBar(
        modifier = modifier
            .then(background)
            .heightIn(min = 56.dp),
        backgroundColor = barColor,
        elevation = 0.dp,
        contentPadding = getSaveAreaPadding(includeTop = false)
    ) {
        Column {
            Row(
                modifier = Modifier
                    .heightIn(min = 56.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // No cancel control is drawn when the configuration is null or marked invisible,
                // and its 12.dp start padding goes with it.
                if (cancelButton != null && cancelButton.visible == true) {
                    Box(
                        modifier = Modifier
                            .widthIn(min = topBarHeight)
                            .padding(start = 12.dp)
                    ) {
                        // iconVisible chooses between the back icon and a text button built from
                        // the same ButtonConfiguration. Both call goBack and honour
                        // cancelButtonEnabled.
                        if (cancelButton.foreground.iconVisible == true) {
                            // Material's IconButton lowers LocalContentAlpha when disabled.
                            // Because an explicit tint bypasses that alpha, the Icon reapplies it
                            // through Modifier.alpha, so a disabled button still appears dimmed.
                            CompositionLocalProvider(LocalContentAlpha provides 1f) {
                                IconButton(
                                    onClick = goBack,
                                    enabled = cancelButtonEnabled
                                ) {
                                    Icon(
                                        imageVector = navBackIcon,
                                        contentDescription = cancelButton.accessibilityDescription.textValue,
                                        modifier = Modifier.alpha(LocalContentAlpha.current),
                                        tint = cancelButton.foreground.color.colorOrPalette()
                                    )
                                }
                            }
                        } else {
                            // The button's width is capped at topBarHeightExtended so a long label
                            // cannot crowd out the title.
                            GalleroButton(
                                modifier = Modifier
                                    .widthIn(max = topBarHeightExtended),
                                config = cancelButton,
                                enabled = cancelButtonEnabled,
                                textStyle = LocalGalleroTheme.current.typography.button,
                                onClick = goBack
                            )
                        }
                    }
                }

                // This is false both for a text button and for no visible cancel button at all. In
                // both cases the title is centered, and it is start-aligned only next to the back
                // icon.
                val isIconVisible = cancelButton != null && cancelButton.visible && cancelButton.foreground.iconVisible

                // The title is centered when a text cancel button is shown instead of an icon
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = if (isIconVisible) Arrangement.Start else Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The title is kept to one line with Visible overflow, so long text is not
                    // ellipsized. Its style is the theme's title style with the title's shadow
                    // settings applied.
                    if (title.visible == true) {
                        Text(
                            text = title.textValue,
                            color = title.color.colorOrPalette(),
                            overflow = TextOverflow.Visible,
                            maxLines = 1,
                            style = LocalGalleroTheme.current.typography.title.withShadow(
                                title
                            )
                        )
                    }
                }

                // The minimum width is 72.dp minus 4.dp, that is 68.dp, plus 12.dp end padding.
                // This space is reserved even when actions is empty, so the weighted title area
                // never reaches the right edge.
                Row(
                    modifier = Modifier
                        .sizeIn(minWidth = 72.dp - 4.dp)
                        .padding(end = 12.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // actions runs in this RowScope, so callers can use Row-specific modifiers
                    // inside it.
                    actions()
                }
            }
        }
    }
}

/**
 * Each read gives a new instance, so a change made by one preview does not reach the others.
 */
private val previewConfiguration get() = TopBarConfiguration(
    title = StyledText(
        true,
        text = "Scan Item",
        color = GalleroColor(Color.Green),
        false
    ),
    statusBarMode = StatusBarMode.DARK,
    mode = TopBarMode.SOLID,
    backgroundColor = GalleroColor(Color.Red),
    cancelButton = ButtonConfiguration(
        visible = true,
        text = "Abbrechen",
        foreground = ForegroundStyle(
            iconVisible = true,
            color = GalleroColor(Color.Green),
            false
        ),
        background = BackgroundStyle().apply {
            // The stroke and fill are set after construction, giving the preview cancel button no
            // visible background or border.
            strokeWidth = 0.0
            fillColor = GalleroColor(Color.Transparent)
        }
    )
)

@Composable
@Preview
private fun TopBarPreview() {
    // This shows the back icon tinted white with the button disabled, so the icon is drawn dimmed.
    // Changing the field through apply only affects this preview's copy.
    GalleroCommonTopBar(
        config = previewConfiguration.apply { cancelButton.foreground.color = GalleroColor(Color.White) },
        goBack = {},
        navButtonEnabled = false,
        actions = { }
    )
}

@Composable
@Preview
private fun TopBarPreviewNoCloseButton() {
    // With the cancel button hidden, isIconVisible is false and the title is centered.
    GalleroCommonTopBar(
        config = previewConfiguration.apply { cancelButton.visible = false },
        goBack = {}
    )
}

@Composable
@Preview
private fun TopBarPreviewNoIcon() {
    // With iconVisible false, the cancel control becomes a disabled GalleroButton, and the title
    // is centered.
    GalleroCommonTopBar(
        config = previewConfiguration.apply { cancelButton.foreground.iconVisible = false },
        goBack = {},
        navButtonEnabled = false
    )
}
