package io.gallero.sdk.camera

import android.graphics.Rect

/**
 * Receives the camera's preview frames (from a CameraView that it was added to) and turns each
 * into results for its own handlers.
 */
abstract class FrameHandlerBase {

    /**
     * One preview frame: NV21 [data] of [width] x [height] pixels as the sensor delivers it, the
     * clockwise rotation ([frameOrientation], 0/90/180/270) that makes it upright, and the finder's
     * area in frame pixels ([finderRect]), when a finder is shown.
     */
    data class PreviewFrame(
        val data: ByteArray,
        val width: Int,
        val height: Int,
        val frameOrientation: Int,
        val finderRect: Rect? = null,
    )

    private var enabled = true

    /**
     * Handles one frame; true when a result handler took the frame's result.
     */
    abstract fun handleFrame(previewFrame: PreviewFrame): Boolean

    open fun isEnabled(): Boolean = enabled

    open fun setEnabled(isEnabled: Boolean) {
        enabled = isEnabled
    }

    /**
     * Runs the hand-over of one frame's result to the result handlers; returns whether one of them
     * took it.
     */
    protected fun processResult(notify: () -> Boolean): Boolean = notify()
}
