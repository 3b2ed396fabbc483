/*
 * Renders two configurable buttons. GalleroBarButton shows an icon stacked over a title and can
 * show a progress spinner; GalleroButton shows a title followed by an optional trailing icon. Both
 * take visibility, accessibility text and background from their configuration object. They pass
 * these, together with a content lambda, to the shared private GalleroButtonAppearance, which
 * picks a Text, Outlined or Shape style from the background and wraps everything in a Material
 * Button. The enabled flag travels two ways: the appearance derives the disabled colors and border
 * alpha from it, and the content builders dim their icon tints themselves. Two previews exercise
 * the style, progress and disabled combinations.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BarButtonConfiguration
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * Bar-style button with an icon above a one-line title; while showProgress is true, a spinner
 * takes the icon slot or is centered over the title. The icon comes from iconPainter or
 * iconVector, and the painter wins when both are passed. The textStyle default is read from
 * LocalGalleroTheme where the button is composed, so it follows the theme in effect there.
 */
@Composable
fun GalleroBarButton(
    modifier: Modifier = Modifier,
    config: BarButtonConfiguration,
    iconPainter: Painter? = null,
    iconVector: ImageVector? = null,
    enabled: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(8.dp),
    onClick: () -> Unit,
    textStyle: TextStyle = LocalGalleroTheme.current.typography.button,
    showProgress: Boolean = false,
    testTag: String = "BUTTON",
) {
    val background = config.background
    // The content color is fixed at white and only feeds the Button's colors in
    // GalleroButtonAppearance. The title and icon below take their colors from config instead, so
    // this value mainly sets the alpha the Button hands to its content: full when enabled,
    // ContentAlpha.disabled when disabled.
    val foreground = GalleroColor(Color.White)

    GalleroButtonAppearance(
        modifier = modifier,
        background = background,
        accessibilityString = config.accessibilityDescription.textValue,
        testTag = testTag,
        contentColor = foreground,
        visible = config.visible,
        onClick = onClick,
        enabled = enabled,
        showProgress = showProgress,
        contentPadding = contentPadding,
    ) {
        // showProgress reaches both the appearance, which stops clicks from reaching onClick, and
        // the content, which draws the spinner.
        BarButtonContent(
            config = config,
            textStyle = textStyle,
            iconPainter = iconPainter,
            iconVector = iconVector,
            enabled = enabled,
            showProgress = showProgress,
        )
    }
}

/**
 * Lays out the icon and title in a column, 6dp apart and centered horizontally. With an icon and
 * progress, a 24dp spinner sits in the icon slot and the title stays. With text only and progress,
 * the title is drawn transparent with the spinner centered over it. With neither icon nor text the
 * column has no children, whatever showProgress is.
 */
@Composable
private fun BarButtonContent(
    config: BarButtonConfiguration,
    textStyle: TextStyle,
    iconPainter: Painter?,
    iconVector: ImageVector?,
    enabled: Boolean,
    showProgress: Boolean = false,
) {
    // An icon counts only if a source was passed and config.icon.visible is true, so a visible
    // icon with no painter or vector is skipped, and so is a passed icon marked invisible.
    val hasIcon = (iconPainter != null || iconVector != null) && config.icon.visible
    // A blank title, empty or whitespace only such as "  ", counts as no text even when
    // title.visible is true.
    val hasText = !config.title.text.isBlank() && config.title.visible

    Column(
        modifier = Modifier.graphicsLayer(clip = false),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (hasIcon) {
            if (showProgress) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = config.icon.color.colorOrPalette(),
                    strokeWidth = 2.dp,
                )
            } else {
                // iconPainter is preferred; when it is null, hasIcon means iconVector is non-null,
                // so the !! only runs on a present vector, which rememberVectorPainter turns into
                // a painter.
                Icon(
                    painter = iconPainter ?: rememberVectorPainter(iconVector!!),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = if (enabled) {
                        config.icon.color.colorOrPalette()
                    } else {
                        // copy sets the alpha to ContentAlpha.disabled outright rather than
                        // multiplying it, so a half-transparent icon color ends at the same
                        // disabled alpha as an opaque one.
                        config.icon.color.colorOrPalette().copy(alpha = ContentAlpha.disabled)
                    },
                )
            }
        }
        if (hasText) {
            // This branch is reached with showProgress only when there is also an icon; the
            // spinner then already fills the icon slot, so the title is drawn normally.
            if (hasIcon || !showProgress) {
                // The color comes from config, so dimming comes from the alpha modifier:
                // Material's Button provides the alpha of its current content color as
                // LocalContentAlpha, which is ContentAlpha.disabled while the Button is disabled.
                // With showProgress the Button is enabled regardless, so the title stays at full
                // alpha.
                Text(
                    text = config.title.textValue,
                    color = config.title.color.colorOrPalette(),
                    modifier = Modifier.alpha(LocalContentAlpha.current).graphicsLayer(clip = false),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = textStyle.withShadow(config.title),
                )
            } else {
                // The invisible title keeps the button's size while the progress indicator is drawn on top of it
                Box(
                    modifier = Modifier.graphicsLayer(clip = false),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = config.title.textValue,
                        modifier = Modifier.graphicsLayer(clip = false),
                        color = GalleroColor(Color.Transparent).colorOrPalette(),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = textStyle.withShadow(config.title),
                    )
                    // The spinner uses the icon color even when no icon is shown, so
                    // config.icon.color still matters for text-only bar buttons.
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = config.icon.color.colorOrPalette(),
                        strokeWidth = 2.dp,
                    )
                }
            }
        }
    }
}

/**
 * The first config passes no icon, so it shows only the title. The second adds progress and shows
 * the transparent title with the spinner over it.
 */
@Preview(showBackground = true)
@Composable
private fun BarButtonPreview() {
    Column(
        modifier = Modifier.padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Shape enabled"
                visible = true
                icon.color = GalleroColor(Color.White)
                background.fillColor = GalleroColor(Color.Red)
            },
            onClick = {},
        )

        Spacer(Modifier.height(8.dp))
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Shape enabled"
                visible = true
                icon.color = GalleroColor(Color.White)
                background.fillColor = GalleroColor(Color.Red)
            },
            showProgress = true,
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))
        // Icon plus progress with a hidden title: only the 24dp spinner is drawn.
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Shape disabled"
                title.visible = false
                visible = true
                icon.color = GalleroColor(Color.White)
                background.fillColor = GalleroColor(Color.Red)
            },
            iconVector = Icons.Default.Close,
            showProgress = true,
            onClick = {},
        )

        Spacer(Modifier.height(8.dp))
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Outline enabled"
                visible = true
                icon.color = GalleroColor(Color.Red)
                title.color = GalleroColor(Color.Blue)
                background.fillColor = GalleroColor(Color.Green)
                background.strokeColor = GalleroColor(Color.Gray)
                background.strokeWidth = 1.5
            },
            iconVector = Icons.Default.Close,
            onClick = {},
        )

        Spacer(Modifier.height(8.dp))
        // Outlined with progress: the spinner replaces the close icon while the title stays
        // visible.
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Outline enabled"
                visible = true
                icon.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Green)
                background.strokeColor = GalleroColor(Color.Gray)
                background.strokeWidth = 1.5
            },
            iconVector = Icons.Default.Close,
            showProgress = true,
            onClick = {},
        )

        Spacer(Modifier.height(8.dp))
        // A transparent fill with a transparent stroke selects the Text style.
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Text enabled"
                visible = true
                icon.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Transparent)
                background.strokeColor = GalleroColor(Color.Transparent)
            },
            iconVector = Icons.Default.Close,
            onClick = {},
        )

        Spacer(Modifier.height(8.dp))
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Text enabled"
                visible = true
                icon.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Transparent)
                background.strokeColor = GalleroColor(Color.Transparent)
            },
            iconVector = Icons.Default.Close,
            showProgress = true,
            onClick = {},
        )

        Spacer(Modifier.height(8.dp))
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Shape disabled"
                title.visible = false
                visible = true
                icon.color = GalleroColor(Color.White)
                background.fillColor = GalleroColor(Color.Red)
            },
            iconVector = Icons.Default.Close,
            enabled = false,
            onClick = {},
        )

        Spacer(Modifier.height(8.dp))
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Outline disabled"
                visible = true
                icon.color = GalleroColor(Color.Red)
                title.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Green)
                background.strokeColor = GalleroColor(Color.Gray)
                background.strokeWidth = 1.5
            },
            iconVector = Icons.Default.Close,
            enabled = false,
            onClick = {},
        )

        Spacer(Modifier.height(8.dp))
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Text disabled"
                title.color = GalleroColor(Color.Blue)
                visible = true
                icon.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Transparent)
            },
            iconVector = Icons.Default.Close,
            enabled = false,
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))
        // An empty title with an icon shows the icon alone, tinted with the disabled alpha because
        // enabled is false.
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = ""
                title.color = GalleroColor(Color.Blue)
                visible = true
                icon.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Transparent)
            },
            iconVector = Icons.Default.Close,
            enabled = false,
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * General button with an optional title followed by an optional 20dp trailing icon, both colored
 * from config.foreground. It always passes showProgress = false, so while it is enabled every
 * click reaches onClick.
 */
@Composable
fun GalleroButton(
    modifier: Modifier = Modifier,
    config: ButtonConfiguration,
    iconPainter: Painter? = null,
    iconVector: ImageVector? = null,
    enabled: Boolean = true,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    onClick: () -> Unit,
    textStyle: TextStyle = LocalGalleroTheme.current.typography.button,
    testTag: String = "BUTTON",
) {
    val background = config.background
    // config.foreground.color becomes the Button's content color, which the title inherits;
    // DefaultButtonContent tints the icon from the same color.
    GalleroButtonAppearance(
        modifier = modifier,
        background = background,
        accessibilityString = config.accessibilityDescription.textValue,
        testTag = testTag,
        contentColor = config.foreground.color,
        visible = config.visible,
        onClick = onClick,
        enabled = enabled,
        showProgress = false,
        contentPadding = contentPadding,
    ) {
        DefaultButtonContent(config, textStyle, iconPainter, iconVector, enabled)
    }
}

/**
 * Puts the text first and the icon after it in a vertically centered row; either can be missing,
 * and when both are, the row is empty.
 */
@Composable
private fun DefaultButtonContent(
    config: ButtonConfiguration,
    textStyle: TextStyle,
    iconPainter: Painter?,
    iconVector: ImageVector?,
    enabled: Boolean,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (!config.textValue.isBlank()) {
            // No color is passed, so unless textStyle carries one, the text takes the Button's
            // content color and alpha, which dims it when disabled.
            Text(
                text = config.textValue,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = textStyle.withShadow(config.foreground),
            )
        }

        if ((iconPainter != null || iconVector != null) && config.foreground.iconVisible) {
            // The 6dp gap is added only when text precedes the icon, so an icon-only button has no
            // leading gap.
            if (!config.textValue.isBlank()) {
                Spacer(Modifier.width(6.dp))
            }
            // iconVector!! runs only when iconPainter is null, and the condition above then leaves
            // a non-null vector.
            Icon(
                painter = iconPainter ?: rememberVectorPainter(iconVector!!),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (enabled) {
                    config.foreground.color.colorOrPalette()
                } else {
                    // The disabled tint replaces the alpha with ContentAlpha.disabled, the same
                    // way the Button's disabled content color is built from this contentColor.
                    config.foreground.color.colorOrPalette().copy(alpha = ContentAlpha.disabled)
                },
            )
        }
    }
}


/**
 * While showProgress is true the button stays clickable even if it is disabled, but clicks are not forwarded to onClick.
 * The content color is used for the button's text and icons.
 */
@Composable
private fun GalleroButtonAppearance(
    modifier: Modifier,
    background: BackgroundStyle,
    accessibilityString: String?,
    testTag: String?,
    contentColor: GalleroColor,
    visible: Boolean,
    onClick: () -> Unit,
    enabled: Boolean,
    showProgress: Boolean = false,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable () -> Unit,
) {

    // An invisible button returns before composing anything, so it takes no space and none of the
    // remembered values below are created.
    if (!visible) {
        return
    }

    val hasTransparentFill = background.fillColor.isTransparent()
    val hasTransparentStroke = background.strokeColor.isTransparent()
    // The style is picked again whenever the fill, stroke color or stroke width changes. Text needs a
    // transparent fill plus a transparent or zero-width stroke. Otherwise any positive stroke
    // width gives Outlined, and the rest give Shape. A green fill with a gray 1.5 stroke is
    // Outlined, a transparent fill with a gray 1.5 stroke is also Outlined, and a red fill with
    // width 0 is Shape.
    val buttonStyle = remember(hasTransparentFill, hasTransparentStroke, background.strokeWidth) {
        when {
            hasTransparentFill && (hasTransparentStroke || background.strokeWidth == 0.0) -> GalleroButtonType.Text
            background.strokeWidth > (0.0) -> GalleroButtonType.Outlined
            else -> GalleroButtonType.Shape
        }
    }

    // The Text style uses Material's text button colors, which keep the background transparent, so
    // the fill color plays no part there. Outlined and Shape both paint the fill, and their
    // disabled fill is that fill with its alpha replaced by ContentAlpha.disabled.
    val colors = when (buttonStyle) {
        GalleroButtonType.Text -> {
            androidx.compose.material.ButtonDefaults.textButtonColors(
                contentColor = contentColor.colorOrPalette(),
                disabledContentColor = contentColor.colorOrPalette().copy(alpha = ContentAlpha.disabled)
            )
        }

        GalleroButtonType.Outlined, GalleroButtonType.Shape -> {
            androidx.compose.material.ButtonDefaults.buttonColors(
                backgroundColor = background.fillColor.colorOrPalette(),
                contentColor = contentColor.colorOrPalette(),
                disabledBackgroundColor = background.fillColor.colorOrPalette().copy(alpha = ContentAlpha.disabled),
                disabledContentColor = contentColor.colorOrPalette().copy(alpha = ContentAlpha.disabled)
            )
        }
    }
    // Remembered by accessibilityString and testTag, so the semantics modifier is rebuilt only
    // when one of them changes.
    val semantics = remember(accessibilityString, testTag) {
        Modifier.semantics {
            // Without a description, neither contentDescription nor role is set here; an empty
            // string still counts as a description and sets both.
            if (null != accessibilityString) {
                this.contentDescription = accessibilityString
                this.role = Role.Button
            }
            // A null testTag falls back to "BUTTON", the same value both public functions use by
            // default.
            this.testTag = testTag ?: "BUTTON"
        }
    }
    // Every style rests at 0dp; only Shape rises, to 2dp, while pressed.
    val buttonElevation = androidx.compose.material.ButtonDefaults.elevation(
        defaultElevation = if (buttonStyle == GalleroButtonType.Shape) (0).dp else 0.dp,
        pressedElevation = if (buttonStyle == GalleroButtonType.Shape) (2).dp else 0.dp
    )
    // A border is drawn only for Outlined with a non-transparent stroke. Outlined can still have a
    // transparent stroke: a red fill, a transparent stroke and width 1.5 fail the Text test
    // because the fill is not transparent, so they pick Outlined. That button gets no border and,
    // unlike Shape, no pressed elevation.
    val border: BorderStroke? = if (buttonStyle == GalleroButtonType.Outlined && !hasTransparentStroke) {
        // The stroke dims with the caller's enabled flag, not the Button's enabled state. A
        // disabled button showing progress therefore gets a dimmed border while its fill keeps the
        // enabled color.
        val strokeColor = background.strokeColor.colorOrPalette().run {
            if (!enabled) copy(alpha = ContentAlpha.disabled) else this
        }
        // strokeWidth is a Double taken directly as dp, so 1.5 gives a 1.5dp border.
        BorderStroke(
            background.strokeWidth.dp,
            color = strokeColor

        )
    } else null

    // Keyed on showProgress and onClick so the handler always reads the current flag; a caller
    // that passes a new lambda on each recomposition gets a new handler each time.
    val onClickHandler = remember(showProgress, onClick) {
        {
            if (!showProgress) onClick.invoke()
        }
    }

    // enabled || showProgress keeps the Button enabled while progress shows, so it uses its
    // enabled colors and stays clickable while the handler above drops the click. All three styles
    // share the 8dp rounded shape.
    androidx.compose.material.Button(
        onClick = onClickHandler,
        modifier = modifier.then(semantics),
        enabled = enabled || showProgress,
        shape = RoundedCornerShape(8.dp),
        border = border,
        colors = colors,
        elevation = buttonElevation,
        contentPadding = contentPadding,
        content = {
            content.invoke()
        },
    )

}


/**
 * The same style matrix for GalleroButton, without icons or progress; each entry shows only its
 * title in the Button's content color.
 */
@Preview(showBackground = true)
@Composable
private fun ButtonPreview() {
    Column(
        modifier = Modifier.padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        GalleroButton(
            config = ButtonConfiguration().apply {
                text = "Shape enabled"
                visible = true
                foreground.color = GalleroColor(Color.White)
                background.fillColor = GalleroColor(Color.Red)
            },
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))
        GalleroButton(
            config = ButtonConfiguration().apply {
                text = "Outline enabled"
                visible = true
                foreground.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Green)
                background.strokeColor = GalleroColor(Color.Gray)
                background.strokeWidth = 1.5
            },
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))
        GalleroButton(
            config = ButtonConfiguration().apply {
                text = "Text enabled"
                visible = true
                foreground.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Transparent)
                background.strokeColor = GalleroColor(Color.Transparent)
            },
            onClick = {},
        )

        Spacer(Modifier.height(8.dp))
        GalleroButton(
            config = ButtonConfiguration().apply {
                text = "Shape disabled"
                visible = true
                foreground.color = GalleroColor(Color.White)
                background.fillColor = GalleroColor(Color.Red)
            },
            enabled = false,
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))
        GalleroButton(
            config = ButtonConfiguration().apply {
                text = "Outline disabled"
                visible = true
                foreground.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Green)
                background.strokeColor = GalleroColor(Color.Gray)
                background.strokeWidth = 1.5
            },
            enabled = false,
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))
        // Only the fill is set here, so the chosen style depends on ButtonConfiguration's default
        // stroke color and width.
        GalleroButton(
            config = ButtonConfiguration().apply {
                text = "Text disabled"
                visible = true
                foreground.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Transparent)
            },
            enabled = false,
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))
    }
}
