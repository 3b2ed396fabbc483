package com.zenvolio.service.authentication.method;

import com.zenvolio.service.config.ConfigurationObserver;

public interface AuthenticationMethod extends ConfigurationObserver {

    /**
     * The name of this authentication method.
     *
     * @return the name of the authentication method
     */
    public String getName();

    /**
     * Maps a raw identifier to a user id. The meaning of context depends on the method.
     */
    public String convert(String identifier, Object context);
}
