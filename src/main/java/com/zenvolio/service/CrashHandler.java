package com.zenvolio.service;

/**
 * Forwards uncaught exceptions to the {@link FWController}.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Every uncaught exception on a thread using this handler goes to the controller. No other
     * handler is called from here.
     */
    final FWController controller;

    CrashHandler(final FWController controller) {
        this.controller = controller;
    }

    /**
     * Handle uncaught exception.
     *
     * @param thread    Thread that encountered the exception.
     * @param throwable Exception thrown.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        controller.handleUncaughtException(thread, throwable);
    }
}
