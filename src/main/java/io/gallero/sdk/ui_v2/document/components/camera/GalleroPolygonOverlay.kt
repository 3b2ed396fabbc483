package io.gallero.sdk.ui_v2.document.components.camera

import io.gallero.sdk.document.DocumentDetectionStatus
import io.gallero.sdk.document.DocumentScannerFrameHandler
import io.gallero.sdk.util.isDefault
import io.gallero.sdk.util.view.PolygonViewHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections
import geometry.FinderRect

/**
 * Updates the polygon state from one detected frame and waits for all style, status, auto-snap and
 * animation work to finish before returning.
 */
private suspend fun processDetectedFrame(
    frameWidth: Ref.IntRef,
    frameHeight: Ref.IntRef,
    finderRect: Ref.ObjectRef<FinderRect?>,
    orientation: Ref.IntRef,
    polygonOverlayExtension: List<PolygonOverlayExtension?>,
    polygonState: PolygonState,
    frame: DocumentScannerFrameHandler.DetectedFrame?,
    isPolygonOk: (DocumentDetectionStatus) -> Boolean,
    getOkPolygonStyle: (PolygonStyle) -> PolygonStyle,
    defaultPolygonStyle: PolygonStyle,
    getNotOkPolygonStyle: (PolygonStyle) -> PolygonStyle,
    polygonHelper: PolygonViewHelper,
) {
    withContext(Dispatchers.Default) {
        // Without a known frame size nothing changes, so the previous polygon stays shown.
        if (frameWidth.element == 0 || frameHeight.element == 0) return@withContext

        // Rotate the polygon by the orientation only when no finder rect is set
        val rotation =
            if (finderRect.element == FinderRect.getDefault()) orientation.element else 0
        // Only the first AutoSnapExtension is used; null entries never match.
        val autoSnap =
            polygonOverlayExtension.firstOrNull { it is AutoSnapExtension } as? AutoSnapExtension

        val rotatedPolygon = frame?.polygon?.run {
            val list = this.toMutableList()
            // Shifts the corner order one place per 90 degrees, e.g. 270 shifts by 3. Integer
            // division drops any remainder, so 45 gives no shift.
            Collections.rotate(list, rotation / 90)
            list.toList()
        } ?: emptyList()

        polygonState.setPolygon(rotatedPolygon)

        // A null frame or polygon arrives here as an empty list and hides the overlay.
        if (polygonState.polygon.isEmpty() || polygonState.polygon.isDefault()) {
            polygonState.setVisible(false)
            polygonState.startAnimation()
        } else {
            joinAll(
                launch(Dispatchers.Default) {
                    val status = frame?.detectionStatus ?: DocumentDetectionStatus.ERROR_NOTHING_DETECTED
                    polygonState.setPolygonOk(isPolygonOk(status))
                },
                launch(Dispatchers.Default) {
                    polygonState.getOkPolygonStyleJob(
                        getOkPolygonStyle,
                        defaultPolygonStyle
                    )
                },
                launch(Dispatchers.Default) {
                    polygonState.getNotOkPolygonStyleJob(
                        getNotOkPolygonStyle,
                        defaultPolygonStyle
                    )
                },
                launch(Dispatchers.Default) { autoSnap?.startAppearance() },
                launch(Dispatchers.Main) {
                    polygonState.applyPolygonAnimationJob(polygonHelper)
                },
            )
        }
    }
}

private suspend fun PolygonState.getOkPolygonStyleJob(
    getOkPolygonStyle: (PolygonStyle) -> PolygonStyle,
    defaultPolygonStyle: PolygonStyle,
) {
    setOkPolygonStyle(getOkPolygonStyle(defaultPolygonStyle))
}

private suspend fun PolygonState.getNotOkPolygonStyleJob(
    getNotOkPolygonStyle: (PolygonStyle) -> PolygonStyle,
    defaultPolygonStyle: PolygonStyle,
) {
    setNotOkPolygonStyle(getNotOkPolygonStyle(defaultPolygonStyle))
}
