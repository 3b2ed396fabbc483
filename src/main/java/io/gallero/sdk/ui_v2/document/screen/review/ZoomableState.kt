package io.gallero.sdk.ui_v2.document.screen.review

import androidx.annotation.FloatRange
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable

@Composable
internal fun rememberZoomableState(
    @FloatRange(from = 0.0) minScale: Float = 1f,
    @FloatRange(from = 0.0) maxScale: Float = Float.MAX_VALUE,
    @FloatRange(from = 0.0) initialTranslateX: Float = 0f,
    @FloatRange(from = 0.0) initialTranslateY: Float = 0f,
) = rememberSaveable(
    saver = ZoomableState.SAVER
) {
    // Runs only when nothing was restored. After that, and after recreation, SAVER supplies the
    // state and these arguments are ignored.
    ZoomableState(
        minScale = minScale,
        maxScale = maxScale,
        initialTranslateX = initialTranslateX,
        initialTranslateY = initialTranslateY
    )
}
