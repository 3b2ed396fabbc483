/*
 * Backs the crop screen for one scanned page: it looks up the page by an id from the screen
 * arguments, loads a preview bitmap and runs the document scanner on it to fill the detected
 * polygon and line-segment flows. The user's polygon and rotation live in CroppingState, and
 * derived StateFlows enable or disable the detect and reset actions. applyCrop sends only the
 * changed polygon or rotation to applyCropping and then signals the scan session. Setup in init
 * runs only when the page exists and the EdgeDetectionUI feature is licensed.
 */
package io.gallero.sdk.ui_v2.document.screen.crop

import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.sap.SdkFeature
import io.gallero.sdk.core.ImageRotation
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.document.DocumentDetectionStatus
import io.gallero.sdk.document.DocumentScanner
import io.gallero.sdk.process.DocumentQualityAnalyzer
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.utils.rotationFromDegrees
import io.gallero.sdk.ui_v2.document.configuration.CroppingScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentAnalysisMode
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.isSimilarWithThreshold
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import licensing.SapManagerProvider

class CroppingViewModel(
    val config: CroppingScreenConfiguration,
    val scanSession: ScanSession,
    val documentScanner: DocumentScanner,
    val documentAnalysisMode: DocumentAnalysisMode,
    val documentQualityAnalyzer: DocumentQualityAnalyzer,
    val bottomBarBackground: GalleroColor,
    val topBarBackground: GalleroColor,
    ioDispatcher: CoroutineContext,
    backgroundDispatcher: CoroutineContext,
    arguments: Bundle,
) : ViewModel() {

    val ioDispatcher: CoroutineContext = ioDispatcher

    val backgroundDispatcher: CoroutineContext = backgroundDispatcher

    private val pageId = arguments.getString("pageIdArg")

    /**
     * Each failed lookup reports exactly one error: a missing argument gives "Page id not found!",
     * and an id with no matching page gives the message built in also; page is then null and every
     * action returns early.
     */
    private val page: Page? = if (pageId != null) {
        scanSession.document.findPage(pageId)
    } else {
        viewModelScope.launch { scanSession.documentError("Page id not found!") }
        null
    }.also {
        if (it == null && pageId != null) {
            viewModelScope.launch { scanSession.documentError("Page with $pageId not found!") }
        }
    }

    val applying = MutableStateFlow(false)
    val previewBitmap: MutableStateFlow<Bitmap?> = MutableStateFlow(null)

    /**
     * Starts from the page's stored polygon, or from the full-image polygon when there is no page.
     */
    val state = CroppingState(
        page?.polygon ?: PolygonHelper.getFullPolygon()
    )

    // Polygon found by the document scanner on the preview bitmap
    internal val detectedPolygon: MutableStateFlow<List<PointF>?> = MutableStateFlow(null)

    /**
     * True only when the scanner found a polygon and the current one is not within the similarity
     * threshold of it. For example, a full-image polygon against a detected inner quad enables it,
     * and once the two match it disables. polygonTypeFlow is ignored but still triggers a new
     * calculation.
     */
    val detectEnabled: StateFlow<Boolean> =
        combine(
            state.polygonTypeFlow,
            state.polygonFlow,
            detectedPolygon
        ) { _, polygon, detected ->
            polygon to detected
        }.map { (polygon, detected) ->
            detected != null && !polygon.isSimilarWithThreshold(detected)
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = true
        )

    /**
     * True while the polygon differs from the full-image polygon, so reset is offered only after
     * the edges have moved.
     */
    val resetEnabled: StateFlow<Boolean> = combine(
        state.polygonTypeFlow,
        state.polygonFlow
    ) { _, polygon ->
        polygon
    }.map { polygon ->
        !polygon.isSimilarWithThreshold(PolygonHelper.getFullPolygon())
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = true
    )

    init {
        viewModelScope.launch {
            val page = page ?: return@launch
            val isLicensed =
                SapManagerProvider.get().checkFeature(SdkFeature.EdgeDetectionUI)
            if (!isLicensed) {
                scanSession.documentError("Feature SdkFeature.EdgeDetectionUI not licensed!")
                return@launch
            }
            // The bitmap is loaded on the IO dispatcher before any scan, because
            // updateMagneticLines reads previewBitmap and requires it to be non-null.
            previewBitmap.value = withContext(ioDispatcher) { pageBitmap(page) }

            // A page with no stored polygon gets a fresh detection. Otherwise its polygon is kept
            // and only the scanner hints are refreshed.
            if (page.polygon.isEmpty()) {
                detectPolygon()
            } else {
                updateMagneticLines()
            }
        }
    }

    /**
     * FILTERED_DOCUMENT uses the processed document image, and every other mode uses the original
     * capture.
     */
    private fun pageBitmap(page: Page) = when (documentAnalysisMode) {
        DocumentAnalysisMode.FILTERED_DOCUMENT -> page.documentImage
        else -> page.originalImage
    }

    private fun isPolygonModified(): Boolean {
        val polygon = page?.polygon ?: return false
        return !polygon.isSimilarWithThreshold(state.polygonFlow.value)
    }

    private fun isRotationChanged(): Boolean {
        return page?.rotation != state.rotationFlow.value.rotationFromDegrees()
    }

    private fun hasChanges(): Boolean = isRotationChanged() || isPolygonModified()

    private suspend fun updateMagneticLines() = withContext(backgroundDispatcher) {
        val result = documentScanner.scanFromBitmap(previewBitmap.value!!)
        if (result != null) {
            // A null result leaves all flows unchanged. When nothing is detected, only the
            // detected polygon is cleared, and the line segments are still updated.
            if (result.status == DocumentDetectionStatus.ERROR_NOTHING_DETECTED) {
                detectedPolygon.value = null
            } else {
                detectedPolygon.value = result.pointsNormalized
            }
            state.lineSegments.value = result.verticalLinesNormalized
            state.detectedLineSegmentsFlow.value = result.horizontalLinesNormalized
        }
    }

    fun applyCrop() {
        val page = page ?: return

        // If there are no changes, just continue
        if (!hasChanges()) {
            viewModelScope.launch {
                scanSession.notifyCroppingApplied()
            }
            return
        }

        // Only pass on the polygon and rotation that were actually changed
        val polygon = if (isPolygonModified()) state.polygonFlow.value else null

        val rotation: ImageRotation =
            if (isRotationChanged()) state.rotationFlow.value.rotationFromDegrees() else ImageRotation.NONE

        viewModelScope.launch {
            applying.value = true
            try {
                withContext(backgroundDispatcher) {
                    applyCropping(
                        page = page,
                        rotation = rotation,
                        normalizedPolygon = polygon,
                        viewModel = this@CroppingViewModel
                    )
                }
            } finally {
                // Runs in finally, so the session is notified even if applyCropping throws.
                scanSession.notifyCroppingApplied()
            }
        }
    }

    fun detectPolygon() {
        viewModelScope.launch {
            withContext(backgroundDispatcher) {
                detectPolygonInBackground(this@CroppingViewModel)
            }
        }
    }

    fun rotateLeft() {
        state.resetPolygon()
    }

    fun rotateRight() {
        state.rotate()
    }
}
