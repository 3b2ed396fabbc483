package io.gallero.sdk.ui_v2.document.components.camera

import io.gallero.sdk.camera.FrameHandlerBase
import kotlin.jvm.internal.Ref
import n0.j_2

suspend fun updateFrameMetrics(
    frame: FrameHandlerBase.PreviewFrame,
    frameWidth: Ref.IntRef,
    frameHeight: Ref.IntRef,
    orientation: Ref.IntRef,
    finderRect: Ref.ObjectRef<j_2>,
) {
    frameWidth.element = frame.frameWidth
    frameHeight.element = frame.frameHeight
    orientation.element = frame.frameOrientation
    // Each null side, or a null finder rect, becomes 0f, so the stored rect is never null from
    // here.
    finderRect.element = j_2(
        frame.finderRect?.left?.toFloat() ?: 0f,
        frame.finderRect?.top?.toFloat() ?: 0f,
        frame.finderRect?.right?.toFloat() ?: 0f,
        frame.finderRect?.bottom?.toFloat() ?: 0f
    )
}
