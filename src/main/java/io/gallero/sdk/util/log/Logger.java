package io.gallero.sdk.util.log;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import v9.k_2;
import v9.l_2;

/**
 * Generic interface for custom logging.
 */
public interface Logger {

    /**
     * @param tag The logging tag used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    void d(@l_2 String tag, @l_2 String message);

    void i(@l_2 String tag, @l_2 String message);

    void w(@l_2 String tag, @l_2 String message);

    void e(@l_2 String tag, @l_2 String message);

    void logException(@l_2 Throwable throwable);

    void logMethod();

    /**
     * Declared Verbose through Error; ordinal and compareTo follow this order, so reordering
     * changes comparisons.
     */
    enum Level {

        Verbose("V"),
        Debug("D"),
        Information("I"),
        Warning("W"),
        Error("E"),
        ;

        /**
         * Cached list returned by getEntries, in declaration order.
         */
        private static final EnumEntries<Level> $ENTRIES = EnumEntriesKt.enumEntries(values());
        private final @k_2 String label;

        Level(String label) {
            this.label = label;
        }

        /**
         * Returns the one-letter label, so Level.Warning prints as "W" in string concatenation.
         */
        @Override
        public @k_2 String toString() {
            return label;
        }

        public static @k_2 EnumEntries<Level> getEntries() {
            return $ENTRIES;
        }
    }
}
