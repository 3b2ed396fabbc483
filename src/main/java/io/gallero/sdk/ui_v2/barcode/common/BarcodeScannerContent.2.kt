package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import dimens.Dimensions
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.common.components.galleroCameraActionBar

/**
 * Places the hint above a fixed-height camera action bar and reports the hint's measured height
 * through hintHeight.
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
        // Keyed only on density and contentHeight, so the tracker is rebuilt when either changes
        // and reused otherwise.
        val hintHeightModifier =
            remember(density, contentHeight) {
                HintHeightTracker(hintHeight, configuration, density, contentHeight)
            }
        Hint(
            modifier = Modifier
                .wrapContentHeight()
                .layout(hintHeightModifier),
            configuration = configuration
        )
        Box(
            modifier = Modifier.height(Dimensions.ActionBar.height),
            contentAlignment = Alignment.BottomCenter
        ) {
            // Passed on as State objects, so the action bar reads the current values itself.
            val flashEnabled = viewModel.flashEnabled.collectAsState()
            val flashButtonEnabled = viewModel.flashButtonEnabled.collectAsState()
            val zoomFactorUi = viewModel.zoomFactorUi.collectAsState()
            val cameraModule = viewModel.cameraModule.collectAsState()
            galleroCameraActionBar(
                configuration = configuration.actionBar,
                flashEnabled = flashEnabled,
                cameraModule = cameraModule,
                flashButtonEnabled = flashButtonEnabled,
                zoomFactorFrom0To1 = zoomFactorUi,
                zoomCallback = ZoomCallback(viewModel)
            )
        }
    }
}
