package com.zenvolio.service.persist;

/**
 * Make sure that all data in memory is flushed to disk.
 */
class ShutdownWriter extends Thread {
    final DefaultPersistencyService service;

    /**
     * Constructor
     *
     * @param service
     *            the service to use for writing
     * @param threadName
     *            the label for the thread
     */
    ShutdownWriter(DefaultPersistencyService service, String threadName) {
        super(threadName);
        this.service = service;
    }

    /**
     * Record that we're about to shut down and save any pending data to disk.
     */
    @Override
    public void run() {
        DefaultPersistencyService.LOG.debug("Shutting down, writing data.");
        DefaultPersistencyService.writeAllPending();

        DefaultPersistencyService.LOG.debug("shutdownRegister.shutdownDone()");
    }
}
