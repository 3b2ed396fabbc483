/*
 * Stateless ActionBarAction marker for submitting the barcode result, reached only through
 * INSTANCE.
 */
package io.gallero.sdk.ui_v2.barcode.common;

import androidx.compose.runtime.internal.StabilityInferred;

import io.gallero.sdk.ui_v2.common.viewmodel.ActionBarAction;

import androidx.annotation.NonNull;

@StabilityInferred(parameters = 1)
public final class BarcodeSubmit implements ActionBarAction {

    public static final int $stable = 0;

    @NonNull
    public static final BarcodeSubmit INSTANCE = new BarcodeSubmit();

    /**
     * Blocks outside construction, so every reference is the same object.
     */
    private BarcodeSubmit() {
    }
}
