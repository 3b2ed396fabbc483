package com.zenvolio.service.log;

/**
 * Sets up logging for the application: log4j with a rolling log file in the application's "logs"
 * directory and a logcat appender (see {@link Log4jLogger#configureAppender()}).
 */
public class LogConfigurator {

	private LogConfigurator() {
	}

	public static void configure() {
		Log4jLogger.configureAppender();
	}
}
