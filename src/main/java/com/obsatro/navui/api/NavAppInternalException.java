package com.obsatro.navui.api;

/**
 * An internal fault of the SDK or of its exchange with NavApp, e.g. an API method without an
 * ApiType or a reply that does not fit its listener.
 */
public class NavAppInternalException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NavAppInternalException(String message) {
        super(message);
    }

    public NavAppInternalException(String message, Throwable cause) {
        super(message, cause);
    }
}
