/*
 * Copies one preview frame's width, height, orientation and finder rectangle into caller-owned
 * refs, overwriting the previous values on each call.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import io.gallero.sdk.camera.FrameHandlerBase
import kotlin.jvm.internal.Ref
import androidx.compose.ui.geometry.Rect

suspend fun updateFrameMetrics(
    frame: FrameHandlerBase.PreviewFrame,
    frameWidth: Ref.IntRef,
    frameHeight: Ref.IntRef,
    orientation: Ref.IntRef,
    finderRect: Ref.ObjectRef<Rect>,
) {
    frameWidth.element = frame.width
    frameHeight.element = frame.height
    orientation.element = frame.frameOrientation
    // If frame.finderRect is null, every edge falls back to 0f, which gives an empty Rect at the
    // origin.
    finderRect.element = Rect(
        frame.finderRect?.left?.toFloat() ?: 0f,
        frame.finderRect?.top?.toFloat() ?: 0f,
        frame.finderRect?.right?.toFloat() ?: 0f,
        frame.finderRect?.bottom?.toFloat() ?: 0f
    )
}
