/*
 * Resolves a typed user id and password to a user id through the authentication service, with the
 * password carried in the context argument. It has no settings and ignores configuration updates.
 */
package com.zenvolio.service.authentication.method;

import com.zenvolio.service.authentication.AuthenticationService;

import java.util.Map;

public class KeyboardMethod implements AuthenticationMethod {

    private AuthenticationService authenticator;

    public KeyboardMethod(AuthenticationService authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public String convert(String identifier, Object password) {
        // Keyboard is a special case, identifier is the userid while context is the password
        return authenticator.findUserIdByCredentials(identifier, (String) password);
    }

    @Override
    public String getName() {
        return "keyboard";
    }

    @Override
    public void configurationUpdated(Map values) {

    }

}
