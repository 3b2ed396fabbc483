package com.obsatro.navapp.internals;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an API method of a manager interface with the way its listener is kept by the
 * {@link ClientCallbackRegistry}: once for one reply, until unregistered, or removed.
 * {@link ClientInvocationHandler} reads it at run time, so it must be retained at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiType {

    /**
     * How the listener of an API call is kept.
     */
    public enum Type {
        /**
         * The listener receives one reply and is then removed.
         */
        ONESHOT,
        /**
         * The listener stays registered and may receive any number of replies.
         */
        REGISTER,
        /**
         * Removes a listener that was registered before; no reply follows.
         */
        UNREGISTER
    }

    Type value();
}
