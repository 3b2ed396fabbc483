/*
 * Bound, zero-argument reference to MultipleScanningUseCaseViewModel.onCancelErrorDialogClick,
 * usable wherever a no-argument callback is expected.
 */
package io.gallero.sdk.ui_v2.barcode.common

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MultipleCancelErrorDialogRef(receiver: Any?) :
    FunctionReferenceImpl(
        0,
        receiver,
        MultipleScanningUseCaseViewModel::class.java,
        "onCancelErrorDialogClick",
        "onCancelErrorDialogClick()V",
        0
    ), Function0<Unit> {
    /**
     * The cast requires the receiver to be a MultipleScanningUseCaseViewModel and throws
     * otherwise.
     */
    override fun invoke() {
        (receiver as MultipleScanningUseCaseViewModel).onCancelErrorDialogClick()
    }
}
