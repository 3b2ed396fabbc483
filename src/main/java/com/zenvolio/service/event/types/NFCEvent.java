/*
 * Immutable event that carries one key identifier string, set at construction and read through its
 * getter.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class NFCEvent implements Event {

    private final String keyId;

    public NFCEvent(String keyId) {
        this.keyId = keyId;
    }

    public String getKeyId() {
        return keyId;
    }
}
