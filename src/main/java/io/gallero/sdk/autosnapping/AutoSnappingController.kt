package io.gallero.sdk.autosnapping

import android.graphics.PointF
import io.gallero.sdk.camera.autosnapping.BaseAutoSnappingController
import io.gallero.sdk.document.DocumentDetectionStatus
import io.gallero.sdk.ui.camera.CameraView

/**
 * The document scanner's auto-snapping: a frame asks for a snap with what was found in it
 * ([SnapRequest]); only a document found [DocumentDetectionStatus.OK] counts, any other status
 * starts the stillness check again.
 */
abstract class AutoSnappingController(cameraView: CameraView) :
    BaseAutoSnappingController<AutoSnappingController.SnapRequest>(cameraView) {

    data class SnapRequest(val status: DocumentDetectionStatus, val polygon: List<PointF>)

    override fun runPredicates(param: SnapRequest): Boolean =
        if (param.status == DocumentDetectionStatus.OK) {
            super.runPredicates(param)
        } else {
            resetPredicates()
            false
        }
}
