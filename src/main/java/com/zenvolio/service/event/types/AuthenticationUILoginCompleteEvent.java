package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

/**
 * Carries no fields; receivers learn everything from the event type code it is posted with.
 */
public class AuthenticationUILoginCompleteEvent implements Event {

    private static final long serialVersionUID = -2022672654215895705L;

    public AuthenticationUILoginCompleteEvent() {
    }

}
