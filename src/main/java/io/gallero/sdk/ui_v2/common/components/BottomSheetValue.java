/*
 * Two bottom-sheet states, carrying the ExperimentalMaterialApi marker that callers must opt into.
 */
package io.gallero.sdk.ui_v2.common.components;

import androidx.compose.material.ExperimentalMaterialApi;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import androidx.annotation.NonNull;

@ExperimentalMaterialApi
public enum BottomSheetValue {
    Collapsed,
    Expanded;
    /**
     * Declaration order fixes ordinals, Collapsed 0 and Expanded 1, and entries keeps that order.
     */
    private static final EnumEntries<BottomSheetValue> entries = EnumEntriesKt.enumEntries(values());
    @NonNull
    public static EnumEntries<BottomSheetValue> getEntries() {
        return entries;
    }
}
