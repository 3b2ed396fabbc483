/*
 * Shows a small hint bubble over camera content when visible is true. It draws a Surface filled
 * from the background style, with an optional border, and holds centered text. The stroke width
 * sets both the border and the text padding, so a thicker outline pushes the text inward by the
 * same amount.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

@Composable
fun GalleroCameraHint(
    modifier: Modifier = Modifier,
    visible: Boolean,
    background: BackgroundStyle,
    text: StyledText,
    withPadding: Boolean = false,
    shape: Shape = RoundedCornerShape(4.dp),
) {
    // When visible is false nothing is emitted at all, so the hint takes no space in its parent
    // layout.
    if (visible) {
        val annotatedString = text.textValue
        Surface(
            modifier = modifier
                .sizeIn(minHeight = 24.dp)
                .clip(shape)
                .semantics(mergeDescendants = true) {},
            shape = shape,
            color = background.fillColor.colorOrPalette(),
            border = if (background.strokeWidth > 0 && !background.strokeColor.isTransparent()) {
                // A border is drawn only when the stroke is wider than zero and its color is not
                // transparent; otherwise null leaves the Surface without a border.
                BorderStroke(
                    background.strokeWidth.toFloat().dp,
                    background.strokeColor.colorOrPalette(),
                )
            } else {
                null
            },
        ) {
            // If text.visible is false the Surface still shows as an empty bubble at least 24.dp
            // tall.
            if (text.visible) {
                val targetModifier = if (withPadding) Modifier.safeContentArea(false, false) else Modifier
                // Padding adds the stroke width to a fixed inset: a stroke of 2 gives 10.dp
                // horizontal and 6.dp vertical, which keeps the text clear of the border.
                Text(
                    text = annotatedString,
                    modifier = targetModifier
                        .padding(
                            horizontal = (background.strokeWidth.toFloat().dp + 8.dp),
                            vertical = (background.strokeWidth.toFloat().dp + 4.dp),
                        )
                        .wrapContentSize(Alignment.Center),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    style = LocalGalleroTheme.current.typography.body.copy(
                        color = text.color.colorOrPalette(),
                    ).withShadow(text),
                )
            }
        }
    }
}
