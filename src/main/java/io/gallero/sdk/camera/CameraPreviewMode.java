package io.gallero.sdk.camera;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import androidx.annotation.NonNull;

/**
 * As with CameraModule, entries is built once from values() and getEntries always hands back that
 * same instance.
 */
public enum CameraPreviewMode {
    /**
     * The camera preview will be fit in the surface of the parent view.
     */
    FIT_IN,

    /**
     * The camera preview will fill up the whole space of the parent view.
     */
    FILL_IN;

    private static final EnumEntries<CameraPreviewMode> entries = EnumEntriesKt.enumEntries(values());

    @NonNull
    public static EnumEntries<CameraPreviewMode> getEntries() {
        return entries;
    }
}
