package com.zenvolio.service.log;

import com.zenvolio.service.util.io.FileUtil;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.z;

/**
 * Delegates to a log4j logger of the given name. Every level is fixed on here, so any filtering
 * happens inside log4j.
 */
public class Log4jLogger implements Logger {

    private static final boolean DEBUG_ENABLED = true;
    private static final boolean ERROR_ENABLED = true;
    private static final boolean INFO_ENABLED = true;
    private static final boolean WARN_ENABLED = true;
    /**
     * Shared by all loggers and by LogService. It stays null until configureAppender runs, so
     * callers of getAppender depend on that order.
     */
    private static a.a.a.a.a.b_2 appender;

    public static void configureAppender() {
        // Configure the default log appenders
        appender = new a.a.a.a.a.b_2();
        appender.d(true);
        appender.a("%d [%p::%c] %m%n");
        appender.a(10);
        appender.a(1024 * 500L);
        // This is the same "logs" directory LogService scans. Only names starting with
        // "efficio.log." are uploaded, which leaves out this file itself.
        appender.c(FileUtil.getAppFilesDirectory().getAbsolutePath() + File.separator + "logs" + File.separator + "efficio.log");
        appender.a(Level.DEBUG);
        appender.c(true);
        appender.a();
    }

    public static a.a.a.a.a.b_2 getAppender() {
        return appender;
    }

    private final z log4jLogger;

    public Log4jLogger(String name) {
        this.log4jLogger = z.g(name);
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
            this.log4jLogger.a((Object) msg);
        }
    }

    public void debug(String msg, Throwable e) {
        if (isDebugEnabled()) {
            this.log4jLogger.a(msg, e);
        }
    }

    public void error(String msg) {
        if (isErrorEnabled()) {
            this.log4jLogger.b((Object) msg);
        }
    }

    public void error(String msg, Throwable e) {
        if (isErrorEnabled()) {
            this.log4jLogger.b(msg, e);
        }
    }

    public void info(String msg) {
        if (isInfoEnabled()) {
            this.log4jLogger.d((Object) msg);
        }
    }

    public void info(String msg, Throwable e) {
        if (isInfoEnabled()) {
            this.log4jLogger.d(msg, e);
        }
    }

    public void warn(String msg) {
        if (isWarnEnabled()) {
            this.log4jLogger.e(msg);
        }
    }

    public void warn(String msg, Throwable e) {
        if (isWarnEnabled()) {
            this.log4jLogger.e(msg, e);
        }
    }

}
