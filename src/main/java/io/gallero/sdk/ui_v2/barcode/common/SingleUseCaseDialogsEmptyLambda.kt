/*
 * Shared no-op zero-argument callback; as an object, every use refers to one instance.
 */
package io.gallero.sdk.ui_v2.barcode.common

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object SingleUseCaseDialogsEmptyLambda : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {}
}
