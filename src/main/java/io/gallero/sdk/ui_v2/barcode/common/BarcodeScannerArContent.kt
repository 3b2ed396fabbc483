/*
 * Chooses the AR overlay for the scanning screen from the view model's concrete type, as a
 * composable lambda built from a results flow, configuration and density. Single and multiple
 * scanning share DefaultArView, and find-and-pick gets FindAndPickArView. Both receive the view
 * model's frameSizeFlow, so results can be drawn against the frame size.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Density
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import kotlinx.coroutines.flow.Flow

internal class BarcodeScannerArContent(
  private val viewModel: BaseBarcodeViewModel,
  private val barcodesFlow: Flow<BarcodeScannerResult>,
  private val configuration: BarcodeScannerScreenConfiguration,
  private val density: Density
) : @Composable () -> Unit {

  @Composable
  override fun invoke() {
    // With no else branch, any other view model subtype draws no overlay at all.
    when {
      viewModel is SingleScanningUseCaseViewModel || viewModel is MultipleScanningUseCaseViewModel ->
        DefaultArView(
          barcodesFlow = barcodesFlow,
          frameFlow = viewModel.frameSizeFlow,
          viewModel = viewModel,
          configuration = configuration,
          density = density
        )

      viewModel is FindAndPickUseCaseViewModel -> {
        FindAndPickArView(
          barcodesFlow = barcodesFlow,
          frameFlow = viewModel.frameSizeFlow,
          viewModel = viewModel,
          configuration = configuration,
          density = density
        )
      }
    }
  }
}
