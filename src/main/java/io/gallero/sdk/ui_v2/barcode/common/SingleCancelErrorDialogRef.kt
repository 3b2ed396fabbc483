/*
 * Bound, zero-argument reference to SingleScanningUseCaseViewModel.onCancelErrorDialogClick,
 * serving as the error dialog's cancel callback.
 */
package io.gallero.sdk.ui_v2.barcode.common

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SingleCancelErrorDialogRef(receiver: Any?) :
    FunctionReferenceImpl(
        0,
        receiver,
        SingleScanningUseCaseViewModel::class.java,
        "onCancelErrorDialogClick",
        "onCancelErrorDialogClick()V",
        0
    ), Function0<Unit> {
    /**
     * The cast throws unless the receiver is a SingleScanningUseCaseViewModel.
     */
    override fun invoke() {
        (receiver as SingleScanningUseCaseViewModel).onCancelErrorDialogClick()
    }
}
