/*
 * Selects the low surface color from whichever palette is passed in, as a stateless function
 * object.
 */
package io.gallero.sdk.ui_v2.barcode.components

import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.GalleroColor

internal object FindAndPickBarcodeListCellSurfaceLowColor : (Palette) -> GalleroColor {
  override fun invoke(palette: Palette): GalleroColor {
    return palette.sbColorSurfaceLow
  }
}
