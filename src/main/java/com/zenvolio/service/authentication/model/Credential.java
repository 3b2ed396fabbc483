package com.zenvolio.service.authentication.model;

import java.io.Serializable;

/**
 * A user name and password that log in the user with the given id. The list is synchronised from
 * the server (USER_CREDENTIALS) and kept in the persistence store.
 */
public class Credential implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String userId;
    private final String username;
    private final String password;

    public Credential(String userId, String username, String password) {
        this.userId = userId;
        this.username = username;
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
