package com.obsatro.navapp;

import com.obsatro.navapp.internals.Data;

/**
 * A data object whose values are attributes, keyed by the names in the Attributes class of each
 * Info type. An attribute that was never set reads as null.
 */
public interface Info extends Data {

    String getAttributeString(String key);

    void setAttributeString(String key, String value);

    void setAttributeLong(String key, long value);
}
