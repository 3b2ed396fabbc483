/*
 * Returns the palette's sbColorOutline through a stateless singleton, used for the placeholder
 * cell outline.
 */
package io.gallero.sdk.ui_v2.barcode.components

import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.GalleroColor

internal object PlaceholderBarcodeListCellOutlineColor : (Palette) -> GalleroColor {
    override fun invoke(paletteColor: Palette): GalleroColor = paletteColor.sbColorOutline
}
