package com.zenvolio.service.fms.squarell.update.core;

import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.fms.FmsService;
import com.zenvolio.service.fms.squarell.update.DeviceConfig;
import com.zenvolio.service.fms.squarell.update.StatusLog;
import com.zenvolio.service.fms.squarell.update.UpdateProtocol;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.protocol.HexUtil;
import com.zenvolio.service.util.thread.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Handles the communication that the CoreUpdate protocol needs.
 */
public class CoreUploader {
	public static final int DEFAULT_BAUDRATE = 9600;
	public static final int RESET_BAUDRATE = 300;
	private static final Logger log = LogManager.createLogger(CoreUploader.class.getName());

	private StreamConnection serialAdapter;
	private StatusLog    updateLog;
	private DeviceConfig config;
	private	     boolean      checksumEnabled = true;
	
	public CoreUploader(StreamConnection adapter, DeviceConfig config) {
		this.serialAdapter = adapter;
		this.config    = config;
		updateLog      = new StatusLog();
	}

	/**
	 * Returns true only when a DCF upload succeeds within 3 attempts. An invalid file throws
	 * RuntimeException before the port is touched. A failed interface-mode entry returns false
	 * before the try, so no reset request is sent in that case.
	 */
	public boolean upload(int baudrate, String filename) throws IOException {
		updateLog.info("Time: " + new Date() + " upload started...");
		updateLog.info("Baudrate: " + baudrate);

		File file = new File(filename);
		if ((!file.exists()) || (file.length() <= 0))
			abort("File path not valid: " + config.getFilePath() + ", file: " + file + ", size " + file.length());

		// Start at specified initial baudrate, reset if btr reset was turned on
		int connectBaudrate;
		// An init baudrate equal to RESET_BAUDRATE (300) only sends the reset pulse and then
		// connects at DEFAULT_BAUDRATE (9600). Any other init baudrate is used directly for the
		// connection.
		if (config.isInit()) {
			updateLog.info("Resetting baudrate... ");
			if (config.getInitBaudrate() == RESET_BAUDRATE) {
				resetBaudrate();
				connectBaudrate = DEFAULT_BAUDRATE;
			}
			else
				connectBaudrate = config.getInitBaudrate();
		}
		else
			connectBaudrate = baudrate;
		// Responses are read without checksum until configureBaudrate has run. The flag is
		// switched on right after that call.
		checksumEnabled = false;

		// Connect to the device
		try {
			updateLog.info("Opening serial connection... ");
			// A failed open is only logged, and the following steps still run on the same adapter.
			openSerial(connectBaudrate);
		}
		catch (Exception ex) {
			updateLog.error("Error while opening serial connection, " + ex.getMessage());
			ex.printStackTrace();
		}

		// Start with a buffer clear to make sure nothing is in there
		// Leftover bytes in the read buffer may upset the update
		updateLog.info("Initializing communication... ");
		UpdateProtocol.readResponse(serialAdapter);
		updateLog.info("Cleared buffer");

		// Disable hardware handshake (just in case)
		try {
			UpdateProtocol.sendDisableHandshake(serialAdapter, updateLog);
			updateLog.info("Disabled hardware handshake.");
			UpdateProtocol.readDisableHandshakeResponse(serialAdapter, updateLog, checksumEnabled);
		}
		catch (Exception ex) {
			updateLog.error("Error while disabling hardware handshake, " + ex.getMessage());
			ex.printStackTrace();
		}

		//enter interface mode
		if (!enterInterfaceMode())
			return false;

		boolean ret = false;
		try {
			// Configure baudrate & checksum
			configureBaudrate();
			checksumEnabled = true;

			// Configure timing and issue a clear filter and update signals
			configureCanFilters();

			/*
			 * Upload core file of given type; in case of failure retry 3
			 * times after that return immediately
			 */
			int retries = 3;
			boolean updateResult = false;
			// Each attempt resends the start command and builds a fresh DcfUploader with the
			// current checksum flag, which is true here.
			while (retries > 0) {
				// Send start command and check the result
				UpdateProtocol.sendCoreUploadStart(serialAdapter, updateLog);
				updateLog.info("Core upload start command written.");
				UpdateProtocol.readCoreUploadStartResponse(serialAdapter, updateLog, checksumEnabled);

				// Open core file for reading and pass status object
				DcfUploader dcfUploader = new DcfUploader(serialAdapter, filename, config.getType(), checksumEnabled, updateLog);
				updateResult = dcfUploader.upload();
				if (updateResult)
					break;
				retries--;
				updateLog.error("Core upload of " + config.getTypeName() + " failed, retries left: " + retries);
			}

			// Return result of core file upload
			updateLog.info("Core upload of " + config.getTypeName() + (updateResult ? " done." : " failed."));
			ret = updateResult;
		}
		finally {
			// This block runs even when the upload threw. Any exception inside it, including the
			// RuntimeException from abortWithException, is caught below and only printed, so ret
			// is still returned.
			try {
				// Short pause before triggering the reset
				ThreadUtil.sleep(200);

				// Trigger a device reset
				UpdateProtocol.sendEcuIdRequest(serialAdapter, updateLog);

				// Check response
				byte[] resetResponse = UpdateProtocol.readResetResponse(serialAdapter, updateLog, checksumEnabled);
				// Only a 7-byte reply is decoded. Byte 5 indexes TYPE_NAMES and byte 6 indexes
				// UPDATE_RESULT_NAMES, and the result is printed only when the type is above 0.
				if (resetResponse.length == 7) {
					int type = resetResponse[5];
					int result = resetResponse[6];
					updateLog.info("Device reset triggered C: " + UpdateProtocol.TYPE_NAMES[type]
							+ ((type > 0) ? ", R: " + UpdateProtocol.UPDATE_RESULT_NAMES[result] : ""));

					/* Reset the stored version of the updated type for results 0x04 and 0x05 */
					if (result == 0x04 || result == 0x05)
						FmsService.getInstance().resetVersionParam(config.getType());

				} else {
					updateLog.info("Device reset triggered, unkown repsone: " + HexUtil.toHex(resetResponse));
				}

				// Reconnect if baudrate is changed
				if (baudrate != config.getRs232Baudrate()) {
					updateLog.info("Reconnecting with configured baudrate " + baudrate + "... (was " + serialAdapter.getFlags() + ")");
					try {
						serialAdapter.close();
					}
					catch (Exception ex) {
						abortWithException("Error while closing serial connection:", ex);
					}
					try {
						serialAdapter.setFlags(baudrate);
						serialAdapter.setBlocking(true);
					}
					catch (Exception ex) {
						abortWithException("Error while setting up new serial connection with configured baudrate, stopping upload.", ex);
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return ret;

	}

	/*
	 * Tries to update the baudrate of the device and reconnects
	 * if needed; True if update complete.
	 */
	private boolean configureBaudrate() throws IOException {
		// Set new baudrate
		UpdateProtocol.setBaudrate(serialAdapter, config.getRs232Baudrate(), updateLog);
		updateLog.info("Configured baudrate.");

		// Wait for the reply of the previous command
		ThreadUtil.sleep(500);

		// Check if need to terminate connection and reopen with new baudrate
		if (serialAdapter.getFlags() != config.getRs232Baudrate()) {
			updateLog.info("Reconnecting with configured baudrate... (was " + serialAdapter.getFlags() + ")");
			try {
				serialAdapter.close();
			}
			catch (Exception ex) {
				abortWithException("Error while closing serial connection:", ex);
			}
			try {
				serialAdapter.setFlags(config.getRs232Baudrate());
				serialAdapter.setBlocking(true);
			}
			catch (Exception ex) {
				abortWithException("Error while setting up new serial connection with configured baudrate, stopping upload.", ex);
				return false;
			}
		}

		//disable hardware handshake
		UpdateProtocol.sendDisableHandshake(serialAdapter, updateLog);
		updateLog.info("Disabled hardware handshake.");
		// checksumEnabled is still false while this method runs, so this response is read without
		// checksum.
		UpdateProtocol.readDisableHandshakeResponse(serialAdapter, updateLog, checksumEnabled);
		return true;
	}

	/*
	 * Configures the device's timing and CAN filter.
	 */
	private void configureCanFilters() throws IOException {
		// Configure timeout
		UpdateProtocol.sendExtendTime(serialAdapter, updateLog);
		updateLog.info("Extended timing.");
		// Every command's response is read before the next command is sent, which keeps requests
		// and replies paired.
		UpdateProtocol.readExtendTimeResponse(serialAdapter, updateLog, checksumEnabled);

		// Clear any other filter
		UpdateProtocol.sendCanFilterClear(serialAdapter, updateLog);
		updateLog.info("Cleared can filter.");
		UpdateProtocol.readCanFilterClearResponse(serialAdapter, updateLog, checksumEnabled);

		// Configure the global id mask
		UpdateProtocol.sendCanGlobalMask(serialAdapter, updateLog);
		updateLog.info("Can global id mask configured.");
		UpdateProtocol.readCanGlobalMaskResponse(serialAdapter, updateLog, checksumEnabled);

		// Configure the id compare of the filter
		UpdateProtocol.sendCanIdCompare(serialAdapter, updateLog);
		updateLog.info("Can filter id compare configured.");
		UpdateProtocol.readCanIdCompareResponse(serialAdapter, updateLog, checksumEnabled);
	}

	/*
	 * Resets the device baudrate using the configured init baudrate
	 */
	private void resetBaudrate() {
		// The port is opened at the init baudrate, gets a zero payload and a 30 ms wait, and is
		// always closed afterwards so that upload can reopen it at 9600. Errors are only logged.
		serialAdapter.setFlags(config.getInitBaudrate());
		try {
			serialAdapter.setBlocking(true);
			UpdateProtocol.sendZeroPayload(serialAdapter, updateLog);
			ThreadUtil.sleep(30);
		}
		catch (Exception ex) {
			log.error("Error while resetting baudrate", ex);
		}
		finally {
			serialAdapter.close();
		}
	}

	/*
	 * Opens the serial connection with the given baudrate.
	 */
	private void openSerial(int baudrate) throws IOException {
		serialAdapter.setFlags(baudrate);
		serialAdapter.setBlocking(true);
	}

	/*
	 * Send erase and check response
	 */
	private boolean enterInterfaceMode() throws IOException {
		boolean ok = false;
		int attempts = 3;

		// There are at most 3 attempts, and each waits 2600 ms after the erase. If bytes are
		// already pending, the loop stops with ok still false, so the method reports failure.
		while (attempts > 0) {
			// If device still has some controll, skip erase
			if (serialAdapter.getInputStream().available() != 0)
				break;

			// Send erase cmd and verify response
			UpdateProtocol.sendErase(serialAdapter, updateLog);
			ThreadUtil.sleep(2600);

			// Read response and check for interface mode
			byte[] response = UpdateProtocol.readInterfaceModeResponse(serialAdapter, updateLog, checksumEnabled);
			if (UpdateProtocol.matches(response, UpdateProtocol.INTERFACE_MODE_CMD)) {
				ok = true;
				break;
			}
			attempts--;
		}
		updateLog.info((!ok) ? "Failed to enter interface mode" : "Entered interface mode.");
		return ok;
	}

	/*
	 * Aborts upload with given exeception and message
	 */
	private void abortWithException(String message, Exception ex) {
		log.error(message, ex);
		abort(message);
	}

	/*
	 * Aborts upload with a given message
	 */
	private void abort(String message) {
		updateLog.error(message);
		throw new RuntimeException(message);
	}

	/**
	 * Sends a reset command to the device if the connection is open.
	 */
	public void resetDevice() {
		try {
			if (serialAdapter.isOpen()) {
				UpdateProtocol.sendVersionRequest(serialAdapter, updateLog);
			}
		}
		catch (IOException ex) {
			log.error("Error while performing reset on device: " + serialAdapter, ex);
		}
	}

}
