/*
 * Callback that hands an item id to the view model's counter-plus handler.
 */
package io.gallero.sdk.ui_v2.barcode.common

internal class FindAndPickCounterPlusAction(private val viewModel: FindAndPickUseCaseViewModel) :
    (String) -> Unit {
    override fun invoke(id: String) = viewModel.onCounterPlus(id)
}
