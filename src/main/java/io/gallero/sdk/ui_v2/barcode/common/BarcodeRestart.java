/*
 * Stateless ActionBarAction marker requesting a barcode restart, used through its single shared
 * INSTANCE.
 */
package io.gallero.sdk.ui_v2.barcode.common;

import androidx.compose.runtime.internal.StabilityInferred;

import io.gallero.sdk.ui_v2.common.viewmodel.ActionBarAction;

import androidx.annotation.NonNull;

@StabilityInferred(parameters = 1)
public final class BarcodeRestart implements ActionBarAction {

    public static final int $stable = 0;

    @NonNull
    public static final BarcodeRestart INSTANCE = new BarcodeRestart();

    /**
     * No other instance can be made, so identity comparison with INSTANCE works.
     */
    private BarcodeRestart() {
    }
}
