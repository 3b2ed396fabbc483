/*
 * Opens an RFCOMM socket to the Bluetooth controller's active device, which must be bonded. When
 * channel is -1 it connects through a service record UUID, and otherwise through a fixed channel.
 * The socket's output is wrapped in a BluetoothOutputStream, and the getters prefer a ChannelRelay
 * when one is set. A ManagedTimer calls timerUpdate, which closes the connection once the
 * controller reports no active device.
 */
package com.zenvolio.service.remote.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.BluetoothController;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothRfcommRemoteInterface implements RemoteInterface, TimerListener {
	
	static final Logger log = LogManager.createLogger("remote.interfaces.implementations.BluetoothRfcommRemoteInterface");
	int channel;
	private String address;
	BluetoothSocket socket;
	private DeviceAdapter adapters;
	private BluetoothController bluetoothAdapter;
	private ChannelRelay remoteStream;
	private ManagedTimer disconnectTimer;
	private InputStream inputStream;
	private OutputStream outputStream;

	public BluetoothRfcommRemoteInterface(int channel) {
		this.channel = channel;
		this.adapters = FWController.getInstance().getDeviceAdapter();
		this.bluetoothAdapter = adapters.getBluetooth();
		// Started at construction, so the check in timerUpdate runs before any connect(); the
		// channel is part of the timer name, which tells each instance's timer apart.
		disconnectTimer = new ManagedTimer(this, "BT_RFCOMM_DISCONNECT_TIMER_" + channel, 2000L, true);
		disconnectTimer.start();
	}

	@Override
	public synchronized void connect() throws IOException {
		// Closes any earlier socket and streams first, so calling connect() again replaces the old
		// link instead of leaking it.
		disconnect();
		if (!this.bluetoothAdapter.isEnabled()) {
			throw new IOException("Bluetooth is not supported");
		}
		if (!this.bluetoothAdapter.isEnabled()) {
			throw new IOException("Bluetooth is not enabled");
		}
		BluetoothDevice device = bluetoothAdapter.getActiveDevice();
		if (device == null)
			throw new IOException("No bluetooth device connected");
		// Kept for getType(), which returns the address and not a type name.
		address = device.getAddress();

		if (device == null || device.getBondState() != BluetoothDevice.BOND_BONDED) {
			throw new IOException("Bluetooth device not bonded, bond state : " + device.getBondState());
		} else {
			log.info("Connecting : channel = " + this.channel);
		
				if (channel == -1){
					// connect through the service record UUID reported by the device
					ParcelUuid[] uuids = device.getUuids();
					// Fixed fallback UUID used when the device reports none; otherwise the first
					// UUID from getUuids() is used.
					String sdpUuid = "00000000-0000-1000-8000-00805F9B34FB";
					if(uuids != null && uuids.length > 0){
						System.out.println("BluetoothRfcommRemoteInterface.connect() uuids.length = " + uuids.length);
						sdpUuid = uuids[0].toString();
					}
					System.out.println("BluetoothRfcommRemoteInterface.connect() using UUID => " + sdpUuid);
					socket = (BluetoothSocket) device
							.createInsecureRfcommSocketToServiceRecord(UUID
									.fromString(sdpUuid));
					try {
						socket.connect();
					} catch (IOException e) {
						disconnect();
						throw e;
					}
				}else{
					try {
						// createInsecureRfcommSocket(int) is looked up by reflection because it is
						// not part of the public BluetoothDevice API. Any failure in the lookup,
						// the call or connect() closes everything and is rethrown as an
						// IOException.
						Method createSocket = device.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class});
						socket = (BluetoothSocket) createSocket.invoke(device, channel);
						socket.connect();
					} catch (Exception e) {
						disconnect();
						throw new IOException(e.getMessage(), e);
					}
				}
		}
			// Assigned here so getOutputStream() returns the chunked, paced writer; the raw socket
			// stream is used only if this field is null.
			outputStream = new BluetoothOutputStream(this, socket.getOutputStream());
	}

	public void setPortNumber(int channel) {
		this.channel = channel;
	}

	@Override
	public synchronized InputStream getInputStream() throws IOException {
		// A relay takes precedence over the socket for both streams.
		if (remoteStream != null) {
			return remoteStream.getPipeInput();
		} else if (this.socket != null) {
			if(inputStream == null)
				inputStream = socket.getInputStream();
			return inputStream;
				
		}
		return null;
	}

	@Override
	public synchronized OutputStream getOutputStream() throws IOException {
		if (remoteStream != null) {
			return remoteStream;
		} else if (this.socket != null) {
			if(outputStream == null)
				outputStream = socket.getOutputStream();
			return outputStream;
		}
		return null;
	}

	@Override
	public String getType() {
		return this.address;
	}

	@Override
	public int getLinkId() {
		return channel;
	}

	@Override
	public boolean isConnected() {
		// Reports only whether a socket object exists, not whether the link is still up.
		return socket != null;
	}

	public void setChannel(int c) {
		this.channel = c;
	}

	@Override
	public synchronized void disconnect() {
		// Each close has its own try, so one failure does not leave the rest open. The fields are
		// set back to null so the getters and isConnected() see the closed state.
		log.info("Channel "+channel+" closing");
		try{
			if(this.outputStream != null){
				this.outputStream.close();
				outputStream = null;
			}
		}catch(IOException e){log.error(e.getMessage(), e);}
		try{
			if(this.inputStream != null){
				this.inputStream.close();
				inputStream = null;
			}
		}catch(IOException e){log.error(e.getMessage(), e);}
	
		if (remoteStream != null) {
			try{
				((OutputStream) remoteStream).close();
			}catch(IOException e){log.error(e.getMessage(), e);}
			remoteStream = null;
		}
		if(socket != null){
			try{
				socket.close();
			}catch(IOException e){log.error(e.getMessage(), e);}
			socket = null;
			}
	}

	@Override
	public void timerUpdate(ManagedTimer t) {
		// Runs on each timer tick, but only while a socket exists.
		if(isConnected()){
			if(bluetoothAdapter.getActiveDevice() == null){
				disconnect();
			}
		}
	}
}
