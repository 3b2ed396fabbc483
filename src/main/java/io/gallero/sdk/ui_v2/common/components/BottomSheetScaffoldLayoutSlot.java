package io.gallero.sdk.ui_v2.common.components;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import v9.k_2;

enum BottomSheetScaffoldLayoutSlot {
    TopBar,
    Body,
    Sheet,
    Fab,
    Snackbar;

    /**
     * Built once from values(); getEntries returns this same list, in declaration order.
     */
    private static final EnumEntries<BottomSheetScaffoldLayoutSlot> entries = EnumEntriesKt.enumEntries(values());

    @k_2
    public static EnumEntries<BottomSheetScaffoldLayoutSlot> getEntries() {
        return entries;
    }
}
