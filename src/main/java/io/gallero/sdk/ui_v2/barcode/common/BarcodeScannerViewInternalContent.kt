package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.barcode.components.FindAndPickBottomSheet
import io.gallero.sdk.ui_v2.barcode.components.MultipleBarcodesBottomSheet
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeUseCase
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Supplies the bottom sheet content of the scanner screen. As a ColumnScope extension it can be
 * passed as column content, and the sheet can then use weight.
 */
internal class BarcodeScannerViewInternalContent(
  private val viewModel: BaseBarcodeViewModel,
  private val useCase: BarcodeUseCase,
  private val scope: CoroutineScope,
  private val bottomSheetState: BottomSheetState
) : @Composable ColumnScope.() -> Unit {

  @Composable
  override fun invoke(galleroScaffold: ColumnScope) {
    // Only multiple and find-and-pick scanning get a bottom sheet; any other view model renders
    // nothing. The useCase cast must match the view model type, or it throws ClassCastException.
    when (viewModel) {
      is MultipleScanningUseCaseViewModel -> MultipleBarcodesBottomSheet(
        modifier = galleroScaffold.run {
          // weight with fill = false lets the sheet use up to the remaining column height but
          // shrink to its content. weight exists only in ColumnScope, hence run on
          // galleroScaffold.
          Modifier
            .fillMaxWidth()
            .weight(1f, fill = false)
        },
        configuration = useCase as MultipleScanningMode,
        barcodes = viewModel.barcodes.collectAsState().value,
        count = viewModel.count.collectAsState().value,
        isLoading = viewModel.isLoading.collectAsState().value,
        submitEnabled = viewModel.submitEnabled.collectAsState().value,
        onShowList = { scope.launch { bottomSheetState.show() } },
        onToggleSelection = viewModel::onToggleSelection,
        onGroupBarcodes = viewModel::onGroupBarcodes,
        onResetClick = viewModel::onResetClick,
        onBarcodeClick = viewModel::onBarcodeClick,
        onLongClick = viewModel::onBarcodeLongClick,
        onAddClick = viewModel::onAddBarcodeClick
      )

      is FindAndPickUseCaseViewModel -> FindAndPickBottomSheet(
        modifier = galleroScaffold.run {
          // Unlike the multiple-scanning branch, this one passes State objects, so their values
          // are read inside FindAndPickBottomSheet.
          Modifier
            .fillMaxWidth()
            .weight(1f, fill = false)
        },
        configuration = useCase as FindAndPickScanningMode,
        barcodes = viewModel.barcodes.collectAsState(),
        count = viewModel.count.collectAsState(),
        submitButtonEnabled = viewModel.submitButtonEnabled.collectAsState(),
        requestedCount = viewModel.requestedCount.collectAsState(),
        onResetClick = viewModel::onResetClick,
        onSubmitClick = viewModel::onSubmitClick,
        onShowList = { scope.launch { bottomSheetState.show() } },
        onFindAndPickInfoClick = viewModel::onFindAndPickInfoClick,
        onFindAllClick = viewModel::onFindAllClick,
        onBarcodeClick = viewModel::onBarcodeClick,
        getBarcodeLabel = viewModel::getBarcodeLabel
      )
    }
  }
}
