package io.gallero.sdk.ui_v2.common.components;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import v9.k_2;

public enum GalleroButtonType {
    Outlined,
    Shape,
    Text;
    /**
     * Cached once; getEntries hands back this list instead of copying values().
     */
    private static final EnumEntries<GalleroButtonType> entries = EnumEntriesKt.enumEntries(values());
    @k_2
    public static EnumEntries<GalleroButtonType> getEntries() {
        return entries;
    }
}
