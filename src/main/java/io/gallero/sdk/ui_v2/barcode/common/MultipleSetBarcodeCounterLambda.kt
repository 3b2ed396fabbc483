/*
 * Count-submit callback that forwards the entered number to onSetBarcodeCounter together with the
 * uuid of the dialog data captured at construction.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.barcode.common.model.ManualEditDialogData

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class MultipleSetBarcodeCounterLambda(
    private val viewModel: MultipleScanningUseCaseViewModel,
    private val state: ManualEditDialogData,
) : Lambda<Unit>(1), Function1<Int, Unit> {
    override fun invoke(it: Int) {
        viewModel.onSetBarcodeCounter(state.uuid, it)
    }
}
