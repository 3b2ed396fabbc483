/*
 * Collects progress text for a logger: complete lines go out at debug level at once, partial text
 * waits in a buffer until flush, and errors get an "ERROR: " prefix.
 */
package com.zenvolio.service.fms.squarell.update;

import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

public class StatusLog {

	private static final String ERROR_PREFIX = "ERROR: ";
	private static final Logger LOG = LogManager.createLogger(StatusLog.class.getName());

	private boolean idle = true;
	private StringBuffer buffer = new StringBuffer();


	public synchronized void info(String text) {
	    log(text, true);
	}

	public synchronized void log(String text, boolean newLine) {
		try {
			if (idle) {
				idle = false;
			}

			// A complete line is logged before flush writes out any buffered partial text, so the
			// held fragment appears after it.
			if (newLine) {
				LOG.debug(text);
				flush();
			} else {
				buffer.append(text);
			}

		} catch (Exception e) {
			LOG.error("Error while updating info: " + text, e);
		}
	}

	public synchronized void error(String text) {
		try {
			LOG.debug(ERROR_PREFIX + text);
		} catch (Exception e) {
			LOG.error("Error while updating info: " + text, e);
		}
	}

	public synchronized void flush() {
		idle = true;
		if (buffer.length() > 0) {
			LOG.debug(buffer.toString());
			buffer = new StringBuffer();
		}
	}
}
