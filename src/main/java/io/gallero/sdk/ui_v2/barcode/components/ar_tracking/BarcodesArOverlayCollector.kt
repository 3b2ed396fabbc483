/*
 * Subscribes to scanner results and rebuilds the AR overlay for each emitted result by calling
 * updateBarcodeOverlay off the main thread. Frame size, orientation, finder rect and the
 * path-to-element map are passed as Ref holders, and the per-item element map is passed as a
 * mutable map. Each update therefore reads and writes state that the caller also holds, and values
 * the caller changes are seen on the next result.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import android.graphics.RectF
import androidx.compose.ui.graphics.Path
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.util.view.PolygonViewHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext

private suspend fun CoroutineScope.collectBarcodes(
    barcodesFlow: SharedFlow<BarcodeScannerResult>,
    frameWidth: Ref.IntRef,
    frameHeight: Ref.IntRef,
    mapBarcodeValues: MutableMap<BarcodeItem, BarcodeElement<BarcodeItem>>,
    barcodeElements: Ref.ObjectRef<Map<Path, BarcodeElement<BarcodeItem>>>,
    defaultPolygonStyle: BarcodePolygonStyle,
    orientation: Ref.IntRef,
    finderRect: Ref.ObjectRef<RectF?>,
    shouldHighlight: (BarcodeItem) -> Boolean,
    getData: (BarcodeItem, BarcodeScannerResult) -> BarcodeItem?,
    getPolygonStyle: (BarcodeItem, BarcodeScannerResult) -> BarcodePolygonStyle,
    polygonHelper: PolygonViewHelper
) {
    // launchIn starts collection as a child of the receiver scope and returns at once, and
    // collection ends when that scope is cancelled.
    barcodesFlow.onEach {
        // onEach waits for this block before it handles the next emission, so results are applied
        // one at a time in the order they arrive.
        withContext(Dispatchers.Default) {
            updateBarcodeOverlay(
                frameWidth,
                frameHeight,
                it,
                mapBarcodeValues,
                barcodeElements,
                defaultPolygonStyle,
                orientation,
                finderRect,
                shouldHighlight,
                getData,
                getPolygonStyle,
                polygonHelper
            )
        }
    }.launchIn(this)
}
