/*
 * Function object that maps any Palette to its sbColorOutline entry, so it resolves against
 * whichever palette is supplied.
 */
package io.gallero.sdk.ui_v2.barcode.components

import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.GalleroColor

internal object TopBarcodeInfoOutlineColor : (Palette) -> GalleroColor {
  public override operator fun invoke(palette: Palette): GalleroColor = palette.sbColorOutline
}
