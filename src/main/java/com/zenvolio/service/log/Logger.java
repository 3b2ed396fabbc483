package com.zenvolio.service.log;

/**
 * A general interface for providing logging capabilities, hiding the
 * underlying logging implementation.
 */
public interface Logger {

    /**
     * Do we log debug messages.
     *
     * @return true when debug enabled
     */
    boolean isDebugEnabled();

    /**
     * Do we log info messages.
     *
     * @return true when info enabled
     */
    boolean isInfoEnabled();

    /**
     * Do we log warnings.
     *
     * @return true when warnings enabled
     */
    boolean isWarnEnabled();

    /**
     * Do we log errors.
     *
     * @return true when errors enabled
     */
    boolean isErrorEnabled();

    /**
     * log a message with "DEBUG" level.
     *
     * @param message message to log
     */
    void debug(String message);

    /**
     * log a message with "DEBUG" level, with the stack trace of the exception.
     *
     * @param message message to log
     * @param t       throwable to get the stack trace from
     */
    void debug(String message, Throwable t);

    /**
     * Log an "INFO" level message.
     *
     * @param message message to log
     */
    void info(String message);

    /**
     * Log an "INFO" level message, including the stack strace of the exception.
     *
     * @param message message to log
     * @param t       throwable to get the message from
     */
    void info(String message, Throwable t);

    /**
     * Log a "WARN" level message.
     *
     * @param message message to log
     */
    void warn(String message);

    /**
     * Log a "WARN" level message, including the stacktrace of the exception.
     *
     * @param message message to log
     * @param t       throwable to get the stack trace from
     */
    void warn(String message, Throwable t);

    /**
     * Log an "ERROR" level message.
     *
     * @param message message to log
     */
    void error(String message);

    /**
     * Log a "ERROR" level message, including the stack trace of the exception.
     *
     * @param message message to log
     * @param t       throwable to get the stack trace from
     */
    void error(String message, Throwable t);
}
