package io.gallero.sdk.ui_v2.common.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

/**
 * The bounds (top-left in the root and size) of the zoomable page images on screen, by page id,
 * as Modifier.sharedZoomImage registers them.
 */
class GalleroZoomElementScope {
    val pages: MutableMap<String, Pair<Offset, Size>> = mutableMapOf()
}
