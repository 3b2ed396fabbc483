/*
 * Maps a palette to its sbColorOutline entry, giving placeholder cell borders the outline color.
 */
package io.gallero.sdk.ui_v2.barcode.components

import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.GalleroColor

internal object PlaceholderBarcodeListCellBorderColor : (Palette) -> GalleroColor {
    override fun invoke(paletteColor: Palette): GalleroColor = paletteColor.sbColorOutline
}
