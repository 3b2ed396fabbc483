/*
 * Three button styles, Outlined, Shape and Text, with a shared entries list.
 */
package io.gallero.sdk.ui_v2.common.components;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import androidx.annotation.NonNull;

public enum GalleroButtonType {
    Outlined,
    Shape,
    Text;
    /**
     * Created once at class initialisation; getEntries returns this same instance every time.
     */
    private static final EnumEntries<GalleroButtonType> entries = EnumEntriesKt.enumEntries(values());
    @NonNull
    public static EnumEntries<GalleroButtonType> getEntries() {
        return entries;
    }
}
