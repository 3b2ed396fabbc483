/*
 * Singleton selector returning the given palette's sbColorSurfaceLow, deferring the actual color
 * until a Palette is passed in.
 */
package io.gallero.sdk.ui_v2.barcode.components

import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.GalleroColor

internal object TopBarcodeInfoSurfaceLowColor : (Palette) -> GalleroColor {
  public override operator fun invoke(palette: Palette): GalleroColor = palette.sbColorSurfaceLow
}
