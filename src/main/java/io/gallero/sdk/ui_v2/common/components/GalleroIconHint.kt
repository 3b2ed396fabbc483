/*
 * Draws a hint banner: a surface filled and optionally bordered from the background style, holding
 * a row with an optional tinted icon followed by optional text. All colors are resolved through
 * colorOrPalette on the style objects, and nothing at all is composed when visible is false.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * When withPadding is true, safe-area padding is added with its start and top sides excluded;
 * maxLines caps the text height.
 */
@Composable
internal fun GalleroIconHint(
    modifier: Modifier = Modifier,
    visible: Boolean,
    icon: IconStyle,
    iconImage: Painter,
    background: BackgroundStyle,
    withPadding: Boolean = true,
    text: StyledText,
    shape: RoundedCornerShape = RoundedCornerShape(0.dp),
    maxLines: Int = 2
) {
    // Returning early emits no layout, so a hidden hint takes up no space.
    if (!visible) return

    // The border is drawn only when the stroke has a width and a visible color
    val hasStroke = background.strokeWidth > 0.0 && !background.strokeColor.isTransparent()
    // A width of 1.5 becomes a 1.5.dp border; a null border leaves the Surface without one.
    val borderStroke: BorderStroke? = if (hasStroke) {
        BorderStroke(
            width = background.strokeWidth.toFloat().dp,
            color = background.strokeColor.colorOrPalette()
        )
    } else null

    // Clipping to the same shape keeps children inside rounded corners, and merged semantics
    // expose the icon and text as a single accessibility node.
    Surface(
        modifier = modifier
            .sizeIn(minHeight = 24.dp)
            .clip(shape)
            .semantics(mergeDescendants = true) {},
        shape = shape,
        color = background.fillColor.colorOrPalette(),
        border = borderStroke,
        elevation = 0.dp
    ) {
        // The fixed 16.dp padding is applied first, and any safe-area padding is added inside it.
        Row (
            modifier = Modifier.padding(16.dp).then(
                if (withPadding) Modifier.safeContentArea(
                    includeStart = false,
                    includeTop = false,
                ) else Modifier
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (icon.visible) {
                Icon(
                    modifier = Modifier.wrapContentSize(),
                    painter = iconImage,
                    contentDescription = "",
                    tint = icon.color.colorOrPalette(),
                )
                // The Spacer's padding(8.dp) applies to both sides, giving a 16.dp gap between
                // icon and text.
                Spacer(modifier = Modifier.padding(8.dp))
            }
            if (text.visible) {
                // The text fills the width the icon leaves, and anything beyond maxLines is cut
                // off without an ellipsis.
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = text.textValue,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Clip,
                    maxLines = maxLines,
                    style = LocalGalleroTheme.current.typography.body.copy(
                        color = text.color.colorOrPalette()
                    ).withShadow(text)
                )
            }
        }
    }
}
