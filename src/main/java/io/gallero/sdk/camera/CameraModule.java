/*
 * Lists the two camera modules, BACK and FRONT, and exposes them through a Kotlin EnumEntries list
 * built once from values().
 */
package io.gallero.sdk.camera;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import androidx.annotation.NonNull;

public enum CameraModule {
    BACK,
    FRONT;

    private static final EnumEntries<CameraModule> entries = EnumEntriesKt.enumEntries(values());

    @NonNull
    public static EnumEntries<CameraModule> getEntries() {
        return entries;
    }
}
