/*
 * Holds the crop screen's editable state as observable flows: the polygon, the detection status
 * that came with it, the rotation and how the polygon was last set. updatePolygon and resetPolygon
 * write polygon, status and type together, so observers see the polygon alongside its source.
 * rotate steps the rotation by quarter turns.
 */
package io.gallero.sdk.ui_v2.document.screen.crop

import android.graphics.PointF
import io.gallero.sdk.common.LineSegmentFloat
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.document.DocumentDetectionStatus
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.isDefault
import kotlinx.coroutines.flow.MutableStateFlow

class CroppingState(
    initialPolygon: List<PointF> = PolygonHelper.getFullPolygon(),
    initialRotation: Int = 0,
) {

    /**
     * Starts from the page's stored polygon; the rotation falls back to 0.
     */
    constructor(page: Page) : this(
        initialPolygon = page.polygon,
    )

    val polygonFlow = MutableStateFlow(initialPolygon)
    val statusFlow = MutableStateFlow<DocumentDetectionStatus?>(null)
    val detectedLineSegmentsFlow = MutableStateFlow<List<LineSegmentFloat>>(listOf())
    val rotationFlow = MutableStateFlow<Int>(initialRotation)
    val polygonTypeFlow: MutableStateFlow<PolygonType> = MutableStateFlow(initialPolygon.toPolygonType())
    val lineSegments = MutableStateFlow<List<LineSegmentFloat>>(listOf())


    fun updatePolygon(
        polygon: List<PointF>,
        status: DocumentDetectionStatus? = null,
        changeType: PolygonType = PolygonType.FREE_FORM,
    ) {
        polygonFlow.value = polygon.map { it } // Ensuring new instance
        // A status is kept only for detection results; reset and free-form edits set it to null,
        // so a manual change drops the earlier detection status.
        statusFlow.value = if(changeType == PolygonType.DETECTION) status else null
        polygonTypeFlow.value = changeType
    }

    fun resetPolygon() = updatePolygon(
        polygon = PolygonHelper.getFullPolygon(),
        changeType = PolygonType.RESET,
    )
    /**
     * Starting at 0 the sequence is 90, 180, 270, 360. From 360 the sum is 450, which exceeds 360
     * and is reduced to 90.
     */
    fun rotate() {
        val valueToSet = rotationFlow.value + 90
        rotationFlow.value = if(rotationFlow.value > 0 && valueToSet <= 360){
            valueToSet
        } else valueToSet % 360
    }

    enum class PolygonType {
        DETECTION, RESET, FREE_FORM
    }
}

/** The full polygon (the whole image) counts as a reset polygon, any other as a detected one. */
private fun List<PointF>.toPolygonType(): CroppingState.PolygonType =
    if (isDefault()) CroppingState.PolygonType.RESET else CroppingState.PolygonType.DETECTION
