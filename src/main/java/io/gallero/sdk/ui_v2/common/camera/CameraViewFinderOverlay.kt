package io.gallero.sdk.ui_v2.common.camera

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import io.gallero.sdk.common.AspectRatio

/**
 * The bounds of the finder in the camera view, in pixels.
 */
@Immutable
data class FinderCoordinates(val left: Int, val top: Int, val right: Int, val bottom: Int) {
    val width: Int get() = right - left
    val height: Int get() = bottom - top

    companion object {
        fun empty() = FinderCoordinates(0, 0, 0, 0)
    }
}

/**
 * How GalleroComposeCameraView shows the finder over the camera: its shape (aspect ratio, corner
 * radius, paddings, margins), the colours outside it and of its edge, and the content drawn in its
 * areas (above, on, below the finder, and its corners). A null value leaves that part as it is.
 */
@Immutable
data class CameraViewFinderOverlay(
    val aspectRatio: AspectRatio? = null,
    val cornerRadius: Dp? = null,
    val fillColor: Color? = null,
    val strokeColor: Color? = null,
    val strokeWidth: Dp? = null,
    val padding: PaddingValues? = null,
    val margin: Dp? = null,
    val innerMargin: Dp? = null,
    val innerPadding: PaddingValues? = null,
    val finderBackground: (@Composable (FinderCoordinates) -> Unit)? = null,
    val finderMask: (@Composable () -> Unit)? = null,
    val finderFrame: (@Composable () -> Unit)? = null,
    val bottomContent: (@Composable () -> Unit)? = null,
    val finderCorners: (@Composable (FinderCoordinates) -> Unit)? = null,
)
