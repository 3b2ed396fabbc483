package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

/**
 *
 * Event class defining users can be considered remotely logged in.
 */
public class RemoteLoginEvent implements Event {

	private static final long serialVersionUID = -1010318096754425749L;

	/**
	 * Wraps the originating login event unchanged. The constructor accepts null without a check.
	 */
	private final LoginEvent loginEvent;

    /**
     * CTOR
     *
     * @param loginEvent
     */
    public RemoteLoginEvent(final LoginEvent loginEvent) {
        this.loginEvent = loginEvent;
    }

    public LoginEvent getLoginEvent() {
        return loginEvent;
    }

}
