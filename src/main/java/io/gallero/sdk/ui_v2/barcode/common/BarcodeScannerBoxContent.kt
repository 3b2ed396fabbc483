/*
 * Builds the barcode scanner screen body inside a box. It works out a top offset from the theme's
 * large shape and sets up an optional AR overlay view that draws from barcodesFlow. It then sets
 * up a view finder overlay and places the camera with these. Last, it adds a bottom sheet toggle
 * button for the multiple-scanning or find-and-pick use cases when their sheet mode is BUTTON. The
 * camera gets its frame handling through CameraFrameSetup, which receives the preview flag, the AR
 * flag and the AR result handler.
 */
package io.gallero.sdk.ui_v2.barcode.common

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.ui_v2.barcode.components.BottomSheetToggleButton
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeUseCase
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SheetMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.components.ArComposeView
import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import io.gallero.sdk.ui_v2.common.components.NavBarSpacer
import io.gallero.sdk.ui_v2.common.components.rememberViewFinderOverlay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow

@Composable
internal fun mainContent(
    paddingValues: PaddingValues,
    modifier: Modifier,
    arOverlayEnabled: Boolean,
    context: Context,
    configuration: BarcodeScannerScreenConfiguration,
    safeArea: Dp,
    hintHeight: State<Dp>,
    viewModel: BaseBarcodeViewModel,
    backgroundColor: Color,
    useCase: BarcodeUseCase,
    barcodesFlow: MutableSharedFlow<BarcodeScannerResult>,
    density: Density,
    previewMode: Boolean,
    barcodesArResultHandler: BarcodeScannerFrameHandler.ResultHandler,
    scope: CoroutineScope,
    bottomSheetState: BottomSheetState,
) {
    // The box passes its constraints on, which the hint height and alignments below depend on.
    BoxWithConstraints(modifier) {
        // Converts the corner size to pixels and back to Dp.
        val localDensity = LocalDensity.current
        // Top start corner of the large theme shape, measured on the available box size
        val hintHeightPx = with(localDensity) {
            // A fixed corner such as 16.dp gives 16.dp whatever the box size. A percent corner is
            // taken from the smaller side, so 10% of a 300 by 600 dp box gives 30.dp.
            MaterialTheme.shapes.large.topStart
                .toPx(Size(maxWidth.toPx(), maxHeight.toPx()), localDensity)
                .toDp()
        }
        // The first two padding values stay 0; the end and bottom padding come from paddingValues.
        val contentModifier = Modifier
            .fillMaxSize()
            .padding(
                end = paddingValues.calculateEndPadding(LocalLayoutDirection.current),
                bottom = paddingValues.calculateBottomPadding(),
            )
        // view stays null when the AR overlay is disabled, and GalleroComposeCamera then receives
        // null. The AR content draws from barcodesFlow, so results emitted there reach this
        // overlay.
        val view: ArComposeView? = if (arOverlayEnabled) {
            // The view hosts its own composition. BarcodeScannerArContent returns a composable
            // that invoke() runs inside it.
            ArComposeView(context).apply {
                setContent {
                    BarcodeScannerArContent(viewModel, barcodesFlow, configuration, density).invoke()
                }
            }
        } else {
            null
        }

        // The top padding adds the safe area to the corner offset, for example 24.dp + 16.dp =
        // 40.dp. Reading hintHeight.value here makes this recompose whenever the hint height state
        // changes.
        val overlay = rememberViewFinderOverlay(
            viewFinder = configuration.viewFinder,
            topPadding = safeArea + hintHeightPx,
            hintHeight = hintHeight.value,
            bottomPadding = paddingValues.calculateBottomPadding(),
            bottomContent = { BarcodeScannerHintContent(configuration).invoke() },
        )

        // The camera is padded by contentModifier, while the overlay and the button below are laid
        // out against the full box.
        GalleroComposeCamera(
            modifier = contentModifier,
            viewModel = viewModel,
            cameraBackgroundColor = backgroundColor,
            finderConfiguration = overlay,
            cameraArOverlayView = view,
            onViewCreated = CameraFrameSetup(previewMode, viewModel, arOverlayEnabled, barcodesArResultHandler),
        )

        // Both checks are needed. The use case supplies the sheet configuration, and the
        // smart-cast view model supplies the count for the counter.
        if (useCase is MultipleScanningMode && viewModel is MultipleScanningUseCaseViewModel) {
            // With any other sheet mode no toggle button is drawn for this use case.
            if (useCase.sheet.mode == SheetMode.BUTTON) {
                // Aligned within the box, independent of the camera's padding.
                Column(
                    modifier = Modifier.align(Alignment.BottomCenter),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The count is collected as state, so the counter recomposes on each new
                    // value. The click toggles bottomSheetState in the given scope.
                    BottomSheetToggleButton(
                        modifier = Modifier.semantics(properties = MultipleScanningSheetButtonSemantics),
                        config = useCase.sheet.listButton,
                        counter = viewModel.count.collectAsState(),
                        onClick = MultipleScanningToggleBottomSheet(scope, bottomSheetState),
                    )
                    // Comes after the button in the top-arranged column, so it sits directly
                    // beneath it.
                    NavBarSpacer()
                }
            }
        }

        // Unlike multiple scanning, the button here goes straight into the box, with no column or
        // nav bar spacer.
        if (useCase is FindAndPickScanningMode && viewModel is FindAndPickUseCaseViewModel) {
            // As above, the button only appears in BUTTON sheet mode.
            if (useCase.sheet.mode == SheetMode.BUTTON) {
                // Here align is applied directly on the button's modifier before its semantics,
                // since it is a direct child of the box.
                BottomSheetToggleButton(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .semantics(properties = FindAndPickSheetButtonSemantics),
                    config = useCase.sheet.listButton,
                    counter = viewModel.count.collectAsState(),
                    onClick = FindAndPickToggleBottomSheet(scope, bottomSheetState),
                )
            }
        }
    }
}
