/*
 * Bound, zero-argument reference to MultipleScanningUseCaseViewModel.onCancelBarcodeCounter,
 * passed around as a plain callback.
 */
package io.gallero.sdk.ui_v2.barcode.common

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MultipleCancelBarcodeCounterRef(receiver: Any?) :
    FunctionReferenceImpl(
        0,
        receiver,
        MultipleScanningUseCaseViewModel::class.java,
        "onCancelBarcodeCounter",
        "onCancelBarcodeCounter()V",
        0
    ), Function0<Unit>{
    /**
     * The receiver must be that view model; the cast throws for any other value, null included.
     */
    override fun invoke() {
        (receiver as MultipleScanningUseCaseViewModel).onCancelBarcodeCounter()
    }
    }
