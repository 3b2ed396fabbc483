/*
 * Resolves a tacho identifier to a user id through the authentication service. A null identifier
 * yields null without a lookup, and configuration updates are ignored.
 */
package com.zenvolio.service.authentication.method;

import com.zenvolio.service.authentication.AuthenticationService;

import java.util.Map;

public class TachoMethod implements AuthenticationMethod {

    private AuthenticationService authenticator;

    public TachoMethod(AuthenticationService authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public String convert(String identifier, Object context) {
        if (identifier == null)
            return null;
        return authenticator.findUserIdByTachoId(identifier);
    }

    @Override
    public String getName() {
        return "tacho";
    }

    @Override
    public void configurationUpdated(Map values) {

    }

}
