package com.obsatro.navapp.internals;

/**
 * Base of every listener interface of the API. An argument whose class implements this interface
 * is taken as the listener of an API call; it stays on the client side and only its requestId
 * travels to NavApp.
 */
public interface Callback {
}
