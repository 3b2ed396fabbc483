package io.gallero.sdk.ui_v2.barcode.common.mappers;

import androidx.compose.runtime.internal.StabilityInferred;

import androidx.annotation.NonNull;

/**
 * This class provides extensions for {@code BarcodeMappedData}.
 */
@StabilityInferred(parameters = 1)
public final class BarcodeMappedDataExtension {

    public static final int $stable = 0;

    /**
     * The map key to access the {@code barcodeFormat} object
     */
    @NonNull
    public static final String barcodeFormatKey = "BARCODE_IMAGE";

    /**
     * Stateless singleton; barcodeFormatKey is a static constant, so callers read it without
     * touching INSTANCE.
     */
    @NonNull
    public static final BarcodeMappedDataExtension INSTANCE = new BarcodeMappedDataExtension();

    private BarcodeMappedDataExtension() {
    }
}
