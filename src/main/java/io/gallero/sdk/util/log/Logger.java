package io.gallero.sdk.util.log;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Generic interface for custom logging.
 */
public interface Logger {

    /**
     * @param tag The logging tag used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    void d(@Nullable String tag, @Nullable String message);

    void i(@Nullable String tag, @Nullable String message);

    void w(@Nullable String tag, @Nullable String message);

    void e(@Nullable String tag, @Nullable String message);

    void logException(@Nullable Throwable throwable);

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
        private static final EnumEntries<Level> entries = EnumEntriesKt.enumEntries(values());
        private final @NonNull String label;

        Level(String label) {
            this.label = label;
        }

        /**
         * Returns the one-letter label, so Level.Warning prints as "W" in string concatenation.
         */
        @Override
        public @NonNull String toString() {
            return label;
        }

        public static @NonNull EnumEntries<Level> getEntries() {
            return entries;
        }
    }
}
