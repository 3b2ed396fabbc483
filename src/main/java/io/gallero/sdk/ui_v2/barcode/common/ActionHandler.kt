/*
 * Adapts a view model into an action callback that forwards each ActionBarAction to its onAction.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.common.viewmodel.ActionBarAction

internal fun actionHandler(
    viewModel: BaseBarcodeViewModel
): (ActionBarAction) -> Unit =
    { action -> viewModel.onAction(action) }
