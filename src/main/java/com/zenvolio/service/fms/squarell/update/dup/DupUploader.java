/*
 * Opens the serial link at the configured RS232 baudrate unless it is already open, then streams
 * the file with DupFileSender using the config's target code as the upload type; an error while
 * opening is only logged, so sending still goes ahead.
 */
package com.zenvolio.service.fms.squarell.update.dup;

import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.fms.squarell.update.DeviceConfig;
import com.zenvolio.service.fms.squarell.update.StatusLog;

import java.io.IOException;
import java.util.Date;

public class DupUploader {
	private StreamConnection adapter;
	private StatusLog    updateLog;
	private DeviceConfig config;
	
	public DupUploader(StreamConnection adapter, DeviceConfig config) {
		this.adapter  = adapter;
		this.config   = config;
		updateLog     = new StatusLog();
	}

	public void upload(String filename) throws IOException {
		updateLog.info("Time: " + new Date() + " upload started...");
		updateLog.info("Baudrate: " + config.getRs232Baudrate());
		try {
			openSerial(config.getRs232Baudrate());
		}
		catch (Exception ex) {
			updateLog.error("Error while opening serial connection, " + ex.getMessage());
			ex.printStackTrace();
		}
		DupFileSender dupFileSender = new DupFileSender(adapter, filename, config.getTargetCode(), updateLog);
		dupFileSender.send();
		updateLog.info("DUP upload of " + config.getTypeName() + " done.");
	}

	private void openSerial(int baudrate) throws IOException {
		// An adapter that is already open keeps its current settings; the baudrate is applied only
		// when opening.
		if (adapter.isOpen()) {
			return;
		}
		adapter.setFlags(baudrate);
		adapter.setBlocking(true);
	}

}
