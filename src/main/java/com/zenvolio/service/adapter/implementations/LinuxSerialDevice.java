/*
 * Wraps an android_serialport_api SerialPort as a StreamConnection. setName stores the device path
 * and setFlags the baud rate, then setBlocking opens the port with them, after which the stream
 * getters return the port's streams. close shuts both streams and releases the port.
 */
package com.zenvolio.service.adapter.implementations;

import android_serialport_api.SerialPort;

import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Port and baud rate must be set before setBlocking(). isOpen() only means a SerialPort object
 * exists.
 */
class LinuxSerialDevice implements StreamConnection {

	private static final Logger LOGGER = LogManager.createLogger("adapter.implementations.LinuxSerialDevice");
	private String		port;
	private int			baudrate;
	private SerialPort	serialPort;

	public LinuxSerialDevice() {

	}

	/**
	 * connect closes the input stream and disconnect closes the output stream; their IOExceptions
	 * when no port is open are ignored, and clearing serialPort makes isOpen false.
	 */
	@Override
	public synchronized void close() {
		LOGGER.debug("Closing serial port : " + port);
		try {
			connect();
		} catch (IOException ex) {
			// ignore
		}
		try {
			disconnect();
		} catch (IOException ex) {
			// ignore
		}
		if (serialPort != null) {
			serialPort.closeSerialPort();
		}
		serialPort = null;
	}

	@Override
	public void connect() throws IOException {
		InputStream in = getInputStream();
		if (in != null) {
			in.close();
		}
	}

	@Override
	public void disconnect() throws IOException {
		OutputStream out = getOutputStream();
		if (out != null) {
			out.close();
		}
	}

	/**
	 * The flags value is the baud rate.
	 */
	@Override
	public int getFlags() {
		return baudrate;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		if (serialPort == null) {
			throw new IOException("input stream is not available");
		}
		return serialPort.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		if (serialPort == null) {
			throw new IOException("output stream is not available");
		}
		return serialPort.getOutputStream();
	}

	@Override
	public boolean isOpen() {
		return serialPort != null;
	}

	/**
	 * The argument is not read; each call creates a new SerialPort from the stored path and rate.
	 */
	@Override
	public synchronized void setBlocking(boolean canAutomaticallyClosePort) throws IOException {
		if (port == null || baudrate == 0) {
			throw new IOException("Port and baud rate need to be configured");
		}
		LOGGER.debug("Opening serial port : " + port + " : " + baudrate);
		serialPort = new SerialPort(new File(port), baudrate);
	}

	@Override
	public void setFlags(int baudRate) {
		this.baudrate = baudRate;
	}

	@Override
	public void setName(String port) {
		this.port = port;
	}
}
