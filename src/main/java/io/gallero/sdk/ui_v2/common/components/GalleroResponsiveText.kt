/*
 * Shows one Compose Text and, after each layout whose last line is ellipsized or whose height
 * overflows, shrinks its font size and lays it out again, stopping before the size would drop to a
 * floor of style.fontSize minus maximumDownScaleFactor. Font size and line height are held in
 * remembered state that resets when text, style or targetTextSizeHeight change, and each write
 * recomposes and triggers a new layout.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/**
 * Each retry scales the size by this factor, e.g. 16sp, 14.4sp, 12.96sp.
 */
private const val shrinkFactor: Float = 0.9f
@Composable
fun GalleroResponsiveText(
    modifier: Modifier = Modifier,
    text: String,
    color: Color = Color.Unspecified,
    textAlign: TextAlign = TextAlign.Unspecified,
    style: TextStyle,
    targetTextSizeHeight: TextUnit = style.fontSize,
    maximumDownScaleFactor: Float = 8f ,
    overflow: TextOverflow = TextOverflow.Clip,
    adjustLineHeight: Boolean = false,
    maxLines: Int = 1
) {

    var textSize by remember(text, style, targetTextSizeHeight) { mutableStateOf(targetTextSizeHeight) }
    var lineHeight by remember(text, style, targetTextSizeHeight) { mutableStateOf(targetTextSizeHeight) }

    // The factor is subtracted, not divided: 16sp with the default 8 gives a floor of 8sp, in the
    // unit of style.fontSize.
    val maximumDownScaleTextSize = TextUnit(style.fontSize.value - maximumDownScaleFactor, style.fontSize.type)

    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = textSize,
        fontStyle = style.fontStyle,
        fontWeight = style.fontWeight,
        fontFamily = style.fontFamily,
        textAlign = textAlign,
        lineHeight = when (adjustLineHeight) {
            true -> lineHeight
            else -> style.lineHeight
        },
        overflow = overflow,
        maxLines = maxLines,
        // Shrink the text step by step while it does not fit, down to the minimum size
        onTextLayout = { result ->
            if (result.isLineEllipsized(result.lineCount - 1) || result.didOverflowHeight) {
                val nextTextSize = textSize * shrinkFactor
                // The check is strict, so a step landing at or below the floor is skipped and the
                // text stays cut off.
                if (maximumDownScaleTextSize < nextTextSize) {
                    textSize = nextTextSize
                    if (adjustLineHeight){
                        // This value is only applied when adjustLineHeight is set, so the line
                        // height shrinks in step with the font.
                        lineHeight *= shrinkFactor
                    }
                }
            }
        },
        style = style,
    )
}
