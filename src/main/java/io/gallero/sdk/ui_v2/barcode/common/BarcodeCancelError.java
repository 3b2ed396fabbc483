/*
 * Stateless ActionBarAction marker for cancelling with an error; callers refer to the shared
 * INSTANCE.
 */
package io.gallero.sdk.ui_v2.barcode.common;

import androidx.compose.runtime.internal.StabilityInferred;

import io.gallero.sdk.ui_v2.common.viewmodel.ActionBarAction;

import androidx.annotation.NonNull;

@StabilityInferred(parameters = 1)
public final class BarcodeCancelError implements ActionBarAction {

    public static final int $stable = 0;

    @NonNull
    public static final BarcodeCancelError INSTANCE = new BarcodeCancelError();

    /**
     * Private, so INSTANCE stays the only object of this type.
     */
    private BarcodeCancelError() {
    }
}
