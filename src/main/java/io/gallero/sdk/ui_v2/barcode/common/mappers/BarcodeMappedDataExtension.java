package io.gallero.sdk.ui_v2.barcode.common.mappers;

import androidx.compose.runtime.internal.StabilityInferred;

import v9.k_2;

/**
 * This class provides extensions for {@code BarcodeMappedData}.
 */
@StabilityInferred(parameters = 1)
public final class BarcodeMappedDataExtension {

    public static final int $stable = 0;

    /**
     * The map key to access the {@code barcodeFormat} object
     */
    @k_2
    public static final String barcodeFormatKey = "BARCODE_IMAGE";

    /**
     * Stateless singleton; barcodeFormatKey is a static constant, so callers read it without
     * touching INSTANCE.
     */
    @k_2
    public static final BarcodeMappedDataExtension INSTANCE = new BarcodeMappedDataExtension();

    private BarcodeMappedDataExtension() {
    }
}
