/*
 * Immutable event describing a failed authentication, holding the id, the credential given and the
 * method name.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.util.time.Clock;

public class AuthenticationFailedEvent implements Event {

    private static final long serialVersionUID = -801627263496320343L;

    private final String authenticationId;

    private final Object credential;

    /**
     * Taken from Clock.now() in the constructor, so it marks when the event was built, not when
     * the dispatcher thread delivers it.
     */
    private final long timestamp;

    private final String authenticationMethod;

    public AuthenticationFailedEvent(String authenticationId, Object credential, String authenticationMethod) {
        this.authenticationId = authenticationId;
        this.credential = credential;
        this.timestamp = Clock.now();
        this.authenticationMethod = authenticationMethod;
    }

    public String getAuthenticationId() {
        return authenticationId;
    }

    public Object getCredential() {
        return credential;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getAuthenticationMethod() {
        return authenticationMethod;
    }

}
