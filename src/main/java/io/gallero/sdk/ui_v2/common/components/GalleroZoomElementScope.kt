package io.gallero.sdk.ui_v2.common.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned

/**
 * Static local with no default, so reading it without a provider throws.
 */
val LocalGalleroZoomElementScope: ProvidableCompositionLocal<GalleroZoomElementScope> =
    staticCompositionLocalOf {
        error("No GalleroZoomElementScope provided")
    }

/**
 * Registers the bounds of this element in the current [GalleroZoomElementScope].
 *
 * @param pageId is the id under which the bounds are stored and matched with another element
 */
@Composable
fun Modifier.sharedZoomImage(
    pageId: String,
): Modifier {
    val zoomScope = LocalGalleroZoomElementScope.current
    // Keyed on pageId, so it runs when entering composition and whenever pageId changes. It clears stale bounds for pageId
    // until the first layout, and clears them again on dispose.
    DisposableEffect(pageId) {
        zoomScope.pages.remove(pageId)
        onDispose {
            zoomScope.pages.remove(pageId)
        }
    }
    return this.then(
        Modifier.onGloballyPositioned { layoutCoordinates ->
            val bounds = layoutCoordinates.boundsInRoot()
            // Bounds are relative to the root and replace the entry on every layout pass.
            zoomScope.pages[pageId] = Offset(bounds.left, bounds.top) to Size(bounds.width, bounds.height)
        }
    )
}
