package io.gallero.sdk.util.log;

import v9.l_2;

/**
 * Every method is a no-op, exceptions included, so anything passed here is dropped without output.
 */
public final class StubLogger implements Logger {
    @Override
    public void d(@l_2 String tag, @l_2 String message) {
        // stub
    }

    @Override
    public void i(@l_2 String tag, @l_2 String message) {
        // stub
    }

    @Override
    public void w(@l_2 String tag, @l_2 String message) {
        // stub
    }

    @Override
    public void e(@l_2 String tag, @l_2 String message) {
        // stub
    }

    @Override
    public void logException(@l_2 Throwable throwable) {
        // stub
    }

    @Override
    public void logMethod() {
        // stub
    }

}
