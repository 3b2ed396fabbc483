/*
 * Shows one document page image that the user can pan and zoom. ZoomableLayout applies the shared
 * ZoomableState, which defaults to a maximum scale of 18. Coil loads the page URI through the
 * custom fetcher factory registered for ImageUriModel, at a requested size of 4096 with inexact
 * precision. The image is fitted into an optional box given in pixels.
 */
package io.gallero.sdk.ui_v2.document.components

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Precision
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.ui_v2.common.utils.ImageUriModel
import io.gallero.sdk.ui_v2.common.utils.galleroImageFetcherFactory
import io.gallero.sdk.ui_v2.document.screen.review.ZoomableLayout
import io.gallero.sdk.ui_v2.document.screen.review.ZoomableState
import io.gallero.sdk.ui_v2.document.screen.review.rememberZoomableState

@Composable
internal fun ZoomablePageImage(
    modifier: Modifier = Modifier,
    page: Page,
    zoomState: ZoomableState = rememberZoomableState(maxScale = 18f),
    minScale: Float,
    doubleTapScale: Float,
    maxSize: Size? = null
) {
    // Double tap toggles the zoom: above minScale it returns to minScale, otherwise it goes to
    // doubleTapScale. With minScale 1 and doubleTapScale 3, a tap at scale 2.5 gives 1, and a tap
    // at 1 gives 3.
    ZoomableLayout(
        state = zoomState,
        modifier = modifier,
        doubleTapScale = { if (zoomState.scale > minScale) minScale else doubleTapScale },
        doubleTapTransition = { Offset.Zero },
        content = {
            // maxSize is given in pixels and converted to dp with the current density
            val pageModifier = Modifier.composed {
                if (maxSize != null) {
                    // composed supplies a composition context, so the current density can be read
                    // inside the modifier.
                    val density = LocalDensity.current
                    // For example, a maxSize of 600×900 px at density 2 becomes 300×450 dp.
                    Modifier.size(
                        width = with(density) { maxSize.width.toDp() },
                        height = with(density) { maxSize.height.toDp() }
                    )
                } else {
                    // Without maxSize no size is imposed, and ContentScale.Fit sizes the image
                    // within the incoming constraints.
                    Modifier
                }
            }
            val context = LocalContext.current
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(ImageUriModel(page.imageUri))
                    .fetcherFactory(
                        galleroImageFetcherFactory(),
                        ImageUriModel::class.java,
                    )
                    .size(4096)
                    .precision(Precision.INEXACT)
                    .build(),
                contentDescription = "",
                modifier = pageModifier,
                contentScale = ContentScale.Fit
            )
        },
    )
}
