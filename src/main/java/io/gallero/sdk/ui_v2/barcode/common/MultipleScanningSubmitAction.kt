/*
 * No-argument callback that forwards a submit click to the multiple-scanning view model.
 */
package io.gallero.sdk.ui_v2.barcode.common

internal class MultipleScanningSubmitAction(private val viewModel: MultipleScanningUseCaseViewModel) :
    () -> Unit {
    override fun invoke() = viewModel.onSubmitClick()
}
