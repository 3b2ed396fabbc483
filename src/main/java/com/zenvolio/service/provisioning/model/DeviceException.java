/*
 * Serializable record of a problem reported by a service: the exception text, a free-form metadata
 * string, a long timestamp and a resolved flag. The no-argument constructor leaves both strings
 * null, the timestamp 0 and resolved false, for filling in through the setters. The five-argument
 * constructor sets everything at once. The class does not extend Throwable, so it is plain data
 * and cannot be thrown.
 */
package com.zenvolio.service.provisioning.model;

import java.io.Serializable;

public class DeviceException implements Serializable {

    private static final long serialVersionUID = -5521355843753577645L;

    private String exception;
    private String metadata;
    private String service;
    private long timestamp;
    private boolean resolved;

    public DeviceException() {
    }

    public String getException() {
        return exception;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getService() {
        return service;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The argument order is service, exception, metadata, which differs from the order the fields
     * are declared in. Swapping the first two strings still compiles.
     */
    public DeviceException(String service, String exception, String metadata, long timestamp, boolean resolved) {
        this.service = service;
        this.exception = exception;
        this.metadata = metadata;
        this.timestamp = timestamp;
        this.resolved = resolved;
    }
}
