/*
 * Shows the single-scanning dialog for the current SingleScanningStep. A LoadingData step gets a
 * loading dialog, and a PresentingResult step gets a result dialog with discard and submit
 * actions. A MappingFailure step gets an error dialog with cancel and retry actions, and any other
 * step emits an empty group. Actions reach SingleScanningUseCaseViewModel through bound reference
 * objects created on every call. These compare equal when they wrap the same view model, since
 * FunctionReference equality checks name, signature, owner and receiver.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.animation.c_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialogError
import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialogLoading
import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialog
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode

import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

/**
 * useCase provides barcodeInfoMapping to the loading and error dialogs, and configuration.useCase
 * is the dialog configuration for the loading and result dialogs.
 */
internal class SingleUseCaseDialogsLambda(
    private val useCase: SingleScanningMode,
    private val configuration: BarcodeScannerScreenConfiguration,
    private val viewModel: SingleScanningUseCaseViewModel
) : Lambda<Unit>(4), Function4<c_2, SingleScanningStep, Composer, Int, Unit> {

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(
        UseCaseView: c_2,
        state: SingleScanningStep,
        composer: Composer, changed: Int
    ) {
        // Opens a trace section only while Compose tracing is recording, and traceEventEnd below
        // closes it.
        if (isTraceInProgress()) {
            traceEventStart(
                -2055447879,
                changed, -1,
                "io.gallero.sdk.ui_v2.barcode.common.SingleUseCaseDialogs.<anonymous>.<anonymous> " +
                        "(BarcodeScannerContent.kt:220)"
            )
        }

        when (state) {
            is SingleScanningStep.LoadingData -> {
                composer.startReplaceableGroup(1320967139)
                // Precondition for this branch and the next: configuration.useCase must be a
                // SingleScanningMode, or the cast throws ClassCastException.
                BarcodeInfoDialogLoading(
                    barcodeInfoMapping = useCase.barcodeInfoMapping,
                    dialog = configuration.useCase as SingleScanningMode,
                    composer = composer,
                    changed = 0
                )
                composer.endReplaceableGroup()
            }

            is SingleScanningStep.PresentingResult -> {
                composer.startReplaceableGroup(1321279464)
                // state.data is available through the smart cast from the is check, so only a
                // PresentingResult supplies result data.
                BarcodeInfoDialog(
                    dialog = configuration.useCase as SingleScanningMode,
                    barcodeDialogData = state.data,
                    onDiscardResult = SingleDiscardResultRef(viewModel),
                    onSubmitResult = SingleSubmitResultRef(viewModel),
                    composer = composer,
                    changed = 0
                )

                composer.endReplaceableGroup()
            }

            is SingleScanningStep.MappingFailure -> {
                composer.startReplaceableGroup(1321706489)
                // The error dialog takes its settings from useCase.barcodeInfoMapping, the same
                // object the loading dialog receives.
                BarcodeInfoDialogError(
                    dialog = useCase.barcodeInfoMapping,
                    onCancel = SingleCancelErrorDialogRef(viewModel),
                    onRetry = SingleRetryErrorDialogRef(viewModel),
                    composer = composer,
                    changed = 0
                )
                composer.endReplaceableGroup()
            }

            else -> {
                // A separate empty group lets Compose remove a previously shown dialog when the
                // step moves to one without a dialog.
                composer.startReplaceableGroup(1322044792)
                composer.endReplaceableGroup()
            }
        }

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
