package com.obsatro.ttgofleet.authsdk;

import androidx.annotation.NonNull;

/**
 * {@link AuthenticationManager} is a public component that clients
 * could use to manage authentication status of a service user, <br>
 * e.g. set authentication token, login.
 */
public interface AuthenticationManager {
    /**
     * Updates/sets service configuration.
     *
     * @param configuration new authentication configuration to be set
     * @return {@code true} if success, otherwise {@code false}
     */
    boolean setConfiguration(@NonNull Configuration configuration);

    /**
     * Sets new service token for server authentication.
     *
     * @param token service token to be used for authentication
     * @return {@code true} if success, otherwise {@code false}
     */
    boolean setToken(@NonNull String token);

    /**
     * Requests user login for cloud service.
     *
     * @return {@code true} if success, otherwise {@code false}
     */
    boolean requestUserLogin();

    /**
     * Adds authentication status listener.
     *
     * @param listener an authentication status callback listener
     */
    void addAuthenticationStatusListener(@NonNull AuthenticationStatusListener listener);

    /**
     * Removes authentication status listener.
     *
     * @param listener an authentication status callback listener
     */
    void removeAuthenticationStatusListener(@NonNull AuthenticationStatusListener listener);
}
