/*
 * Turns one scanner result into the tracked list of barcode elements. Frame size, orientation,
 * finder rect and the element list sit in Ref holders shared with the caller, so each call reads
 * current values and writes the new list back. After processNewFrame is given mapBarcodeValues,
 * its keys decide which elements exist: matching old elements are reused and the rest are created
 * with the default style. Stale elements are removed on the main thread while each kept element
 * runs its highlight, data, style and animation jobs.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.util.view.PolygonViewHelper

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

import n0.j_2

internal suspend fun CoroutineScope.processBarcodes(
    frameWidth: Ref.IntRef,
    frameHeight: Ref.IntRef,
    result: BarcodeScannerResult?,
    mapBarcodeValues: MutableMap<BarcodeItem, Any?>,
    barcodeElements: Ref.ObjectRef<List<BarcodeElement<Any?>>>,
    defaultPolygonStyle: BarcodePolygonStyle,
    orientation: Ref.IntRef,
    finderRect: Ref.ObjectRef<j_2?>,
    shouldHighlight: (BarcodeItem) -> Boolean,
    getData: suspend (BarcodeItem) -> Any?,
    getPolygonStyle: (BarcodePolygonStyle, BarcodeItem) -> BarcodePolygonStyle,
    polygonHelper: PolygonViewHelper,
) {
    // A zero width or height means no frame size is known yet. Returning here leaves the element
    // list unchanged and avoids mapping polygons onto a zero-size frame.
    if (frameWidth.element == 0 || frameHeight.element == 0) return

    val barcodeItems = result?.barcodes ?: emptyList()

    processNewFrame(
        result = barcodeItems,
        mapBarcodeValues = mapBarcodeValues,
    )

    val newBarcodeElements = mapBarcodeValues.keys
        .toList()
        .map { barcode ->
            val existedElement = barcodeElements.element.firstOrNull {
                // Matching with compareBarcodeItems lets an element carry its cached animators and
                // data over between frames.
                compareBarcodeItems(it.barcodeItem, barcode)
            } ?: BarcodeElement(
                barcodeItem = barcode,
                polygonStyle = defaultPolygonStyle,
            )

            existedElement.apply {
                polygon = mapBarcodePolygonToPointsArray(
                    barcodeItem = barcode,
                    frameHeight = frameHeight.element,
                    frameWidth = frameWidth.element,
                    orientation = orientation.element,
                    finderRect = finderRect.element,
                )
            }
        }

    val elementsToDelete = barcodeElements.element.filterNot { newBarcodeElements.contains(it) }
    // The removal is launched without waiting for it, so it can overlap the jobs below.
    launch(Dispatchers.Main) {
        removeOldElements(elementsToDelete)
    }

    // Elements are handled one after another; the jobs of a single element run in parallel.
    newBarcodeElements
        .forEach { barcodeElement ->
            awaitAll(
                async(Dispatchers.Default) { processHighlightJob(barcodeElement, shouldHighlight) },
                async(Dispatchers.Default) { getDataJob(barcodeElement, getData) },
                async(Dispatchers.Default) { getPolygonStyleJob(getPolygonStyle, defaultPolygonStyle, barcodeElement) },
                async(Dispatchers.Default) { applyPolygonAnimationJob(barcodeElement, polygonHelper) },
            )
        }

    // This is written only after every job has finished, so the next call matches against fully
    // processed elements.
    barcodeElements.element = newBarcodeElements
}
