/*
 * Package-private enum naming the five slots of a bottom-sheet scaffold layout.
 */
package io.gallero.sdk.ui_v2.common.components;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import androidx.annotation.NonNull;

enum BottomSheetScaffoldLayoutSlot {
    TopBar,
    Body,
    Sheet,
    Fab,
    Snackbar;

    /**
     * Built once from values(), so getEntries returns the same list each call instead of cloning
     * the array.
     */
    private static final EnumEntries<BottomSheetScaffoldLayoutSlot> entries = EnumEntriesKt.enumEntries(values());

    @NonNull
    public static EnumEntries<BottomSheetScaffoldLayoutSlot> getEntries() {
        return entries;
    }
}
