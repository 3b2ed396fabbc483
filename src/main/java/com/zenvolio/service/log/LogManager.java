package com.zenvolio.service.log;

import java.util.Enumeration;

import org.apache.log4j.ai;
import org.apache.log4j.helpers.k;
import org.apache.log4j.z;

public class LogManager {

    /**
     * LogService calls this before gathering files, so that output written up to now is included.
     */
    public static void rotateAllAppenders() {
        Enumeration appenders = z.t().c();
        if (appenders instanceof k) {
            return;
        }

        // Roll over every appender that supports it
        while (appenders.hasMoreElements()) {
            org.apache.log4j.a_2 appender = (org.apache.log4j.a_2)appenders.nextElement();
            if (appender instanceof ai) {
                ((ai)appender).n();
            }
        }
    }

    public static Logger createLogger(String clazz) {
        // Every logger created here is a Log4jLogger; AndroidLogger is not used by this factory.
        return new Log4jLogger(clazz);
    }
}
