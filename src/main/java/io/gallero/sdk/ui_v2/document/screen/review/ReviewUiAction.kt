package io.gallero.sdk.ui_v2.document.screen.review

/**
 * What the user did on the review screen; ReviewViewModel.onUiAction handles each.
 */
sealed interface ReviewUiAction {
    object BackClicked : ReviewUiAction
    object DeleteClicked : ReviewUiAction
    object DeleteAll : ReviewUiAction
    object CropClicked : ReviewUiAction
    object RotateClicked : ReviewUiAction
    object Retake : ReviewUiAction
    object ReorderPages : ReviewUiAction
    object ScanAgainClicked : ReviewUiAction
    object FinishClicked : ReviewUiAction
    object PreviousPageClicked : ReviewUiAction
    object NextPageClicked : ReviewUiAction
    data class PageChanged(val index: Int) : ReviewUiAction
    object ZoomButtonClicked : ReviewUiAction
    object ClearSelectionClicked : ReviewUiAction
}
