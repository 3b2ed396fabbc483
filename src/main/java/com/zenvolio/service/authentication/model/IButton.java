package com.zenvolio.service.authentication.model;

import java.io.Serializable;

/**
 * An iButton key that logs in the user with the given id. The list is synchronised from the
 * server (USER_KEYS) and kept in the persistence store.
 */
public class IButton implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String userId;
    private final String key;

    public IButton(String userId, String key) {
        this.userId = userId;
        this.key = key;
    }

    public String getUserId() {
        return userId;
    }

    public String getKey() {
        return key;
    }
}
