package io.gallero.sdk.ui_v2.barcode.configuration;

import io.gallero.sdk.barcode.BarcodeItem;

import java.io.Serializable;

import androidx.annotation.NonNull;

/**
 * Specifies a mapper that is responsible for mapping a {@link BarcodeItem} to a {@link BarcodeMappedData}.
 */
public interface BarcodeItemMapper extends Serializable {
    /**
     * Maps a {@link BarcodeItem} to a {@link BarcodeMappedData}.
     *
     * @param barcodeItem   The {@link BarcodeItem} to map.
     * @param mappedData    Callback that should be called with the mapped data.
     * @param mappingErrorListener Callback that should be called if an error occurred during mapping.
     */
    void mapBarcodeItem(@NonNull BarcodeItem barcodeItem, @NonNull BarcodeMappingResultCallback mappedData, @NonNull BarcodeMappingErrorCallback mappingErrorListener);
}
