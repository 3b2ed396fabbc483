/*
 * Background thread that runs a single PropertiesService remote fetch and logs any exception it
 * throws, so the error is not left uncaught.
 */
package com.zenvolio.service.properties;

class RemoteLoadThread extends java.lang.Thread {

    final PropertiesService service;

    RemoteLoadThread(PropertiesService service) {
        super();
        this.service = service;
    }

    public void run() {
        try {
            this.service.fetchRemoteProperties();
        } catch (Exception e) {
            PropertiesService.log.error("Exception when loading remote extra properties data", e);
        }
    }
}
