/*
 * Named date and time display formats, each holding a default pattern in date-pattern letters.
 */
package io.gallero.sdk.util;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import androidx.annotation.NonNull;

public enum DateFormat {
    TIME("HH:mm"),
    DATE("dd.MM.yyy"),
    DATE_SHORT("dd.MM."),
    /**
     * EEE puts the abbreviated weekday name before the day and month.
     */
    THIS_WEEK("EEE, dd.MM.yyy"),
    THIS_WEEK_SHORT("EEE"),
    YEAR("yyyy"),
    ;

    private static final EnumEntries<DateFormat> entries = EnumEntriesKt.enumEntries(values());
    /**
     * Fixed per constant at construction; getDefaultPattern returns it unchanged.
     */
    private final @NonNull String defaultPattern;

    DateFormat(String defaultPattern) {
        this.defaultPattern = defaultPattern;
    }

    public final @NonNull String getDefaultPattern() {
        return defaultPattern;
    }

    public static @NonNull EnumEntries<DateFormat> getEntries() {
        return entries;
    }
}
