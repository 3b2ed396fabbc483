/*
 * Provides two static helpers. One hands out Log4jLogger instances, and the other forces every
 * rolling file appender on the log4j root logger to roll over at once.
 */
package com.zenvolio.service.log;

import java.util.Enumeration;

import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.NullEnumeration;

public class LogManager {

    public static void rotateAllAppenders() {
        Enumeration appenders = org.apache.log4j.Logger.getRootLogger().getAllAppenders();
        // log4j returns a NullEnumeration when the root logger has no appenders, so there is
        // nothing to roll.
        if (appenders instanceof NullEnumeration) {
            return;
        }

        // Roll over every appender that supports it
        while (appenders.hasMoreElements()) {
            org.apache.log4j.Appender appender = (org.apache.log4j.Appender)appenders.nextElement();
            if (appender instanceof RollingFileAppender) {
                ((RollingFileAppender)appender).rollOver();
            }
        }
    }

    public static Logger createLogger(String clazz) {
        return new Log4jLogger(clazz);
    }
}
