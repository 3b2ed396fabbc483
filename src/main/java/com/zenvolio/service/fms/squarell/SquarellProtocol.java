package com.zenvolio.service.fms.squarell;

import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.fms.FmsDataCollector;
import com.zenvolio.service.fms.FmsListener;
import com.zenvolio.service.fms.FmsService;
import com.zenvolio.service.fms.VersionInfo;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.text.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * FMS data collector implementation for the Squarell device.
 */
public class SquarellProtocol extends FmsDataCollector {
	static final Logger log = LogManager.createLogger(SquarellProtocol.class.getName());

	/**
	 * Shared by all instances. buildTimerCommand sets it to the fastest non-zero timer in
	 * milliseconds, never below 5000.
	 */
	static int serialTimeoutMs = 60000;
	static final Object pauseLock = new Object();

	private SquarellReader worker;
	private StreamConnection adapter;
	boolean connected;
	byte[] readBuffer = new byte[256];
	List pendingCommands = Collections.synchronizedList(new LinkedList());
	boolean running = false, paused = false;
	private boolean tachoEnabled = false;
	private static final String lineEnd = "\r\n";
	long lastTimestamp = -1L;

	public SquarellProtocol(StreamConnection connection, VersionInfo versionInfo) {
		super(SquarellMessages.protocolName, versionInfo);
		this.adapter = connection;
	}

	private void startWorker() {
		worker = new SquarellReader(this, this.adapter);
		worker.start();
	}

	@Override
	public boolean isActive() {
		// Reports the requested running state, not whether the port is open; see isConnected.
		return running;
	}

	/**
	 * Enable or disable reading of SQUARELL data via the RS232 interface.
	 * @param on enable or disable querying
	 */
	@Override
	public void setActive(boolean on) {
		// Only a change acts. Repeating the same value neither starts a second reader nor shuts
		// down again.
		boolean isChanged = on != running;
		running = on;
		if (isChanged) {
			if (on) {
				startWorker();
			} else
				shutdown();
		}
	}

	/**
	 * Pause RS232 protocol access: close the connection and wait for the reader to stop.
	 */
	@Override
	public boolean pause() {
		log.info("Pausing Squarell RS232 protocol access...");
		// The flags are set before the adapter is closed. The reader gets up to one second to
		// finish and is dropped even if it is still alive. On an exception the flags stay set and
		// false is returned.
		this.paused = true;
		this.connected = false;
		try {
			this.adapter.close();
			if (worker != null)
				worker.join(1000L);
			this.worker = null;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Resume RS232 protocol access after a pause.
	 */
	@Override
	public boolean resume() {
		// Resumes only after pause has paused access. Otherwise nothing is started and false is
		// returned.
		if (paused) {
			log.info("Resuming Squarell RS232 protocol access...");
			synchronized (pauseLock) {
				paused = false;
				startWorker();
			}
			return true;
		} else
			return false;
	}

	// protected methods for reader
	private void shutdown() {
		closeConnection();
		// The reference is dropped even when the connection was already closed.
		worker = null;
	}

	@Override
	public void closeConnection() {
		if (worker != null && worker.isConnected()) {
			worker.closeConnection();
		}
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void executeWithoutPrefix(String command) {
		// The first five characters are dropped and the line terminator is added. A shorter string
		// throws StringIndexOutOfBoundsException before anything is sent.
		executeCommand(command.substring(5) + lineEnd);
	}

	@Override
	public boolean executeCommand(String command) {
		try {
			// Sends at once. With no reader, the resulting NullPointerException is logged and
			// false is returned.
			return worker.sendCommand(command);

		} catch (Exception e) {
			log.error("Error while trying to execute command", e);
		}
		return false;
	}

	@Override
	public void queueCommands(String[] commands) {
		// Holding the list lock keeps the batch contiguous relative to other code that
		// synchronizes on the list.
		synchronized (pendingCommands) {
			for (int i = 0; i < commands.length; i++) {
				pendingCommands.add(commands[i]);
			}
		}
	}

	@Override
	public void sendThresholds() {
		// Sends the same four commands, in the same order, as sendConfigCommands, but at once.
		// Building the timer command also updates serialTimeoutMs.
		executeCommand(buildThresholdCommand());
		executeCommand(buildEdrCommand());
		executeCommand(buildTimerCommand());
		executeCommand(SquarellMessages.sqFmsConfigCommand);
	}

	final void sendConfigCommands() {
		// queue the configuration commands for the reader
		queueCommands(new String[] {
				buildThresholdCommand(),
				buildEdrCommand(),
				buildTimerCommand(),
				SquarellMessages.sqFmsConfigCommand
		});
	}

	@Override
	public void setTachoEnabled(boolean isOn) {
		tachoEnabled = isOn;
	}

	//
	// internal common methods for sending notifications
	//

	void notifyEvent(long timestamp, String message) {
		for (FmsListener listener : new ArrayList<FmsListener>(listeners)) {
			listener.onTextEvent(timestamp, "squarell", message);
		}
	}

	/**
	 * Forward the thresholds from the device to all listeners.
	 */
	final void notifyThresholds(long timestamp, Map data) {
		for (FmsListener listener : new ArrayList<FmsListener>(listeners)) {
			listener.onThresholds(timestamp, "squarell", data);
		}
	}

	/**
	 * Forward the EDR thresholds from the device to all listeners.
	 * @param timestamp time of the data
	 * @param data map of field/value pairs
	 */
	final void notifyEdrThresholds(long timestamp, Map data) {
		for (FmsListener listener : new ArrayList<FmsListener>(listeners)) {
			listener.onEdrThresholds(timestamp, "squarell", data);
		}
	}

	/**
	 * Forward the reference engine torque from the device to all listeners.
	 * @param timestamp time of the data
	 * @param data map of field/value pairs
	 */
	final void notifyReferenceTorque(long timestamp, Map data) {
		for (FmsListener listener : new ArrayList<FmsListener>(listeners)) {
			listener.onReferenceTorque(timestamp, "squarell", data);
		}
	}

	final String buildThresholdCommand() {
		return SquarellMessages.setTh1Command + FmsService.getInstance().getThresholdSummary() + SquarellMessages.emptyFieldsEnd;
	}

	final String buildEdrCommand() {
		return SquarellMessages.setEdrThresholdCommand + FmsService.getInstance().getFuelThresholds() + lineEnd;
	}

	final String buildTimerCommand() {
		// Timers are space-separated. For example, "30 0 15" sets the timeout to 15000 ms and "2"
		// sets it to 5000 ms.
		String allTiming = FmsService.getInstance().getSquarellTimers();
		String[] parts = StringUtils.split(allTiming, " ");
		// get fastest timer, set it as global serial port timeout
		int minValue = Integer.MAX_VALUE;
		for (int i = 0; i < parts.length; i++) {
			try {
				int value = Integer.parseInt(parts[i]);
				if (value != 0) // no timer
					minValue = Math.min(value, minValue);
			} catch (Exception e) {
				log.error("Error while parsing timer parts", e);
			}
		}
		// The parts go into the command as given, including any that failed to parse. When no
		// timer is non-zero, a fixed default is sent and serialTimeoutMs is left unchanged.
		if (minValue != Integer.MAX_VALUE) {
			serialTimeoutMs = Math.max(minValue * 1000, 5000);
			log.info("New serial timeout: " + serialTimeoutMs);
			return SquarellMessages.buildSetFmsCommand(parts);
		} else {
			return SquarellMessages.buildSetFmsCommand(new String[] { "10", "0", "0", "10" });
		}
	}

	@Override
	public String getSourceType() {
		return SquarellMessages.protocolName;
	}

}
