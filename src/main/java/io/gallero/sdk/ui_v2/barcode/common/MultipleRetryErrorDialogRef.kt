/*
 * Bound reference to MultipleScanningUseCaseViewModel.onRetryErrorDialogClicked; the descriptor
 * ()V means no parameters and no return value.
 */
package io.gallero.sdk.ui_v2.barcode.common

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MultipleRetryErrorDialogRef(receiver: Any?) :
    FunctionReferenceImpl(
        0,
        receiver,
        MultipleScanningUseCaseViewModel::class.java,
        "onRetryErrorDialogClicked",
        "onRetryErrorDialogClicked()V",
        0
    ), Function0<Unit> {
    /**
     * The cast throws if the bound receiver is null or of another type.
     */
    override fun invoke() {
        (receiver as MultipleScanningUseCaseViewModel).onRetryErrorDialogClicked()
    }
}
