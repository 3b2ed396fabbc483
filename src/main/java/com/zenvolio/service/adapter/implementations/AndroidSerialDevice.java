/*
 * Picks one concrete serial connection at construction and forwards every StreamConnection call to
 * it. A Bluetooth device is used when the "adapter" preference paramBluetoothSerialDevice is
 * "true". Otherwise a LinuxSerialDevice is used when the controller reports a Linux serial port,
 * ignition-pinning support or a Linux serial platform, and a GarminSerialDevice when
 * onGarminDevice() holds. With none chosen the constructor throws, so every forwarding method has
 * a non-null delegate.
 */
package com.zenvolio.service.adapter.implementations;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.StreamConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AndroidSerialDevice implements StreamConnection {
	
	/**
	 * Chosen once in the constructor and never replaced.
	 */
	private StreamConnection serialDevice;
	
	/**
	 * Constructs this AndroidSerialDevice.
	 */
	public AndroidSerialDevice() throws IOException {
		super();
		
		FWController controller = FWController.getInstance();
		
		// A missing preference reads as "false"; Boolean.valueOf accepts "true" in any letter case
		// and treats anything else as false.
		SharedPreferences prefs = controller.getSharedPreferences("adapter", 
				Context.MODE_PRIVATE);
		
		String useBluetoothSerialDevice = prefs.getString(
				"paramBluetoothSerialDevice", "false");
		
		boolean paramBluetoothSerialDevice = Boolean
				.valueOf(useBluetoothSerialDevice);

		if (paramBluetoothSerialDevice) {
			serialDevice = new BluetoothSerialDevice();
		}
		
		if (serialDevice == null) {
			if (controller.hasLinuxSerialPort() || controller.supportsIgnitionPinning() || controller.isLinuxSerialPlatform()) {
				serialDevice = new LinuxSerialDevice();
			} else if (AndroidAdapterService.onGarminDevice()) {
				serialDevice = new GarminSerialDevice();
			}
		}

		if (serialDevice == null) {
			throw new IOException("Unable to create a serial device. Please check the application configurations");
		}
	}
	
	@Override
	public void close() {
		this.serialDevice.close();
	}
	
	@Override
	public void connect() throws IOException {
		this.serialDevice.connect();
	}
	
	@Override
	public void disconnect() throws IOException {
		this.serialDevice.disconnect();
	}
	
	@Override
	public int getFlags() {
		return this.serialDevice.getFlags();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return this.serialDevice.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return this.serialDevice.getOutputStream();
	}

	@Override
	public boolean isOpen() {
		return this.serialDevice.isOpen();
	}

	@Override
	public void setBlocking(boolean echo) throws IOException {
		// An existing connection is closed first, so setBlocking() always starts a fresh session with the
		// given echo setting.
		if(isOpen()) {
			close();
		}
		
		this.serialDevice.setBlocking(echo);
	}

	@Override
	public void setFlags(int baudrate) {
		this.serialDevice.setFlags(baudrate);
	}

	@Override
	public void setName(String port) {
		this.serialDevice.setName(port);
	}
}
