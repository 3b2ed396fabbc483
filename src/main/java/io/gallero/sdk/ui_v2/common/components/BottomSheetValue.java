package io.gallero.sdk.ui_v2.common.components;

import androidx.compose.material.ExperimentalMaterialApi;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import v9.k_2;

/**
 * Callers must opt in to the experimental Material API to use this enum.
 */
@ExperimentalMaterialApi
public enum BottomSheetValue {
    Collapsed,
    Expanded;
    private static final EnumEntries<BottomSheetValue> entries = EnumEntriesKt.enumEntries(values());
    @k_2
    public static EnumEntries<BottomSheetValue> getEntries() {
        return entries;
    }
}
