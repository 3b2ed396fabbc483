/*
 * Maps an iButton key to a user id through the authentication service when the configuration
 * enables it. While disabled it returns the identifier unchanged. enabled starts false and changes
 * only when a configuration update contains paramIButtonAuthentication.
 */
package com.zenvolio.service.authentication.method;

import com.zenvolio.service.authentication.AuthenticationService;

import java.util.Map;

public class IButtonMethod implements AuthenticationMethod {

    private static final String configKey = "paramIButtonAuthentication";

    private boolean enabled;
    private AuthenticationService authenticator;

    public IButtonMethod(AuthenticationService authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public String convert(String identifier, Object context) {
        if (!enabled)
            return identifier;

        return authenticator.findUserByIButtonKey(identifier);
    }

    @Override
    public void configurationUpdated(Map config) {
        String iButtonConf = (String) config.get(configKey);
        // Boolean.valueOf yields true only for "true" ignoring case, so any other value disables
        // the method. A missing key keeps the previous setting.
        if (iButtonConf != null)
            enabled = Boolean.valueOf(iButtonConf);
    }

    @Override
    public String getName() {
        return "ibutton";
    }

}
