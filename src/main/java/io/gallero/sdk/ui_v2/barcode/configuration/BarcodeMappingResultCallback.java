package io.gallero.sdk.ui_v2.barcode.configuration;

import v9.k_2;

/**
 * Callback that should be called with the mapped data.
 */
public interface BarcodeMappingResultCallback {
    /**
     * Callback that should be called with the mapped data.
     * @param mappedData The mapped data.
     */
    void onResult(@k_2 BarcodeMappedData mappedData);
}
