/*
 * Callback that hands an item id to the view model's counter-minus handler.
 */
package io.gallero.sdk.ui_v2.barcode.common

internal class FindAndPickCounterMinusAction(private val viewModel: FindAndPickUseCaseViewModel) :
    (String) -> Unit {
    override fun invoke(id: String) = viewModel.onCounterMinus(id)
}
