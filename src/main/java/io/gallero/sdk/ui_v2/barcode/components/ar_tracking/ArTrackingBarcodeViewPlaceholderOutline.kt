/*
 * A stateless function object that maps a palette to its sbColorOutline color, usable wherever a
 * (Palette) -> GalleroColor is expected.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.GalleroColor

// Lambdas
internal object ArTrackingBarcodeViewPlaceholderOutline : (Palette) -> GalleroColor {
    override fun invoke(palette: Palette): GalleroColor = palette.sbColorOutline
}
