/*
 * Logger that discards everything: all six methods have empty bodies, so tags, messages and
 * throwables, null or not, are ignored.
 */
package io.gallero.sdk.util.log;

import androidx.annotation.Nullable;

public final class StubLogger implements Logger {
    @Override
    public void d(@Nullable String tag, @Nullable String message) {
        // stub
    }

    @Override
    public void i(@Nullable String tag, @Nullable String message) {
        // stub
    }

    @Override
    public void w(@Nullable String tag, @Nullable String message) {
        // stub
    }

    @Override
    public void e(@Nullable String tag, @Nullable String message) {
        // stub
    }

    /**
     * Throwables are neither logged nor rethrown here.
     */
    @Override
    public void logException(@Nullable Throwable throwable) {
        // stub
    }

    @Override
    public void logMethod() {
        // stub
    }

}
