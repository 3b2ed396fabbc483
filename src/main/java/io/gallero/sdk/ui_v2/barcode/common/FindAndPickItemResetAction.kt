/*
 * Callback that hands an item id to the view model's reset handler.
 */
package io.gallero.sdk.ui_v2.barcode.common

internal class FindAndPickItemResetAction(private val viewModel: FindAndPickUseCaseViewModel) :
    (String) -> Unit {
    override fun invoke(id: String) = viewModel.onItemReset(id)
}
