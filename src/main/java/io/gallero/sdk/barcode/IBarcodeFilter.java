package io.gallero.sdk.barcode;

import java.io.Serializable;
import java.util.List;

import v9.k_2;

/**
 * Filter used to determine whether a barcode should be included in results and/or accepted
 */
public interface IBarcodeFilter extends Serializable {

    /* accepts barcode, if false, barcode won't be recognized */
    boolean acceptsBarcode(@k_2 BarcodeItem barcode);

    /* if true, barcode is added to list of barcodes */
    boolean shouldAdd(@k_2 BarcodeItem barcodeItem, @k_2 List<BarcodeItem> barcodeItems);
}
