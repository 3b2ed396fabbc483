package io.gallero.sdk.barcode.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import v9.k_2;

/**
 * Selects whether scanning uses captured camera images or camera preview frames.
 */
public enum CaptureMode {
    IMAGE,    // captured camera images
    FRAME;    // camera preview frames

    @k_2
    public static EnumEntries<CaptureMode> getEntries() {
        return entries;
    }

    private static final EnumEntries<CaptureMode> entries = EnumEntriesKt.enumEntries(values());
}
