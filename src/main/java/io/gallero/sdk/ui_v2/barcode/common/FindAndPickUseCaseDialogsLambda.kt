/*
 * Shows the find-and-pick dialog that matches the dialog state held by
 * FindAndPickUseCaseViewModel, as a four-argument function object whose composable invoke takes a
 * c_2 receiver, the state, the Composer and change flags. An edit-count state shows
 * UpdateItemCountDialog, while the confirmation and partial states each show DividerThickness with
 * their own alert settings. Every other state shows nothing. User actions flow back to viewModel
 * through callbacks created on each call, and the submit callback for a count edit also receives
 * the state it came from.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.animation.c_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import io.gallero.sdk.ui_v2.barcode.components.UpdateItemCountDialog
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.common.components.DividerThickness

import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

/**
 * configuration supplies the edit-count dialog settings through its useCase, while the useCase
 * field supplies the confirmation and partial alert settings.
 */
internal class FindAndPickUseCaseDialogsLambda(
    private val configuration: BarcodeScannerScreenConfiguration,
    private val viewModel: FindAndPickUseCaseViewModel,
    private val useCase: FindAndPickScanningMode,
) : Lambda<Unit>(4), Function4<c_2, FindAndPickUseCaseViewModel.FindAndPickDialog, Composer, Int, Unit> {

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(
        UseCaseView: c_2, state: FindAndPickUseCaseViewModel.FindAndPickDialog, composer: Composer, changed: Int
    ) {
        // When Compose tracing is active, this records the call as a trace section that
        // traceEventEnd closes at the bottom.
        if (isTraceInProgress()) {
            traceEventStart(1971235088, changed, -1, "io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseDialogs.<anonymous>.<anonymous> (BarcodeScannerContent.kt:330)")
        }
        // Each branch runs in its own replaceable group so the composer can tell the shown dialogs apart
        when (state) {
            is FindAndPickUseCaseViewModel.FindAndPickDialogEditCount -> {
                composer.startReplaceableGroup(-1750553921)
                // Precondition: configuration.useCase must be a FindAndPickScanningMode, or the
                // cast throws ClassCastException; changed = 0 gives the callee no stability hints,
                // so it compares each argument itself.
                UpdateItemCountDialog(
                    dialog = (configuration.useCase as FindAndPickScanningMode).manualCountEditDialog,
                    data = state.data,
                    onHideDialog = FindAndPickEditCountDismissed(viewModel),
                    onSetCount = FindAndPickEditCountSubmitted(viewModel, state),
                    composer = composer,
                    changed = 0
                )
                composer.endReplaceableGroup()
            }

            // This branch is matched by equality rather than by type, so it fires only for that
            // exact value.
            FindAndPickUseCaseViewModel.FindAndPickDialogConfirmation -> {
                composer.startReplaceableGroup(-1749970191)
                DividerThickness(
                    dialog = useCase.confirmationAlertDialog,
                    onDismiss = FindAndPickConfirmationDismissed(viewModel),
                    onSubmit = FindAndPickConfirmationSubmitted(viewModel),
                    composer = composer,
                    changed = 0)
                composer.endReplaceableGroup()
            }
            FindAndPickUseCaseViewModel.FindAndPickDialogPartial -> {
                composer.startReplaceableGroup(-1749593169)
                DividerThickness(
                    dialog = useCase.partialScannedAlertDialog,
                    onDismiss = FindAndPickPartialDismissed(viewModel),
                    onSubmit = FindAndPickPartialSubmitted(viewModel),
                    composer = composer,
                    changed = 0
                )
                composer.endReplaceableGroup()
            }
            // None and any unmatched state each emit an empty group under its own key, so moving
            // to them drops the dialog the earlier group held.
            FindAndPickUseCaseViewModel.None -> {
                composer.startReplaceableGroup(-1749243427)
                composer.endReplaceableGroup()
            }
            else -> {
                composer.startReplaceableGroup(-1749223649)
                composer.endReplaceableGroup()
            }
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
