/*
 * Enum of two capture sources; getEntries returns a Kotlin EnumEntries list built once from
 * values() when the class initializes.
 */
package io.gallero.sdk.barcode.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import androidx.annotation.NonNull;

public enum CaptureMode {
    IMAGE,    // captured camera images
    FRAME;    // camera preview frames

    @NonNull
    public static EnumEntries<CaptureMode> getEntries() {
        return entries;
    }

    private static final EnumEntries<CaptureMode> entries = EnumEntriesKt.enumEntries(values());
}
