/*
 * Copies each preview frame from the flow into mutable refs that the caller holds, so other code
 * can read the latest frame size, orientation and finder rectangle without suspending. Collection
 * runs in a coroutine launched in the receiver scope and ends when that scope is cancelled.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import androidx.compose.ui.geometry.Rect
import io.gallero.sdk.camera.FrameHandlerBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.jvm.internal.Ref

fun CoroutineScope.collectPreviewFrames(
    frameFlow: Flow<FrameHandlerBase.PreviewFrame>,
    frameWidth: Ref.IntRef,
    frameHeight: Ref.IntRef,
    orientation: Ref.IntRef,
    finderRect: Ref.ObjectRef<Rect>
) {
    // Returns at once, and the refs change only as frames arrive. Until the first frame, they keep
    // the values the caller set.
    frameFlow.onEach { incomingFrameData ->
        // Copy the frame's size, orientation and finder rect (0 for a missing finder rect)
        frameWidth.element = incomingFrameData.width
        frameHeight.element = incomingFrameData.height
        orientation.element = incomingFrameData.frameOrientation
        // A new Rect replaces the old one on each frame, so a reference read earlier is never
        // changed in place.
        finderRect.element = (Rect(
            left = incomingFrameData.finderRect?.left?.toFloat() ?: 0f,
            top = incomingFrameData.finderRect?.top?.toFloat() ?: 0f,
            right = incomingFrameData.finderRect?.right?.toFloat() ?: 0f,
            bottom = incomingFrameData.finderRect?.bottom?.toFloat() ?: 0f
        ))

    }.launchIn(this)
}
