/*
 * Feeds each frame from a detection result flow into handleDetectedFrame, together with the
 * polygon state, the style selectors and the helper. Frame size, finder rectangle and orientation
 * are passed as mutable Ref holders. Any value written through a Ref is therefore visible to later
 * frames and to other code holding the same Ref.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import io.gallero.sdk.document.DocumentDetectionStatus
import io.gallero.sdk.document.DocumentScannerFrameHandler
import io.gallero.sdk.util.view.PolygonViewHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.SharedFlow
import n0.j_2

// Handles every detected frame in a coroutine launched in this scope.
@Suppress("LongParameterList")
private suspend fun CoroutineScope.collectPolygonResults(
    resultFlow: SharedFlow<DocumentScannerFrameHandler.DetectedFrame>,
    frameWidth: Ref.IntRef,
    frameHeight: Ref.IntRef,
    finderRect: Ref.ObjectRef<j_2?>,
    orientation: Ref.IntRef,
    polygonOverlayExtension: List<PolygonOverlayExtension>,
    polygonState: PolygonState,
    isPolygonOk: (DocumentDetectionStatus) -> Boolean,
    getOkPolygonStyle: (PolygonStyle2) -> PolygonStyle2,
    defaultPolygonStyle: PolygonStyle2,
    getNotOkPolygonStyle: (PolygonStyle2) -> PolygonStyle2,
    polygonHelper: PolygonViewHelper,
) {
    // launchIn starts collecting in a new child coroutine and returns at once, so this function
    // does not wait for frames. A SharedFlow does not complete, so collection continues until the
    // scope is cancelled. Frames are handled one at a time, in the order they are emitted.
    resultFlow
        .onEach { frame ->
            handleDetectedFrame(
                frame,
                frameWidth,
                frameHeight,
                finderRect,
                orientation,
                polygonOverlayExtension,
                polygonState,
                isPolygonOk,
                getOkPolygonStyle,
                defaultPolygonStyle,
                getNotOkPolygonStyle,
                polygonHelper,
            )
        }.launchIn(this)
}
