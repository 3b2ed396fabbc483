/*
 * Runs the tyre safety component: start collects its dependencies, creates the TyreSafetyAlert and
 * then picks a data source. When API level 18 or newer, a MAC address other than null or "none"
 * and the tyresafety service item are all present, it scans for and connects to the device if the
 * BLE feature exists. If any of those three is missing, it observes event 48 on the bus instead.
 * Both sources end in dispatchData, which caches the packet and notifies listeners.
 * configurationUpdated must set the MAC address before start for BLE to be chosen, and sendCommand
 * sends commands back over the matching route.
 */
package com.zenvolio.service.tyresafety;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.adapter.BluetoothController;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.TyreSafetyDataReadEvent;
import com.zenvolio.service.event.types.TyreSafetyDataWriteEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.android.AndroidVersion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TyreSafetyService implements ConfigurationObserver, EventObserver, ServiceComponent {

	/**
	 * Configuration keys; every value arrives as a string.
	 */
	private static final String PARAM_BLUETOOTH_MAC_ADDRESS = "paramBluetoothMacAddress";
	private static final String PARAM_ALERT_REPEAT = "paramAlertRepeat";
	private static final String PARAM_ALERT_REPEAT_TIME = "paramAlertRepeatTime";

	private static final long ALARM_TIMEOUT_MS = 30000; // 30sec

	/**
	 * connectionState takes these values, written as raw 0 and 2 by the GATT callback.
	 */
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	static final Logger LOG = LogManager.createLogger("tyresafety.TyreSafetyService");

	private BluetoothAdapter bluetoothAdapter;

	private DeviceAdapter adapter;
	private TyreSafetyGattCallback gattCallback;
	private TyreSafetyScanCallback scanCallback;
	private Context context;
	private TyreSafetyAlert alertService;
	private ActivityManager2 activityManager;
	private AuthenticationService authentication;
	/**
	 * Set by the GATT callback during discovery; while null, BLE commands fail.
	 */
	BluetoothGattCharacteristic writeCharacteristic;
	/**
	 * Created lazily by addListener; every access to it holds this object's lock.
	 */
	private List listeners;
	private EventService eventBus;

	int connectionState = STATE_DISCONNECTED;

	/**
	 * The GATT callback requires both characteristics to sit under SERVICE_UUID.
	 */
	UUID SERVICE_UUID = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
	UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");
	UUID READ_CHARACTERISTIC_UUID = UUID.fromString("00001002-0000-1000-8000-00805f9b34fb");

	/** Null value key means that it will not connect */
	String macAddress;

	/**
	 * Last dispatched packet, null after notifyDataCleared; the alert reads it in its constructor.
	 */
	private TyreSafetyData currentData;

	private boolean repeatAlert;

	private long repeatTime;

	BluetoothGatt gatt;

	@Override
	public String getServiceId() {
		return TyreSafetyService.class.getName();
	}

	@Override
	public String[] getServiceDependencies() {
		return new String[] { DeviceAdapter.class.getName(), ActivityManager2.class.getName(),
				AuthenticationService.class.getName(), EventService.class.getName() };
	}

	@Override
	public void start(ServiceComponent[] dependencies, Context context) {
		this.context = context;

		// Dependencies match by type, so their order does not matter; an absent one leaves its
		// field null.
		for (int i = 0; i < dependencies.length; i++) {
			if (dependencies[i] instanceof DeviceAdapter) {
				adapter = (DeviceAdapter) dependencies[i];
			} else if (dependencies[i] instanceof ActivityManager2) {
				activityManager = (ActivityManager2) dependencies[i];
			} else if (dependencies[i] instanceof AuthenticationService) {
				authentication = (AuthenticationService) dependencies[i];
			} else if (dependencies[i] instanceof EventService) {
				eventBus = (EventService) dependencies[i];
			}
		}

		// Created on both paths and before scanning starts, so it is already listening when the
		// first packet is dispatched.
		alertService = new TyreSafetyAlert(this.context, this, activityManager, authentication, eventBus);

		// BLE requires API level 18
		if (AndroidVersion.isAtLeast(18) && this.macAddress != null && !"none".equals(this.macAddress)
				&& FWController.getInstance().getServiceItem("tyresafety") != null) {
			final boolean hasFeature = context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE);

			if (hasFeature) {
				BluetoothController controller = adapter.getBluetooth();
				gattCallback = new TyreSafetyGattCallback(this);
				scanCallback = new TyreSafetyScanCallback(this);

				// Classic discovery starts only when the controller is enabled and not already
				// discovering.
				if (controller.isEnabled() && !controller.isDiscovering())
					controller.startDiscovery();

				startScan();
			}
			// Returning here keeps the BLE path from also observing bus events.
			return;
		}

		// without a BLE device the data is received as events
		eventBus.addObserver(this, new int[]{ 48 });
	}

	@Override
	public void stop() {
	}

	@Override
	public void configurationUpdated(Map map) {
		// Overwritten on every update; a missing key yields null, which sends the next start down
		// the event path.
		macAddress = ((String) map.get(PARAM_BLUETOOTH_MAC_ADDRESS));

		String repeatAlertValue = (String) map.get(PARAM_ALERT_REPEAT);
		if (repeatAlertValue != null) {
			// Boolean.valueOf gives true only for "true" in any letter case; other text turns
			// repeat mode off.
			repeatAlert = Boolean.valueOf(repeatAlertValue);
		}

		String timeValue = (String) map.get(PARAM_ALERT_REPEAT_TIME);
		if (timeValue != null) {
			// A missing key keeps the previous value; non-numeric text makes Long.parseLong throw
			// NumberFormatException.
			repeatTime = Long.parseLong(timeValue);
		}

	}

	/**
	 * No data comes in here when using BLE
	 */
	@Override
	public void event(int eventId, Event event) {
		if (48 == eventId) {
			TyreSafetyData data = new TyreSafetyData(((TyreSafetyDataReadEvent) event).getBytes());
			dispatchData(data);
		}
	}

	public TyreSafetyData getCurrentData() {
		return currentData;
	}

	public synchronized void addListener(TyreSafetyListener listener) {
		if (listeners == null) {
			// Removing first keeps each listener registered once: adding the same alert twice
			// leaves a single entry.
			listeners = new ArrayList();
		} else {
			removeListener(listener);
		}

		listeners.add(listener);
	}

	public synchronized void removeListener(TyreSafetyListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	synchronized void dispatchData(TyreSafetyData data) {
		// Cached before notifying, so a listener calling getCurrentData sees this packet;
		// listeners run while this lock is held.
		currentData = data;
		if (listeners != null) {
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				TyreSafetyListener l = (TyreSafetyListener) iterator.next();
				l.onDataUpdated(data);
			}
		}
	}

	final synchronized void notifyDataCleared() {
		currentData = null;
		if (listeners != null) {
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				TyreSafetyListener l = (TyreSafetyListener) iterator.next();
				l.onDataCleared();
			}
		}
	}

	public void suppressDelayedReport() {
		alertService.suppressDelayedReport();
	}

	public boolean isDelayedReportSent() {
		return alertService.isDelayedReportSent();
	}

	public boolean isRepeatAlert() {
		return repeatAlert;
	}

	public long getRepeatTime() {
		return repeatTime;
	}

	public void clearAlarm() {
		LOG.debug("Clean up alarming");
		// Each command goes out as one byte through sendCommand; the success result is discarded
		// here and in the methods below.
		sendCommand((byte) 0xFF);
	}

	public void enterLearningMode() {
		LOG.debug("Enter learning mode");
		sendCommand((byte) 0xF2);
	}

	public void exitLearningMode() {
		LOG.debug("Exit learning mode");
		sendCommand((byte) 0xF3);
	}

	public void learnSensor() {
		LOG.debug("Learn sensor");
		sendCommand((byte) 0xF4);
	}

	public void deleteSensor() {
		LOG.debug("Delete sensor");
		sendCommand((byte) 0xF5);
	}

	final void startScan() {
		LOG.debug("Start BLE device scan");
		// The adapter is fetched on each scan start and kept for stopScan, which therefore needs a
		// prior startScan.
		BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		this.bluetoothAdapter = bluetoothManager.getAdapter();
		bluetoothAdapter.startLeScan(scanCallback);
	}

	final void stopScan() {
		LOG.debug("Stop BLE device scan");
		bluetoothAdapter.stopLeScan(scanCallback);
	}

	void connect(BluetoothDevice device) {
		// autoConnect is false, so a direct connection attempt is made; the GATT callback handles
		// every later step.
		gatt = device.connectGatt(context, false, gattCallback);
	}

	private boolean sendCommand(byte command) {
		// Without a BLE device the command travels as event 49 with a one-byte payload and reports
		// success at once; otherwise it needs the discovered write characteristic and returns the
		// GATT write result.
		if (this.macAddress == null || "none".equals(this.macAddress)) {
			eventBus.postEvent(49, new TyreSafetyDataWriteEvent(new byte[]{ command }));
			return true;
		}
		
		if (writeCharacteristic != null) {
			writeCharacteristic.setValue(new byte[] { command });
			return gatt.writeCharacteristic(writeCharacteristic);
		}
		return false;
	}

	@Override
	public String getServiceConfigurationId() {
		// The same name as the service item that the alert checks through FWController.
		return "tyresafety";
	}

	@Override
	public int getServiceConfigurationResourceId() {
		return R.xml.tyresafety;
	}

}
