/*
 * Picks the palette's sbColorSurfaceLow as the color, ignoring every other palette entry.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.GalleroColor

internal object PagePreviewSurfaceColorLambda : Function1<Palette, GalleroColor> {
    override fun invoke(paletteColor: Palette): GalleroColor = paletteColor.sbColorSurfaceLow
}
