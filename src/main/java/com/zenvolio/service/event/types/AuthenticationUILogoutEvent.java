/*
 * Immutable event reporting a logout, holding how the user had authenticated and whether the
 * logout was forced.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class AuthenticationUILogoutEvent implements Event {

    /**
     * Values 0 to 2 for authenticationMethod. The constructor does not check that the argument is
     * one of them.
     */
    public static final int KEYBOARD = 0;

    public static final int IBUTTON = 1;

    public static final int TACHO = 2;

    private static final long serialVersionUID = 294324781819776053L;

    private final int authenticationMethod;

    private final boolean forced;

    public AuthenticationUILogoutEvent(int authenticationMethod, boolean forced) {
        this.authenticationMethod = authenticationMethod;
        this.forced = forced;
    }

    public int getAuthenticationMethod() {
        return authenticationMethod;
    }

    public boolean isForced() {
        return forced;
    }

}
