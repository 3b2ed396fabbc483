package io.gallero.sdk.textpattern;

import java.io.Serializable;

import v9.k_2;

/**
 * Extends Serializable, so implementations and any state they capture must be serializable too.
 */
public interface ContentValidationCallback extends Serializable {

    boolean validate(@k_2 String value);

    @k_2
    String clean(@k_2 String value);
}
