/*
 * Adapts the view model's stopScanning into a plain no-argument callback.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

internal class StopScanningAction(private val viewModel: BaseTextPatternViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.stopScanning()
    }
}
