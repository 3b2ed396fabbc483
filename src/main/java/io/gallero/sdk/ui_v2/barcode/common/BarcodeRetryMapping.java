/*
 * Stateless ActionBarAction marker asking for barcode mapping to be retried, used via the shared
 * INSTANCE.
 */
package io.gallero.sdk.ui_v2.barcode.common;

import androidx.compose.runtime.internal.StabilityInferred;

import io.gallero.sdk.ui_v2.common.viewmodel.ActionBarAction;

import androidx.annotation.NonNull;

@StabilityInferred(parameters = 1)
public final class BarcodeRetryMapping implements ActionBarAction {

    public static final int $stable = 0;

    @NonNull
    public static final BarcodeRetryMapping INSTANCE = new BarcodeRetryMapping();

    /**
     * Private constructor keeps INSTANCE as the sole object.
     */
    private BarcodeRetryMapping() {
    }
}
