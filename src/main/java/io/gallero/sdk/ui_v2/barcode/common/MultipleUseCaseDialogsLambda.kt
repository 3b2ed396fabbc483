/*
 * Shows the manual count edit dialog for multiple-scanning mode whenever dialog data is present.
 * Cancelling goes to onCancelBarcodeCounter through a bound reference, and a submitted count goes
 * to onSetBarcodeCounter along with the uuid of the data on screen.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.animation.c_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import io.gallero.sdk.ui_v2.barcode.common.model.ManualEditDialogData
import io.gallero.sdk.ui_v2.barcode.components.UpdateItemCountDialog
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode

import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

internal class MultipleUseCaseDialogsLambda(
    private val configuration: BarcodeScannerScreenConfiguration,
    private val viewModel: MultipleScanningUseCaseViewModel,
) : Lambda<Unit>(4), Function4<c_2, ManualEditDialogData?, Composer, Int, Unit> {

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(
        UseCaseView: c_2,
        data: ManualEditDialogData?,
        composer: Composer, changed: Int
    ) {
        if (isTraceInProgress()) {
            traceEventStart(
                -274137348, changed, -1,
                "io.gallero.sdk.ui_v2.barcode.common.MultipleUseCaseDialogs.<anonymous>.<anonymous> " +
                        "(BarcodeScannerContent.kt:270)"
            )
        }

        // When data is null nothing is emitted, so no dialog appears.
        if (data != null) {
            // Precondition: configuration.useCase must be a MultipleScanningMode, or the cast
            // throws ClassCastException. Here 0x70 is the flag slot of invoke's second parameter,
            // data, so those flags are passed on unlike the zero used by the other dialog calls.
            UpdateItemCountDialog(
                dialog = (configuration.useCase as MultipleScanningMode).manualCountEditDialog,
                data = data,
                onHideDialog = MultipleCancelBarcodeCounterRef(viewModel),
                onSetCount = MultipleSetBarcodeCounterLambda(viewModel, data),
                composer = composer,
                // forwards only the change flags of `data`
                changed = changed and 0x70
            )
        }

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
