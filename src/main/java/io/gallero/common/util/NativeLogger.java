/*
 * Singleton whose static native setNativeLogger hands a Logger to native code; the private
 * constructor prevents other instances.
 */
package io.gallero.common.util;

import io.gallero.sdk.util.log.Logger;

import androidx.annotation.NonNull;

import kotlin.jvm.JvmStatic;

public final class NativeLogger {

    @NonNull
    public static final NativeLogger INSTANCE = new NativeLogger();

    private NativeLogger() {
    }

    @JvmStatic
    public static final native void setNativeLogger(@NonNull Logger logger);
}
