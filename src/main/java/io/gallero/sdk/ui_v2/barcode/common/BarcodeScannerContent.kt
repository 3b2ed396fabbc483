/*
 * Builds the Compose pieces of the barcode scanner screen: AR overlays that style and label each
 * tracked barcode, modal dialogs for each scanning use case, bottom-spacing helpers, and the
 * column that holds the hint and the camera action bar. Both AR views pass the barcode and frame
 * flows to GalleroBarcodesArOverlay. They answer its highlight, per-item data and click callbacks
 * by asking the view model, so item state stays in the view model and these functions only map it
 * to styles and badges. The dialog functions read the view model's state flows to choose
 * visibility, content and colours, and send every button press back to view model methods. The
 * spacing helpers branch on use case, sheet mode and orientation, and most branches add the system
 * bar bottom inset.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.min
import dimens.Dimens
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseViewModel.FindAndPickDialogConfirmation
import io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseViewModel.FindAndPickDialogEditCount
import io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseViewModel.FindAndPickDialogPartial
import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialog
import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialogError
import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialogLoading
import io.gallero.sdk.ui_v2.barcode.components.UpdateItemCountDialog
import io.gallero.sdk.ui_v2.barcode.components.bottomSheetToggleButtonLayoutHeight
import io.gallero.sdk.ui_v2.barcode.components.ar_tracking.ArOverlayCounterBadge
import io.gallero.sdk.ui_v2.barcode.components.ar_tracking.ArTrackingBarcodeView
import io.gallero.sdk.ui_v2.barcode.components.ar_tracking.ArTrackingBarcodeViewPlaceholder
import io.gallero.sdk.ui_v2.barcode.components.ar_tracking.BarcodePolygonStyle
import io.gallero.sdk.ui_v2.barcode.components.ar_tracking.FindAndPickArOverlayCounterBadge
import io.gallero.sdk.ui_v2.barcode.components.ar_tracking.FindAndPickArOverlayStateBadge
import io.gallero.sdk.ui_v2.barcode.components.ar_tracking.GalleroBarcodesArOverlay
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemInfoPosition
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeUseCase
import io.gallero.sdk.ui_v2.barcode.configuration.CollapsedVisibleHeight
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleBarcodesScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SheetMode
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.PolygonStyle
import io.gallero.sdk.ui_v2.common.components.GalleroAlert
import io.gallero.sdk.ui_v2.common.components.GalleroCameraActionBar
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.GalleroModalDialog
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import kotlinx.coroutines.flow.Flow
import kotlin.math.roundToInt

/** Height of the camera action bar that the sheet and the finder keep clear of. */
private val actionBarHeight: Dp = Dimens.ActionBar.height

/** Single scanning shows the same action bar, without a sheet under it. */
private val singleScanActionBarHeight: Dp = Dimens.ActionBar.height

/**
 * Renders the confirmation alert of a default-built FindAndPickScanningMode on a white box, with
 * both callbacks doing nothing.
 */
@Composable
private fun BarcodeInfoDialogPreviewNoButtons() {
    Box(modifier = Modifier
        .background(Color.White)) {
        GalleroAlert(
            config = FindAndPickScanningMode().confirmationAlertDialog,
            cancelClick = {},
            okClick = {}
        )
    }
}

/**
 * Works like the function above, but renders the default partialScannedAlertDialog configuration.
 */
@Composable
private fun BarcodeInfoDialogPreviewOneButton() {
    Box(modifier = Modifier
        .background(Color.White)) {
        GalleroAlert(
            config = FindAndPickScanningMode().partialScannedAlertDialog,
            cancelClick = {},
            okClick = {}
        )
    }
}

/**
 * Draws the AR overlay for the multiple and single scanning use cases; composing it with a
 * find-and-pick configuration throws IllegalStateException from the arOverlay lookup. The onClick
 * given to the overlay, the counter badge and the info view all call
 * viewModel.onArBarcodeItemClick, and the view model supplies highlight state and label data for
 * each item.
 */
@Composable
internal fun DefaultArView(
    barcodesFlow: Flow<BarcodeScannerResult>,
    frameFlow: Flow<FrameHandlerBase.PreviewFrame>,
    viewModel: BaseBarcodeViewModel,
    configuration: BarcodeScannerScreenConfiguration,
    density: Density,
) {
    // remember with no keys keeps the use case from the first composition, so a later
    // configuration with a different use case is not picked up while this composable stays in the
    // tree.
    val useCase = remember { configuration.useCase }
    // The when has no else branch and is used as a value, so the compiler treats these three
    // subtypes as every case; error() raises IllegalStateException for find-and-pick, which is
    // drawn by FindAndPickArView instead.
    val arOverlay = remember {
        when (useCase) {
            is MultipleScanningMode -> useCase.arOverlay
            is SingleScanningMode -> useCase.arOverlay
            is FindAndPickScanningMode -> error("FindAndPickScanningMode is not supported for this AR view")
        }
    }

    // The four colours are resolved on every recomposition rather than remembered; they are also
    // the keys of the remember that builds getPolygonStyle, so a changed colour produces a new
    // style lambda.
    val deselectedStrokeColor = with(arOverlay.polygon.deselected.strokeColor) { colorOrPalette() }
    val highlightedStrokeColor = with(arOverlay.polygon.selected.strokeColor) { colorOrPalette() }
    val deselectedFillColor = with(arOverlay.polygon.deselected.fillColor) { colorOrPalette() }
    val highlightedFillColor = with(arOverlay.polygon.selected.fillColor) { colorOrPalette() }
    // DISABLED suppresses the info view below each polygon; any other value shows it and is also
    // passed on to the counter badge.
    val overlayPosition = arOverlay.barcodeItemInfoPosition

    // The style lambda keeps every default field except those listed and converts the configured
    // dp values to pixels with the given density; for example, a corner radius of 8 at density 2.5
    // becomes 20 px. arOverlay needs no remember key because it is itself remembered once above.
    GalleroBarcodesArOverlay<BarcodeFormattedData>(
        barcodesFlow = barcodesFlow,
        frameFlow = frameFlow,
        onClick = { barcodeItem ->
            viewModel.onArBarcodeItemClick(barcodeItem)
        },
        shouldHighlight = { barcodeItem ->
            viewModel.shouldHighlight(barcodeItem)
        },
        getData = { barcodeItem ->
            viewModel.getFormattedData(barcodeItem)
        },
        getPolygonStyle = remember(
            deselectedStrokeColor,
            density,
            highlightedStrokeColor,
            deselectedFillColor,
            highlightedFillColor
        ) {
            { defaultStyle: BarcodePolygonStyle, item: BarcodeItem ->
                defaultStyle.copy(
                    drawPolygon = arOverlay.polygon.visible,
                    useFillHighlighted = true,
                    useFill = true,
                    cornerHighlightedRadius = with(density) { arOverlay.polygon.selected.cornerRadius.dp.toPx() },
                    cornerRadius = with(density) { arOverlay.polygon.deselected.cornerRadius.dp.toPx() },
                    strokeHighlightedWidth = with(density) { arOverlay.polygon.selected.strokeWidth.dp.toPx() },
                    strokeWidth = with(density) { arOverlay.polygon.deselected.strokeWidth.dp.toPx() },
                    strokeHighlightedColor = highlightedStrokeColor,
                    strokeColor = deselectedStrokeColor,
                    fillHighlightedColor = highlightedFillColor,
                    fillColor = deselectedFillColor,
                    shouldDrawShadows = false
                )
            }
        },
        view = { polygon, barcodeItem, barcodeData, isCodeHighlighted ->
            val counterBadge = arOverlay.counterBadge
            val showCounterBadge = barcodeData.count > 0 &&
                    (useCase as? MultipleScanningMode)?.mode == MultipleBarcodesScanningMode.COUNTING &&
                    counterBadge.visible
            if (showCounterBadge) {
                // This badge is drawn only when the item has a positive count, the use case is
                // MultipleScanningMode in COUNTING mode and the badge is enabled; for
                // SingleScanningMode the safe cast gives null, the comparison is false and no
                // badge is drawn. The same counterBadge config is passed as both counterBadge and
                // badge.
                ArOverlayCounterBadge(
                    counterBadge = counterBadge,
                    path = polygon,
                    overlayPosition = overlayPosition,
                    onBarcodeItemClicked = { viewModel.onArBarcodeItemClick(it) },
                    barcodeItem = barcodeItem,
                    data = barcodeData,
                    badge = counterBadge
                )
            }

            if (overlayPosition != BarcodeItemInfoPosition.DISABLED) {
                // The custom layout sizes this Box to its measured child and offsets the child
                // from the polygon bounds: centred horizontally on the bounds, with its top edge
                // at the bounds' bottom. For bounds centred at x = 300 and a child 120 px wide, x
                // = 300 - 60 = 240.
                Box(modifier = Modifier
                    .layout { measurable, constraints ->
                        // places the info view relative to the bounds of the barcode polygon
                        val placeable = measurable.measure(constraints)
                        // The bounds are recomputed from the path in every layout pass rather than
                        // cached.
                        val bounds = polygon.getBounds()
                        layout(placeable.width, placeable.height) {
                            // roundToInt snaps the float offsets to whole pixels; because the y
                            // offset uses the bottom edge, the view sits below the barcode instead
                            // of over it.
                            placeable.place(
                                x = (bounds.center.x - placeable.width / 2f).roundToInt(),
                                y = bounds.bottom.roundToInt()
                            )
                        }
                    }
                    .clickable {
                        // Tapping the info view is handled the same way as tapping the barcode
                        // polygon.
                        viewModel.onArBarcodeItemClick(barcodeItem)
                    }) {
                    // Loading and error both fall back to the placeholder, so in this branch the
                    // text view only receives fully loaded data.
                    if (!barcodeData.isLoading && !barcodeData.isError) {
                        //show default AR overlay text
                        ArTrackingBarcodeView(
                            config = arOverlay.barcodeItemConfiguration,
                            barcodeFormattedData = barcodeData,
                            isSelected = isCodeHighlighted,
                        )
                    } else {
                        //show placeholder when loading or error occurred
                        ArTrackingBarcodeViewPlaceholder(
                            config = arOverlay.barcodeItemConfiguration,
                            isSelected = isCodeHighlighted,
                        )
                    }
                }
            }
        },
    )
}

/**
 * Draws the find-and-pick AR overlay. Each barcode gets a state badge or a progress counter,
 * depending on its scanned count against its expected count, and its polygon colours follow the
 * same states. Composing it throws IllegalStateException when the configured use case is not
 * FindAndPickScanningMode.
 */
@Composable
internal fun FindAndPickArView(
    barcodesFlow: Flow<BarcodeScannerResult>,
    frameFlow: Flow<FrameHandlerBase.PreviewFrame>,
    viewModel: FindAndPickUseCaseViewModel,
    configuration: BarcodeScannerScreenConfiguration,
    density: Density,
) {
    // The safe cast plus error() turns a wrong use case into an IllegalStateException on first
    // composition; remember keeps the result of that first check.
    val useCase = remember {
        configuration.useCase as? FindAndPickScanningMode
            ?: error("FindAndPickScanningMode is not supported for this AR view")
    }
    val arOverlay = remember { useCase.arOverlay }

    // Colours for the three polygon states are resolved on each recomposition and captured by the
    // getPolygonStyle lambda below.
    val rejectedStrokeColor = with(arOverlay.polygon.rejected.strokeColor) { colorOrPalette() }
    val partialScannedStrokeColor = with(arOverlay.polygon.partiallyScanned.strokeColor) { colorOrPalette() }
    val completedStrokeColor = with(arOverlay.polygon.completed.strokeColor) { colorOrPalette() }
    val rejectedFillColor = with(arOverlay.polygon.rejected.fillColor) { colorOrPalette() }
    val partialScannedFillColor = with(arOverlay.polygon.partiallyScanned.fillColor) { colorOrPalette() }
    val completedFillColor = with(arOverlay.polygon.completed.fillColor) { colorOrPalette() }
    // Corner radii and stroke widths are converted from dp to pixels once per recomposition rather
    // than once per barcode; at density 3, a stroke width of 2 becomes 6 px.
    val rejectedCornerRadius = with(density) { arOverlay.polygon.rejected.cornerRadius.dp.toPx() }
    val partialScannedCornerRadius = with(density) { arOverlay.polygon.partiallyScanned.cornerRadius.dp.toPx() }
    val completedCornerRadius = with(density) { arOverlay.polygon.completed.cornerRadius.dp.toPx() }
    val rejectedStrokeWidth = with(density) { arOverlay.polygon.rejected.strokeWidth.dp.toPx() }
    val partialScannedStrokeWidth = with(density) { arOverlay.polygon.partiallyScanned.strokeWidth.dp.toPx() }
    val completedStrokeWidth = with(density) { arOverlay.polygon.completed.strokeWidth.dp.toPx() }

    // getPolygonStyle is not remembered here, so a new lambda is built on each recomposition, and
    // it calls getFormattedData again for every item it styles. Its highlighted fields use the
    // partially-scanned style while count is below expectedCount and the completed style
    // otherwise. Its plain fields use the partially-scanned style while loading and the rejected
    // style otherwise. For example, count 3 of 5 that is not loading gets partial highlighted
    // fields and rejected plain fields.
    GalleroBarcodesArOverlay<BarcodeFormattedData>(
        barcodesFlow = barcodesFlow,
        frameFlow = frameFlow,
        onClick = { barcodeItem ->
            viewModel.onArBarcodeItemClick(barcodeItem)
        },
        shouldHighlight = { barcodeItem ->
            viewModel.shouldHighlight(barcodeItem)
        },
        getData = { barcodeItem ->
            viewModel.getFormattedData(barcodeItem)
        },
        view = { polygon, barcodeItem, barcodeData, isCodeHighlighted ->
            val badge = arOverlay.badge
            if (barcodeData.isLoading) {
                // The branches are tested in order, so loading wins over every count: a loading
                // item with count 0 still gets the partially-scanned badge with the touch icon,
                // not the rejected one. The later checks map count 0 to rejected, a count at or
                // above the expected count to completed, and anything in between to the counter.
                FindAndPickArOverlayStateBadge(
                    badge = badge.partiallyScanned,
                    path = polygon,
                    icon = painterResource(id = R.drawable.ic_touch_app),
                    onClicked = { viewModel.onArBarcodeItemClick(barcodeItem) }
                )
            } else if (barcodeData.count == 0) {
                // Count 0 is checked before the completion test, so an item with count 0 and
                // expected count 0 shows as rejected, not completed.
                FindAndPickArOverlayStateBadge(
                    badge = badge.rejected,
                    path = polygon,
                    icon = painterResource(id = R.drawable.baseline_close_24),
                    onClicked = { viewModel.onArBarcodeItemClick(barcodeItem) }
                )
            } else if (barcodeData.count >= barcodeData.expectedCount) {
                // The test uses >=, so over-scanning, such as count 7 against an expected 5, still
                // shows as completed.
                FindAndPickArOverlayStateBadge(
                    badge = badge.completed,
                    path = polygon,
                    icon = painterResource(id = R.drawable.baseline_check_24),
                    onClicked = { viewModel.onArBarcodeItemClick(barcodeItem) }
                )
            } else {
                // Only positive counts below the expected count reach this branch; for example,
                // count 2 of 5 passes count 2 and expectedCount 5 to the counter badge.
                FindAndPickArOverlayCounterBadge(
                    badge = badge.partiallyScanned,
                    path = polygon,
                    count = barcodeData.count,
                    expectedCount = barcodeData.expectedCount,
                    onClicked = { viewModel.onArBarcodeItemClick(barcodeItem) }
                )
            }
        },
        getPolygonStyle = { defaultStyle, item ->
            val barcodeData = viewModel.getFormattedData(item)
            val isPartial = barcodeData.count < barcodeData.expectedCount
            defaultStyle.copy(
                drawPolygon = arOverlay.polygon.visible,
                useFillHighlighted = true,
                useFill = true,
                cornerHighlightedRadius = if (isPartial) partialScannedCornerRadius else completedCornerRadius,
                cornerRadius = if (barcodeData.isLoading) partialScannedCornerRadius else rejectedCornerRadius,
                strokeHighlightedWidth = if (isPartial) partialScannedStrokeWidth else completedStrokeWidth,
                strokeWidth = if (barcodeData.isLoading) partialScannedStrokeWidth else rejectedStrokeWidth,
                strokeHighlightedColor = if (isPartial) partialScannedStrokeColor else completedStrokeColor,
                strokeColor = if (barcodeData.isLoading) partialScannedStrokeColor else rejectedStrokeColor,
                fillHighlightedColor = if (isPartial) partialScannedFillColor else completedFillColor,
                fillColor = if (barcodeData.isLoading) partialScannedFillColor else rejectedFillColor,
                shouldDrawShadows = false,
            )
        }
    )
}

/**
 * Shows one modal for the find-and-pick flow. Its content, sheet colour and scrim colour all
 * follow the current value of viewModel.dialog, while viewModel.showDialog alone controls
 * visibility. Dismissing the modal calls onCancelBarcodeCounter.
 */
@Composable
internal fun FindAndPickUseCaseDialogs(
    viewModel: FindAndPickUseCaseViewModel,
    configuration: BarcodeScannerScreenConfiguration,
) {
    // The dialog is collected as State so that both the colour choices and the AnimatedContent
    // target recompose when it changes.
    val dialog = viewModel.dialog.collectAsState()
    // This is an unchecked cast, so any other use case fails here with ClassCastException.
    val useCase = configuration.useCase as FindAndPickScanningMode
    // Any dialog value that matches none of the three types falls back to the manual count edit
    // colours.
    val sheetColor = with(
        when (dialog.value) {
            is FindAndPickDialogEditCount -> useCase.manualCountEditDialog.sheetColor
            is FindAndPickDialogConfirmation -> useCase.confirmationAlertDialog.sheetColor
            is FindAndPickDialogPartial -> useCase.partialScannedAlertDialog.sheetColor
            else -> useCase.manualCountEditDialog.sheetColor
        }
    ) { colorOrPalette() }
    // The scrim colour uses the same mapping and fallback as the sheet colour.
    val modalOverlayColor = with(
        when (dialog.value) {
            is FindAndPickDialogEditCount -> useCase.manualCountEditDialog.modalOverlayColor
            is FindAndPickDialogConfirmation -> useCase.confirmationAlertDialog.modalOverlayColor
            is FindAndPickDialogPartial -> useCase.partialScannedAlertDialog.modalOverlayColor
            else -> useCase.manualCountEditDialog.modalOverlayColor
        }
    ) { colorOrPalette() }

    // The modal is centred and inset 16 dp from each side and 56 dp from the bottom; the multiple
    // and single dialog modals use the same insets.
    GalleroModalDialog(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .padding(bottom = 56.dp),
        dialogAlignment = Alignment.Center,
        dialogVisible = viewModel.showDialog.collectAsState().value,
        background = sheetColor,
        scrimColor = modalOverlayColor,
        onDismissClick = {
            viewModel.onCancelBarcodeCounter()
        },
        content = {
            AnimatedContent(targetState = dialog.value) { state ->
                when (state) {
                    is FindAndPickDialogEditCount -> {
                        // Submitting the count goes to the item the dialog was opened for, and
                        // cancelling goes through onCancelBarcodeCounter, the same as dismissing
                        // the dialog.
                        UpdateItemCountDialog(
                            config = useCase.manualCountEditDialog,
                            dialogState = state.data,
                            onUpdateClick = { viewModel.onSetBarcodeCounter(state.data.uuid, it) },
                            onCancelClick = { viewModel.onCancelBarcodeCounter() },
                        )
                    }

                    is FindAndPickDialogPartial -> {
                        // Submitting anyway approves the partial result; cancelling discards the
                        // alert and scanning goes on.
                        GalleroAlert(
                            config = useCase.partialScannedAlertDialog,
                            okClick = { viewModel.onSubmitApproved() },
                            cancelClick = { viewModel.onConfirmationDiscarded() },
                        )
                    }

                    is FindAndPickDialogConfirmation -> {
                        // This alert uses the same callbacks as the partial alert, so confirming
                        // approves submission and cancelling discards the confirmation; only the
                        // alert configuration differs.
                        GalleroAlert(
                            config = useCase.confirmationAlertDialog,
                            okClick = { viewModel.onSubmitApproved() },
                            cancelClick = { viewModel.onConfirmationDiscarded() },
                        )
                    }

                    else -> {}
                }
            }
        }
    )
}

/**
 * Stacks the user guidance hint between two spacers; the hint's visibility, background and text
 * all come from configuration.userGuidance.
 */
@Composable
fun Hint(modifier: Modifier, configuration: BarcodeScannerScreenConfiguration) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // sizeIn sets only a minimum height, so each spacer takes at least 8 dp whether or not the
        // hint is visible.
        Spacer(modifier = Modifier.sizeIn(minHeight = 8.dp))
        GalleroCameraHint(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .wrapContentSize(),
            visible = configuration.userGuidance.visible,
            background = configuration.userGuidance.background,
            text = configuration.userGuidance.title
        )
        Spacer(modifier = Modifier.sizeIn(minHeight = 8.dp))
    }
}

/**
 * These are two independent modals driven by separate flows, and both dismiss through
 * onCancelBarcodeCounter. The error modal passes no colours or alignment, so it takes
 * galleroModalDialog's defaults.
 */
@Composable
internal fun MultipleUseCaseDialogs(
    viewModel: MultipleScanningUseCaseViewModel,
    configuration: BarcodeScannerScreenConfiguration,
) {
    // showCountEditDialog/showErrorDialog decide whether the dialogs are visible
    val useCase = configuration.useCase as MultipleScanningMode

    //Edit count modal
    GalleroModalDialog(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .padding(bottom = 56.dp),
        dialogAlignment = Alignment.Center,
        dialogVisible = viewModel.showCountEditDialog.collectAsState().value,
        background = with(useCase.manualCountEditDialog.sheetColor) { colorOrPalette() },
        scrimColor = with(useCase.manualCountEditDialog.modalOverlayColor) { colorOrPalette() },
        onDismissClick = {
            viewModel.onCancelBarcodeCounter()
        },
        content = {
            AnimatedContent(targetState = viewModel.countEditDialog.collectAsState().value) { state ->
                // The dialog data is null only while the dialog is hidden.
                if (state != null) UpdateItemCountDialog(
                    config = useCase.manualCountEditDialog,
                    dialogState = state,
                    onUpdateClick = { viewModel.onSetBarcodeCounter(state.uuid, it) },
                    onCancelClick = { viewModel.onCancelBarcodeCounter() },
                )
            }
        }
    )

    //Error modal
    GalleroModalDialog(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .padding(bottom = 56.dp),
        dialogVisible = viewModel.showErrorDialog.collectAsState().value,
        onDismissClick = {
            viewModel.onCancelBarcodeCounter()
        },
        content = {
            val mapping = useCase.barcodeInfoMapping
            BarcodeInfoDialogError(
                config = mapping,
                discardClick = { viewModel.onCancelErrorDialogClick() },
                retryClick = { viewModel.onRetryErrorDialogClicked() },
            )
        }
    )
}

/**
 * Runs the single scanning flow through one modal: viewModel.uiSteps picks the content and
 * colours, and viewModel.showDialog controls visibility. The dismiss callback does nothing, so the
 * only view model calls made from this modal come from the buttons of the error and result
 * dialogs.
 */
@Composable
internal fun SingleUseCaseDialogs(
    viewModel: SingleScanningUseCaseViewModel,
    configuration: BarcodeScannerScreenConfiguration,
) {
    // singleCodeState is used in 'dialogContent' to decide which dialog to show
    // showDialog decides whether the dialog is visible
    val singleCodeState = viewModel.uiSteps.collectAsState()
    // This is an unchecked cast, so a non-single use case fails here with ClassCastException.
    val useCase = configuration.useCase as SingleScanningMode

    // The loading and mapping-failure steps take their scrim and sheet colours from
    // barcodeInfoMapping; the result step and every other step use the use case's own colours.
    GalleroModalDialog(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .padding(bottom = 56.dp),
        dialogVisible = viewModel.showDialog.collectAsState().value,
        scrimColor = when (singleCodeState.value) {
            is SingleScanningStep.LoadingData -> useCase.barcodeInfoMapping.modalOverlayColor
            is SingleScanningStep.MappingFailure -> useCase.barcodeInfoMapping.modalOverlayColor
            is SingleScanningStep.PresentingResult -> useCase.modalOverlayColor
            else -> useCase.modalOverlayColor
        }.colorOrPalette(),
        background = when (singleCodeState.value) {
            is SingleScanningStep.LoadingData -> useCase.barcodeInfoMapping.sheetColor
            is SingleScanningStep.MappingFailure -> useCase.barcodeInfoMapping.sheetColor
            is SingleScanningStep.PresentingResult -> useCase.sheetColor
            else -> useCase.sheetColor
        }.colorOrPalette(),
        onDismissClick = {},
        content = {
            AnimatedContent(targetState = singleCodeState.value) { state ->
                when (state) {
                    is SingleScanningStep.LoadingData -> {
                        // The loading view gets no callbacks, so nothing in this step calls the
                        // view model.
                        BarcodeInfoDialogLoading(
                            config = useCase.barcodeInfoMapping,
                            useCase = useCase,
                        )
                    }

                    is SingleScanningStep.MappingFailure -> {
                        // Discard and retry are the two ways out of a mapping failure from this
                        // dialog.
                        BarcodeInfoDialogError(
                            config = useCase.barcodeInfoMapping,
                            discardClick = { viewModel.onCancelErrorDialogClick() },
                            retryClick = { viewModel.onRetryErrorDialogClicked() },
                        )
                    }

                    is SingleScanningStep.PresentingResult -> {
                        // state.data is the result carried by the PresentingResult step, and it is
                        // handed to the dialog as is.
                        BarcodeInfoDialog(
                            useCase = useCase,
                            data = state.data,
                            closeClick = {
                                viewModel.onDiscardResultClick()
                            },
                            submitClick = {
                                viewModel.onSubmitResultClick()
                            }
                        )
                    }

                    else -> {}
                }
            }
        }
    )
}

/**
 * Returns the bottom padding for floating buttons over the camera, chosen by use case, sheet mode
 * and orientation; landscape means width greater than height.
 */
@Composable
fun calculateFabScreenBottomPadding(screenWidth: Dp, screenHeight: Dp, useCase: BarcodeUseCase): Dp {
    // This is the system bar bottom inset from the shared safe-area padding; only the
    // collapsed-sheet branches here use it.
    val systemBarBottomPadding = getSaveAreaPadding().calculateBottomPadding()
    return when (useCase) {
        is SingleScanningMode -> if (screenWidth > screenHeight) {
            // In landscape single scanning the buttons get no extra bottom padding.
            0.dp
        } else {
            // In portrait this is ten percent of the height, capped at 100 dp, minus the base
            // bottom inset, and never below zero. At 800 dp height it is 80 dp minus the base
            // inset; at 1200 dp the cap gives 100 dp minus the inset.
            max(0.dp, min(100.dp, screenHeight * 0.1f) - Dimens.Screen.baseBottomInset)
        }

        is MultipleScanningMode -> when (useCase.sheet.mode) {
            // With a toggle button, the padding equals the button layout height and ignores the
            // system bar inset.
            SheetMode.BUTTON -> bottomSheetToggleButtonLayoutHeight
            // A collapsed sheet adds its fixed inset on top of the system bar inset.
            SheetMode.COLLAPSED_SHEET -> systemBarBottomPadding + Dimens.Screen.collapsedSheetInset
        }

        is FindAndPickScanningMode -> when (useCase.sheet.mode) {
            // Find-and-pick follows the same rules as multiple scanning.
            SheetMode.BUTTON -> bottomSheetToggleButtonLayoutHeight
            SheetMode.COLLAPSED_SHEET -> systemBarBottomPadding + Dimens.Screen.collapsedSheetInset
        }
    }
}

/**
 * Returns how much space the finder must leave free at the bottom. The base is the base bottom
 * inset plus the action bar height. When considerUseCase is false, it adds the extra finder inset
 * and 16 dp; otherwise the use case and sheet mode decide.
 */
@Composable
fun calculateFinderBottomSafeArea(
    screenWidth: Dp,
    screenHeight: Dp,
    useCase: BarcodeUseCase,
    considerUseCase: Boolean,
): Dp {
    val systemBarBottomPadding = getSaveAreaPadding().calculateBottomPadding()
    // This is a var because the toggle-button branches replace it; the other branches either read
    // it unchanged or do not use it.
    var bottomPadding = Dimens.Screen.baseBottomInset + actionBarHeight
    val isLandscape = screenWidth > screenHeight
    return when {
        // This branch adds no system bar inset, unlike the others.
        !considerUseCase -> bottomPadding + Dimens.Screen.extraFinderInset + 16.dp

        useCase is MultipleScanningMode -> {
            when (useCase.sheet.mode) {
                // In button mode the toggle button height is added to the base padding.
                SheetMode.BUTTON -> bottomPadding =
                    bottomSheetToggleButtonLayoutHeight + Dimens.Screen.baseBottomInset + actionBarHeight

                // A collapsed sheet keeps the base padding unchanged.
                SheetMode.COLLAPSED_SHEET -> {}
            }
            // The system bar inset is added last, after the sheet mode has adjusted the base.
            systemBarBottomPadding + bottomPadding
        }

        // This branch mirrors the multiple scanning branch.
        useCase is FindAndPickScanningMode -> {
            when (useCase.sheet.mode) {
                SheetMode.BUTTON -> bottomPadding =
                    bottomSheetToggleButtonLayoutHeight + Dimens.Screen.baseBottomInset + actionBarHeight

                SheetMode.COLLAPSED_SHEET -> {}
            }
            systemBarBottomPadding + bottomPadding
        }

        // Single scanning reserves ten percent of the height, at most 100 dp, and only in
        // portrait. At 900 dp in portrait, the result is the system inset plus the base padding
        // plus 90 dp. Landscape also drops the action bar height, leaving the system inset plus
        // the base bottom inset.
        useCase is SingleScanningMode -> {
            val sheetSpace = if (isLandscape) 0.dp else min(100.dp, screenHeight * 0.1f)
            systemBarBottomPadding + (if (isLandscape) {
                Dimens.Screen.baseBottomInset + sheetSpace
            } else {
                bottomPadding + sheetSpace
            })
        }

        else -> systemBarBottomPadding + bottomPadding
    }
}

/**
 * Returns the visible height of the collapsed sheet, or zero when no collapsed sheet is shown.
 * SMALL takes ten percent of the screen height up to 100 dp and LARGE takes thirty percent up to
 * 300 dp, both plus the system bar inset. At 900 dp height SMALL gives 90 dp and LARGE 270 dp; at
 * 1200 dp the caps give 100 dp and 300 dp.
 */
@Composable
fun calculateSheetPickHeight(
    screenWidth: Dp,
    screenHeight: Dp,
    configuration: BarcodeScannerScreenConfiguration,
): Dp {
    val systemBarBottomPadding = getSaveAreaPadding().calculateBottomPadding()
    return when (val useCase = configuration.useCase) {
        is SingleScanningMode -> 0.dp

        is MultipleScanningMode -> when (useCase.sheet.mode) {
            // In button mode this height is zero.
            SheetMode.BUTTON -> 0.dp
            SheetMode.COLLAPSED_SHEET -> systemBarBottomPadding + when (useCase.sheet.collapsedVisibleHeight) {
                CollapsedVisibleHeight.SMALL -> min(100.dp, screenHeight * 0.1f)
                CollapsedVisibleHeight.LARGE -> min(300.dp, screenHeight * 0.3f)
            }
        }

        is FindAndPickScanningMode -> when (useCase.sheet.mode) {
            // Find-and-pick uses the same sizes as multiple scanning.
            SheetMode.BUTTON -> 0.dp
            SheetMode.COLLAPSED_SHEET -> systemBarBottomPadding + when (useCase.sheet.collapsedVisibleHeight) {
                CollapsedVisibleHeight.SMALL -> min(100.dp, screenHeight * 0.1f)
                CollapsedVisibleHeight.LARGE -> min(300.dp, screenHeight * 0.3f)
            }
        }
    }
}

/**
 * Returns the distance from the bottom edge to the action bar: the system bar inset plus the
 * action bar height, except for single scanning in landscape, where it is the inset alone.
 */
@Composable
fun getActionBarBottomPadding(screenWidth: Dp, screenHeight: Dp, useCase: BarcodeUseCase): Dp {
    val systemBarBottomPadding = getSaveAreaPadding().calculateBottomPadding()
    return when (useCase) {
        is MultipleScanningMode -> systemBarBottomPadding + actionBarHeight
        is SingleScanningMode -> systemBarBottomPadding +
                (if (screenWidth > screenHeight) 0.dp else singleScanActionBarHeight)

        is FindAndPickScanningMode -> systemBarBottomPadding + actionBarHeight
    }
}

/**
 * Lays out the hint and the camera action bar in a centred column. The hint's layout goes through
 * the measure block from hintHeightMeasure, which receives the hintHeight state. The action bar
 * reads the view model's flash, camera-module and zoom flows as State objects and forwards its
 * actions to viewModel.onAction.
 */
@Composable
internal fun BarcodeScannerContent(
    contentHeight: Float,
    density: Density,
    configuration: BarcodeScannerScreenConfiguration,
    hintHeight: MutableState<Dp>,
    viewModel: BaseBarcodeViewModel,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Keyed only on density and contentHeight, so the measure block is rebuilt when either
        // changes and reused otherwise.
        val hintHeightModifier = remember(density, contentHeight) {
            // contentHeight arrives as a Float and is read here as a count of dp, not pixels.
            hintHeightMeasure(hintHeight, configuration, density, contentHeight.dp)
        }
        Hint(
            modifier = Modifier
                .wrapContentHeight()
                .layout(hintHeightModifier),
            configuration = configuration
        )
        // This box has the action bar's fixed height, with the bar aligned to its bottom.
        Box(
            modifier = Modifier.height(Dimens.ActionBar.height),
            contentAlignment = Alignment.BottomCenter
        ) {
            // The State objects are passed down instead of their values, so the values are read
            // inside the action bar.
            val flashEnabled = viewModel.flashEnabled.collectAsState()
            val flashButtonEnabled = viewModel.flashButtonEnabled.collectAsState()
            val zoomState = viewModel.zoomState.collectAsState()
            // derivedStateOf narrows the zoom state to its factor, so readers recompose only when
            // the factor changes, not on other zoom state updates.
            val zoomFactor = remember { derivedStateOf { zoomState.value.zoomFactor } }
            val cameraModule = viewModel.cameraModule.collectAsState()
            // onAction is a method reference, so every action from the bar goes straight to the
            // view model.
            GalleroCameraActionBar(
                config = configuration.actionBar,
                flashEnabled = flashEnabled,
                cameraModule = cameraModule,
                flashButtonEnabled = flashButtonEnabled,
                zoomState = zoomFactor,
                onAction = viewModel::onAction,
            )
        }
    }
}
