package io.gallero.sdk.util;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import v9.k_2;

public enum DateFormat {
    TIME("HH:mm"),
    DATE("dd.MM.yyy"),
    DATE_SHORT("dd.MM."),
    THIS_WEEK("EEE, dd.MM.yyy"),
    THIS_WEEK_SHORT("EEE"),
    YEAR("yyyy"),
    ;

    private static final EnumEntries<DateFormat> $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * With date-format letters, TIME renders 9:05 pm as "21:05" and DATE_SHORT renders March 7 as
     * "07.03.".
     */
    private final @k_2 String defaultPattern;

    DateFormat(String defaultPattern) {
        this.defaultPattern = defaultPattern;
    }

    public final @k_2 String getDefaultPattern() {
        return defaultPattern;
    }

    public static @k_2 EnumEntries<DateFormat> getEntries() {
        return $ENTRIES;
    }
}
