package io.gallero.sdk.ui_v2.barcode.configuration;

import androidx.annotation.NonNull;

/**
 * Callback that should be called with the mapped data.
 */
public interface BarcodeMappingResultCallback {
    /**
     * Callback that should be called with the mapped data.
     * @param mappedData The mapped data.
     */
    void onResult(@NonNull BarcodeMappedData mappedData);
}
