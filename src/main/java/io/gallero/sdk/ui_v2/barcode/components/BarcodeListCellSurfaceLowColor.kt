/*
 * Maps a palette to its sbColorSurfaceLow entry through a stateless singleton function object.
 */
package io.gallero.sdk.ui_v2.barcode.components

import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.GalleroColor

internal object BarcodeListCellSurfaceLowColor : (Palette) -> GalleroColor {
    override fun invoke(paletteColor: Palette): GalleroColor = paletteColor.sbColorSurfaceLow
}
