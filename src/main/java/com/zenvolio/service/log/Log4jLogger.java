/*
 * Adapts a log4j Logger to the Logger interface and holds the one shared LogConfigurator that sets
 * up log4j's outputs. configureAppender must run before getAppender is used, because the field
 * stays null until then. LogService reconfigures that same object to switch the logcat output off
 * and on. Each level flag is a true constant, so filtering is left to the root level set here.
 */
package com.zenvolio.service.log;

import com.zenvolio.service.util.io.FileUtil;

import java.io.File;

import org.apache.log4j.Level;

public class Log4jLogger implements Logger {

    private static final boolean DEBUG_ENABLED = true;
    private static final boolean ERROR_ENABLED = true;
    private static final boolean INFO_ENABLED = true;
    private static final boolean WARN_ENABLED = true;
    private static de.mindpipe.android.logging.log4j.LogConfigurator appender;

    public static void configureAppender() {
        // Configure the default log appenders
        appender = new de.mindpipe.android.logging.log4j.LogConfigurator();
        // Resetting first clears any earlier log4j configuration, so calling this method again
        // does not stack a second set of appenders.
        appender.setResetConfiguration(true);
        appender.setFilePattern("%d [%p::%c] %m%n");
        // Keeps up to 10 rolled backups, and a file rolls once it reaches 1024 * 500 = 512000
        // bytes.
        appender.setMaxBackupSize(10);
        appender.setMaxFileSize(1024 * 500L);
        // log4j names rolled copies of this file with a numeric suffix after "efficio.log.", which
        // is the prefix LogFileFilter selects for upload.
        appender.setFileName(FileUtil.getAppFilesDirectory().getAbsolutePath() + File.separator + "logs" + File.separator + "efficio.log");
        // With the root level at DEBUG, every level the loggers emit reaches the appenders.
        appender.setRootLevel(Level.DEBUG);
        // Logcat output starts on. startSystemLogCollection turns it off while logcat itself is
        // being read.
        appender.setUseLogCatAppender(true);
        appender.configure();
    }

    public static de.mindpipe.android.logging.log4j.LogConfigurator getAppender() {
        return appender;
    }

    private final org.apache.log4j.Logger log4jLogger;

    public Log4jLogger(String name) {
        this.log4jLogger = org.apache.log4j.Logger.getLogger(name);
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
            this.log4jLogger.debug((Object) msg);
        }
    }

    public void debug(String msg, Throwable e) {
        if (isDebugEnabled()) {
            this.log4jLogger.debug(msg, e);
        }
    }

    public void error(String msg) {
        if (isErrorEnabled()) {
            this.log4jLogger.error((Object) msg);
        }
    }

    public void error(String msg, Throwable e) {
        if (isErrorEnabled()) {
            this.log4jLogger.error(msg, e);
        }
    }

    public void info(String msg) {
        if (isInfoEnabled()) {
            this.log4jLogger.info((Object) msg);
        }
    }

    public void info(String msg, Throwable e) {
        if (isInfoEnabled()) {
            this.log4jLogger.info(msg, e);
        }
    }

    public void warn(String msg) {
        if (isWarnEnabled()) {
            this.log4jLogger.warn(msg);
        }
    }

    public void warn(String msg, Throwable e) {
        if (isWarnEnabled()) {
            this.log4jLogger.warn(msg, e);
        }
    }

}
