package io.gallero.sdk.barcode.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import androidx.annotation.NonNull;

/**
 * Describes the format of the text label shown on the barcode overlay.
 */
public enum BarcodeOverlayTextFormat {
    /**
     * The text label is not visible.
     */
    NONE,
    /**
     * The label shows the barcode code value.
     */
    CODE,
    /**
     * The label shows the barcode code value and the type of the barcode.
     */
    CODE_AND_TYPE;

    @NonNull
    public static EnumEntries<BarcodeOverlayTextFormat> getEntries() {
        return entries;
    }

    /**
     * Built once from values() when the class loads. getEntries returns this same list on every
     * call.
     */
    private static final EnumEntries<BarcodeOverlayTextFormat> entries = EnumEntriesKt.enumEntries(values());
}
