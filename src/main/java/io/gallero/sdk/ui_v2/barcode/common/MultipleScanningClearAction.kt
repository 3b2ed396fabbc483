/*
 * No-argument callback that forwards a clear click to the multiple-scanning view model.
 */
package io.gallero.sdk.ui_v2.barcode.common

internal class MultipleScanningClearAction(private val viewModel: MultipleScanningUseCaseViewModel) :
    () -> Unit {
    override fun invoke() = viewModel.onClearClick()
}
