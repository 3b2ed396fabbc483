/*
 * Builds text styles with an optional drop shadow. The StyledText and ForegroundStyle overloads
 * read their useShadow flag and hand it to the Boolean overload. That overload adds the one shared
 * shadow only when the flag is true. A private composable draws sample text on a background of the
 * same color to show the shadow in use.
 */
package io.gallero.sdk.ui_v2.common.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.core.graphics.toColorInt

import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.StyledText

// Applies the given font family only when the style has none set yet.
private fun TextStyle.fonted(fontFamily: FontFamily) =
    if (this.fontFamily != null) this else copy(fontFamily = fontFamily)

/**
 * Shared by every withShadow call: black at 35% alpha, offset 3 px down with no horizontal shift,
 * and blurred over 3 px.
 */
private val textShadow = Shadow(
    color = Color.Black.copy(alpha = 0.35f),
    offset = Offset(0f, 3f),
    blurRadius = 3f
)

/**
 * Copies the style with only its shadow changed, replacing any shadow the style already had.
 */
@Composable
fun TextStyle.withShadow() = copy(
    shadow = textShadow
)

@Composable
fun TextStyle.withShadow(galleroTextStyle: StyledText) =
    withShadow(galleroTextStyle.useShadow)

@Composable
fun TextStyle.withShadow(galleroForegroundStyle: ForegroundStyle) =
    withShadow(galleroForegroundStyle.useShadow)

/**
 * When enabled is false the style comes back unchanged, so any shadow it already had stays.
 */
@Composable
fun TextStyle.withShadow(enabled: Boolean) =
    if (enabled) withShadow() else this

/**
 * Text and background use the same color, so the letters stand out only through their shadow.
 */
@Composable
private fun textWithShadow() {
    // Full-width 56 dp strip in which the sample text is centered.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(Color("#fff1b5".toColorInt()))
    ) {
        // Uses the default GalleroTypography's body style with the shared shadow added.
        Text(
            text = "Hello World!",
            modifier = Modifier
                .align(Alignment.Center),
            color = Color("#fff1b5".toColorInt()),
            style = GalleroTypography().body.withShadow()
        )
    }
}
