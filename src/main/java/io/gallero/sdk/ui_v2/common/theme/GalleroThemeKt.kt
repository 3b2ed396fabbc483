/*
 * Hides or dims modifiers and colors by setting their alpha, and exposes the current theme through
 * a composition local from which paletteColor picks a palette color.
 */
package io.gallero.sdk.ui_v2.common.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer

import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.GalleroColor

/**
 * A graphicsLayer alpha of 0 stops drawing but keeps the element's size and place in the layout.
 */
@Composable
@ReadOnlyComposable
fun Modifier.alphaHideIf(hide: Boolean) = graphicsLayer(alpha = if (hide) 0f else 1f)

@Composable
@ReadOnlyComposable
fun Color.alphaHideIf(hide: Boolean) = if (hide) this.copy(alpha = 0f) else this

/**
 * takeIf yields alpha only when dim is true, otherwise null falls back to 1f; e.g. dim=true gives
 * 0.6f and dim=false gives 1f.
 */
@Composable
@ReadOnlyComposable
fun Modifier.alphaDimIf(dim: Boolean, alpha: Float = 0.6f) = this.graphicsLayer(alpha = alpha.takeIf { dim } ?: 1f)

/**
 * The color's alpha is replaced by the given value, not multiplied with its existing alpha.
 */
@Composable
@ReadOnlyComposable
fun Color.alphaDimIf(dim: Boolean, alpha: Float = 0.6f) = if (dim) this.copy(alpha = alpha) else this

/**
 * Readers outside any provider get a default GalleroTheme().
 */
val LocalGalleroTheme = compositionLocalOf { GalleroTheme() }

/**
 * Applies the selector lambda to the current theme's palette and passes the chosen GalleroColor
 * through colorOrPalette; it only reads composition locals.
 */
@Composable
@ReadOnlyComposable
fun paletteColor(colorResolve: Palette.() -> GalleroColor) =
    LocalGalleroTheme.current.palette.colorResolve().colorOrPalette()
