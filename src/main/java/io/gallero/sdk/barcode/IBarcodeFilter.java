package io.gallero.sdk.barcode;

import java.io.Serializable;
import java.util.List;

import androidx.annotation.NonNull;

/**
 * Filter used to determine whether a barcode should be included in results and/or accepted
 */
public interface IBarcodeFilter extends Serializable {

    /* accepts barcode, if false, barcode won't be recognized */
    boolean acceptsBarcode(@NonNull BarcodeItem barcode);

    /* if true, barcode is added to list of barcodes */
    boolean shouldAdd(@NonNull BarcodeItem barcodeItem, @NonNull List<BarcodeItem> barcodeItems);
}
