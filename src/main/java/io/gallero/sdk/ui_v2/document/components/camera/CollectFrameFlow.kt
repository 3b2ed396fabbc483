/*
 * Subscribes to preview frames and copies each frame's size, orientation and finder rectangle into
 * the shared refs through updateFrameMetrics.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import io.gallero.sdk.camera.FrameHandlerBase
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.SharedFlow
import androidx.compose.ui.geometry.Rect

private suspend fun collectFrameFlow(
    scope: CoroutineScope,
    frameFlow: SharedFlow<FrameHandlerBase.PreviewFrame>,
    frameWidth: Ref.IntRef,
    frameHeight: Ref.IntRef,
    orientation: Ref.IntRef,
    finderRect: Ref.ObjectRef<Rect>,
) {
    // launchIn starts collecting in scope and returns at once, so collecting stops only when scope
    // is cancelled.
    frameFlow
        .onEach { frame ->
            updateFrameMetrics(frame, frameWidth, frameHeight, orientation, finderRect)
        }
        .launchIn(scope)
}
