package com.obsatro.navapp.internals;

/**
 * Base of every data object of the API. Data objects are proxies over a
 * {@link DataObjectInvocationHandler}, which holds their values keyed by getter name, and travel
 * to and from NavApp as JSON.
 */
public interface Data {
}
