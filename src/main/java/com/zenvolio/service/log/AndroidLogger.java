/*
 * Forwards each message to Android's Log class under one fixed tag, using the Log call that
 * matches the Logger level. Every level flag is a compile-time true constant, so each method's
 * guard always passes and every message reaches Log.
 */
package com.zenvolio.service.log;

import android.util.Log;

public class AndroidLogger implements Logger {

    /**
     * Tag passed with every Log call; it is set once from the constructor's name.
     */
    private final String tag;
    /**
     * These are constants rather than settings, so changing a level means editing and rebuilding
     * this class.
     */
    private static final boolean DEBUG_ENABLED = true;
    private static final boolean INFO_ENABLED = true;
    private static final boolean WARN_ENABLED = true;
    private static final boolean ERROR_ENABLED = true;

    public AndroidLogger(String name) {
        tag = name;
    }

    public boolean isDebugEnabled() {
        return DEBUG_ENABLED;
    }

    public boolean isInfoEnabled() {
        return INFO_ENABLED;
    }

    public boolean isWarnEnabled() {
        return WARN_ENABLED;
    }

    public boolean isErrorEnabled() {
        return ERROR_ENABLED;
    }

    public void debug(String msg) {
        if (isDebugEnabled()) {
            Log.d(tag, msg);
        }
    }

    /**
     * Each overload that takes a throwable passes it on so Log appends its stack trace; otherwise
     * it matches the one-argument form.
     */
    public void debug(String msg, Throwable e) {
        if (isDebugEnabled()) {
            Log.d(tag, msg, e);
        }
    }

    public void error(String msg) {
        if (isErrorEnabled()) {
            Log.e(tag, msg);
        }
    }

    public void error(String msg, Throwable e) {
        if (isErrorEnabled()) {
            Log.e(tag, msg, e);
        }
    }

    public void info(String msg) {
        if (isInfoEnabled()) {
            Log.i(tag, msg);
        }
    }

    public void info(String msg, Throwable e) {
        if (isInfoEnabled()) {
            Log.i(tag, msg, e);
        }
    }

    public void warn(String msg) {
        if (isWarnEnabled()) {
            Log.w(tag, msg);
        }
    }

    public void warn(String msg, Throwable e) {
        if (isWarnEnabled()) {
            Log.w(tag, msg, e);
        }
    }

}
