package io.gallero.common.util;

import io.gallero.sdk.util.log.Logger;

import v9.k_2;

import z8.n_2;

/**
 * Holder for the single INSTANCE; the private constructor keeps any other instance from being
 * made.
 */
public final class NativeLogger {

    @k_2
    public static final NativeLogger INSTANCE = new NativeLogger();

    private NativeLogger() {
    }

    @n_2
    public static final native void setNativeLogger(@k_2 Logger logger);
}
