package com.zenvolio.service;

/**
 * Used as an emergency logger of system shutdowns.
 */
class ShutdownHookThread extends Thread {

    /**
     * Only writes a warning to the log; it changes no controller state.
     */
    final FWController controller;

    ShutdownHookThread(final FWController controller, final String name) {
        super(name);
        this.controller = controller;
    }

    @Override
    public void run() {
        FWController.LOG.warn("VM Shutdown hook executed, you're lucky !");
    }
}
