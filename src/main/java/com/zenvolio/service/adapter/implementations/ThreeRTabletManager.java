package com.zenvolio.service.adapter.implementations;

import android.os.FileObserver;

import androidx.annotation.NonNull;

import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.canbus.CanBusService;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.provisioning.ProvisioningService;
import com.zenvolio.service.provisioning.VersionUpdater;
import com.zenvolio.service.util.io.FileUtil;
import com.zenvolio.service.util.net.HttpUtil;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class ThreeRTabletManager implements TimerListener {
	private static final Logger LOGGER = LogManager.createLogger("adapter.3RTabletManager");

	private static final String FIRMWARE_UPDATE_DIRECTORY = FileUtil.getEfficioDirectory().getAbsolutePath() + File.separatorChar + "firmware" + File.separatorChar + "3rtablet";
	private static final String FIRMWARE_TMP_DIRECTORY = FileUtil.getEfficioDirectory().getAbsolutePath() + File.separatorChar + "firmware" + File.separatorChar + "tmp";

	/*
	* server configurations
	*/
	private static final String PARAMETER_CRADLE_FIRMWARE = "paramCradleFirmware";
	private static final String PARAMETER_CRADLE_FIRMWARE_URL = "paramCradleFirmwareURL";
	private static final String PARAMETER_CANBUS_BAUD_RATE = "paramCanBusBaudRate";

	/*
	* persistency keys
	*/
	private static final String PERSIST_CRADLE_FIRMWARE = "cradle_fw";

	/*
	* this class is a singleton
	*/
	private static ThreeRTabletManager INSTANCE = null;

	/*
	* server configurations
	*/
	private String paramCradleFirmware;
	private String paramCradleFirmwareURL;
	private int paramCanBusBaudRate = 250000;

	private boolean initDone; // true if the instance was initialized
	private Map lastConfigData; // the last configuration received from the server
	private ThreeRTabletAdapter adapter; // the specific tablet adapter implementation
	private ManagedTimer firmwareCheckTimer;
	private ManagedTimer canBusCheckTimer; // a timer that is started when the manager is asked to read from CanBus, and stopped if the manager is asked to stop reading from CanBus.
	private ManagedTimer cradleCheckTimer; // runs "permanently", and is responsible for checking the cradle status, and restart or stop the CanBus interface.
	private FirmwareFileObserver firmwareFileObserver;
	private boolean installingFirmware; // true if the cradle firmware is currently being installed
	private boolean canBusInitDone; // true if the CanBus interface was init'ed
	private DeviceAdapter adapterService; // the AdapterService instance
	private PersistenceStore persistencyService; // the PersistenceStore instance
	private CanBusService canBusService; // the CanBusService instance
	private boolean needCanBus;
	private Boolean lastCanbusInitState; // the last CanBus interface init state
	private long lastCanbusInitStateTime = -1; // the time of the last CanBus interface init state
	private long lastCradleHardwareResetTime = -1; // the time of the last cradle hardware reset, performed due to lack of CANBUS data

	/*
	* static code
	*/
	static {
		LOGGER.debug("Firmware update directory : " + FIRMWARE_UPDATE_DIRECTORY);

		File f = new File(FIRMWARE_UPDATE_DIRECTORY);
		if (!f.exists()) {
			// create the directory
			f.mkdirs();
		}

		f = new File(FIRMWARE_TMP_DIRECTORY);
		if (!f.exists()) {
			// create the directory
			f.mkdirs();
		}
	}

	private ThreeRTabletManager() {
	}

	/**
	* When the manager receives new configurations from the server, it will update them to the adapter class instance and take certain actions according to the new configurations.
	* @param config the new configurations.
	*/
	public void configurationUpdated(Map config) {
		lastConfigData = config; // save the server parameters

		Object o = config.get(PARAMETER_CRADLE_FIRMWARE);
		if (o != null) {
			if (!"none".equals(o)) {
				paramCradleFirmware = (String)o;
			}else {
				paramCradleFirmware = null;
			}

			if (paramCradleFirmware != null) {
				String cf = getCradleFirmware();
				if (cf == null) {
					if (firmwareCheckTimer == null) {
						firmwareCheckTimer = new ManagedTimer(this, "CRADLE_FIRMWARE", 30000, true); // set a timer to check for firmware every 30 seconds
					}
					firmwareCheckTimer.start();
				}else if (!paramCradleFirmware.equals(cf)) {
					needToUpdateFirmware(paramCradleFirmware);
				}
			}else {
				// we don't need a firmware, stop the timer
				if (firmwareCheckTimer != null) {
					firmwareCheckTimer.stop();
				}
			}
		}

		o = config.get(PARAMETER_CRADLE_FIRMWARE_URL);
		if (o != null) {
			paramCradleFirmwareURL = (String)o;
		}

		if (!initDone) {
			initDone = true;
			init();
		}else {
			if (adapter != null) {
				adapter.configurationUpdated(config);
			}
		}
	}

	/**
	 * Returns the adapter used by this manager.
	 * @return the adapter.
	 */
	public ThreeRTabletAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Returns the last running cradle firmware version.
	 * @return the cradle firmware version.
	 */
	public String getCradleFirmware() {
		PersistenceStore persistencyService = getPersistencyService();
		if (persistencyService != null) {
			return (String)persistencyService.get(PERSIST_CRADLE_FIRMWARE, false);
		}else {
			return null;
		}
	}

	/**
	 * Returns true if the ignition is on.
	 * @return true if the ignition is on, false if it is off or not vailable.
	 * @throws IOException if the device is not cradled and powered, or if there was a problem communicating with the adapter.
	 */
	public boolean getIgnition() throws IOException {
		if (!cradledAndPowered()) {
			throw new IOException("not cradled and powered");
		}
		return adapter.getIgnition();
	}

	/**
	 * Returns the specified input IO state.
	 * @return true if the IO state is active, false if it is inactive.
	 * @throws IOException if the device is not cradled and powered, or if there was a problem communicating with the adapter.
	 */
	public boolean getInputIO(int ioNumber) throws IOException {
		if (!cradledAndPowered()) {
			throw new IOException("not cradled and powered");
		}
		return adapter.getInputIO(ioNumber);
	}

	/**
	 * Returns the singleton instance.
	 * @return the instance.
	 */
	public static ThreeRTabletManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ThreeRTabletManager();
		}
		return INSTANCE;
	}

	/**
	 * Received when the CanBus interface receives data from the CanBus.
	 * The data is passed on to the CanBus service if reading from the CanBus was requested.
	 */
	public void onReceiveCanBusData(int stationId, int messageCode, int messageLength, int TXRounded, int[] message) {
		if (canBusService == null) {
			getCanBusService();
		}
		if (needCanBus && canBusService != null) {
			canBusService.onReceiveCanBusData(stationId, messageCode, messageLength, TXRounded, message);
		}
	}
	/**
	 * Prepares the tablet for accessing the camera device.
	 * @return true if successfull, false if failed.
	 */
	public boolean prepareForCameraAccess() {
		return getAdapter().prepareForCameraAccess();
	}

	/**
	 * Stops the CanBus interface and then starts it.
	 */
	public synchronized void restartCanBusInterface() {
		new Thread(new Runnable() {
			public void run() {
				LOGGER.debug("Restarting CanBus interface");
				stopCanBusInterface();
				try {
					Thread.sleep(2000);
				}catch (InterruptedException e) {
					// ignore
				}
				startCanBusInterface();
			}
		}).start();
	}

	/**
	 * Sets the provided configurations.
	 * @param conf the configurations to set.
	 */
	public void setCanBusConfigurations(Map conf) {
		String canbusBaudRate = (String) conf.get(PARAMETER_CANBUS_BAUD_RATE);
		if (canbusBaudRate != null) {
			int cbr = Integer.parseInt(canbusBaudRate);
			if (paramCanBusBaudRate != cbr) {
				paramCanBusBaudRate = cbr;
				restartCanBusInterface();
			}
		}
	}

	/**
	 * Sets the specified output IO to enabled or disabled according to the provided value.
	 * @param ioNumber the output IO to set.
	 * @param value true to enable the output IO, false to disable it.
	 * @throws IOException if the device is not cradled and powered, or if there was a problem communicating with the adapter.
	 */
	public void setOutputIO(int ioNumber, boolean value) throws IOException {
		if (!cradledAndPowered()) {
			throw new IOException("not cradled and powered");
		}
		adapter.setOutputIO(ioNumber, value);
	}

	/**
	 * Set to true if the CanBus interface data should be read to caller. This starts a timer that keeps checking that the CanBus interface
	 * is being read from.
	 * Set to false if the CanBus interface need not be read by the caller. This stops that timer.
	 * Nothing is changed if the adapter wants the CanBus interface to always be open.
	 * @param readFromCanBus read from the CanBus or not.
	 */
	public void setReadFromCanBus(boolean readFromCanBus) {
		this.needCanBus = readFromCanBus;

		if (getCanBusService() == null) {
			this.needCanBus = false;
			LOGGER.warn("CanBus service is not available.");
		}
		if (getAdapter().shouldCanBusInterfaceAlwaysBeOpen()) {
			return;
		}

		if (this.needCanBus) {
			if (canBusCheckTimer == null) {
				canBusCheckTimer = new ManagedTimer(this, "CANBUS_CHECK", 10000, true); // set to repeat because we need to start listening if the cradle is connected
			}
			canBusCheckTimer.start();
		}else {
			if (canBusCheckTimer != null) {
				canBusCheckTimer.stop();
			}
		}
	}

	/**
	 * Ask the adapter to start the CanBus interface if there is a need.
	 */
	public synchronized void startCanBusInterface() {
		if (canBusInitDone) {
			return;
		}

		if (requireCanbusInterface()) {
			// start the CanBus interface because it is required (1. the cradle is connected and powered, 2. the adapter wants the interface to be always open in this state or there is someone who requested that the interface will be read from the caller, and 3. no firmware is being installed)
			LOGGER.info("Starting CanBus interface");
			int result = adapter.startCanBusInterface(paramCanBusBaudRate);
			boolean success = result == 0;

			if (success) {
				LOGGER.info("CanBus interface init success");
			}else {
				LOGGER.warn("CanBus interface init failed, result as = " + result);
			}

			if (lastCanbusInitState == null || lastCanbusInitState != success) {
				// send to the server only if this is the first time, or the previous state is different from the current state
				final ProvisioningService provisioningService = FWController.getInstance().getProvisioningService();
				if (provisioningService != null) {
					boolean sent = provisioningService.logEvent("CAN", "CANBUS_INIT_FAILED", result != 0 ? ("{ \"result\": " + result + ", \"cradled\": " + getAdapter().isInCradle() + ", \"ignition\": " + getIgnitionState() + " }") : null, Clock.now(), success);
					if (sent) {
						lastCanbusInitState = success;
						lastCanbusInitStateTime = Clock.now();
					}
				}
			}
		}

		if (needCanBus) {
			if (canBusCheckTimer == null) {
				canBusCheckTimer = new ManagedTimer(this, "CANBUS_CHECK", 10000, true); // set to repeat because we need to start listening if the cradle is connected
			}
			canBusCheckTimer.start();
		}

		canBusInitDone = true;
	}

	/**
	 * Receives updates from the timer class.
	 * @param timer the timer that fires the update.
	 */
	@Override
	public void timerUpdate(ManagedTimer timer) {
		if (adapter == null) {
			return;
		}

		if (timer == canBusCheckTimer && cradledAndPowered() && !installingFirmware) {
			// check if we need to perform a restart
			long latestReadTime = adapter.getLastCanBusReadTime();

			if (latestReadTime == -1 || (Clock.now() - latestReadTime) > 5000) {
				if (Boolean.FALSE.equals(lastCanbusInitState) && (lastCanbusInitStateTime == -1 || (Clock.now() - lastCanbusInitStateTime) > 60000 * 2) &&
						(lastCradleHardwareResetTime == -1 || (Clock.now() - lastCradleHardwareResetTime) > 60000 * 2)) {
					LOGGER.debug("Attempting a cradle hardware reset");
					if (getAdapter().performCradleHardwareReset()) {
						lastCradleHardwareResetTime = Clock.now();
						final ProvisioningService provisioningService = FWController.getInstance().getProvisioningService();
						if (provisioningService != null) {
							provisioningService.logEvent("CAN", "CRADLE_HARDWARE_RESET", lastCradleHardwareResetTime);
						}
					}
				}else {
					LOGGER.debug("Haven't read from CanBus for too long : " + latestReadTime);
					restartCanBusInterface();
				}
			}
		}else if (timer == firmwareCheckTimer && cradledAndPowered()) {
			new Thread(new Runnable() {
				public void run() {
					checkFirmwareVersion();
				}
			}, "CHECK_CRADLE_FIRMWARE").start();
		}else if (timer == cradleCheckTimer) {
			if (cradledAndPowered()) {
				if (requireCanbusInterface()) {
					if (canBusInitDone && (lastCanbusInitState == null || lastCanbusInitState)) {
						// no notify is required
					}else {
						// the CanBus interface is not running or failed to init, restart it
						restartCanBusInterface();
					}
				}
			}else {
				if (canBusInitDone) {
					stopCanBusInterface();
				}
			}
		}
	}

	private void checkFirmwareVersion() {
		if (!cradledAndPowered()) {
			return;
		}

		try {
			String firmwareVersion = adapter.getFirmwareVersion();

			LOGGER.debug("Cradle firmware : " + firmwareVersion);

			if (firmwareVersion == null) {
				// firmware version not available, ignore
				return;
			}

			updateFirmwareVersion(firmwareVersion);
		} catch (IOException e) {
			LOGGER.warn(e.getMessage());
		}
	}

	/**
	 * If the device is cradle and has power from vehicle.
	 * @return true if power and cradled, false otherwise.
	 */
	private boolean cradledAndPowered() {
		DeviceAdapter adapterService = getAdapterService();
		if (adapterService == null) {
			return false;
		}

		if (adapterService.getDeviceInfo() == null || adapterService.getDeviceInfo().isOnBattery()) {
			// no device info, or the device is powered by battery
			return false;
		}

		ThreeRTabletAdapter adapter = getAdapter();
		return adapter != null && adapter.isInCradle();
	}

	/**
	 * Downloads a firmware update, retrying until it succeeds.
	 * @param filename the firmware name, without path.
	 * @param filePath the file path into which the file should be downloaded.
	 */
	private void downloadFirmwareUpdate(String filename, String filePath) {
		String url = paramCradleFirmwareURL + filename;
		// try to download it repeatedly
		while (true) {
			try {
				LOGGER.debug("Downloading firmware update : " + url);

				HttpUtil.downloadFile(url, filePath, null, filePath+".tmp");

				LOGGER.debug("Firmware update downloaded : " + url);

				return;
			} catch (IOException e) {
				// fall through
			}

			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				// ignore
			}
		}
	}

	/**
	 * Returns the AdapterService instance.
	 * @return the AdapterService instance, or null if not available.
	 */
	private DeviceAdapter getAdapterService() {
		if (adapterService != null) {
			return adapterService;
		}else {
			DeviceAdapter tmp = FWController.getInstance().getDeviceAdapter();
			if (tmp != null) {
				adapterService = tmp;
			}
			return tmp;
		}
	}

	/**
	 * Returns the CanBusService instance.
	 * @return the CanBusService instance, or null if not available.
	 */
	private CanBusService getCanBusService() {
		if (canBusService != null) {
			return canBusService;
		}else {
			CanBusService tmp = FWController.getInstance().getCanBusService();
			if (tmp != null) {
				canBusService = tmp;
			}
			return tmp;
		}
	}

	/**
	 * Returns the last known IgnitionState of the device.
	 * @return true if the device ignition is on, false if it is off or not available.
	 */
	private boolean getIgnitionState() {
		DeviceAdapter adapterService = FWController.getInstance().getDeviceAdapter();

		if (adapterService != null) {
			return adapterService.getStatusMonitor().isReady();
		}else {
			return false;
		}
	}

	private void init() {
		try {
			adapter = (ThreeRTabletAdapter)Class.forName("com.zenvolio.service.adapter.implementations.ThreeRTabletAdapterImpl").newInstance();
			adapter.configurationUpdated(lastConfigData); // send the last recorded configurations
		}catch (Exception e) {
			LOGGER.error("Unable to instantiate adapter class : " + e.getMessage(), e);
		}

		if (getCradleFirmware() == null) {
			if (firmwareCheckTimer == null) {
				firmwareCheckTimer = new ManagedTimer(this, "CRADLE_FIRMWARE", 30000, true); // set a timer to check for firmware every 30 seconds
			}
			firmwareCheckTimer.start();
		}

		// we need the check timer anyway, to see what to do and when
		cradleCheckTimer = new ManagedTimer(this, "IN_CRADLE", 5000, true);
		cradleCheckTimer.start();
	}

	/**
	 * Asks the adapter to install the firmware update found in the specified file.
	 * @param filename the firmware update filename, including full path.
	 */
	private void installFirmwareUpdate(final String filename) {
		new Thread(new Runnable() {
			public void run() {
				LOGGER.info("Firmware update needed of : " + filename);

				File f = new File(filename);
				if (!f.exists()) {
					LOGGER.warn("File does not exist : " + filename);
					return;
				}

				// we wait until the ignition is off while the device is cradled and powered, and then stop the CanBus interface and perform the update
				while (true) {
					if (!getIgnitionState() && cradledAndPowered()) {
						installingFirmware = true;
						stopCanBusInterface();

						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							// fall through
						}

						LOGGER.info("Starting firmware update of : " + filename);

						// do the firmware update
						int result = adapter.installFirmwareUpdate(filename);
						if (result == 0) {
							LOGGER.info("Firmware update installed successfully");
							updateFirmwareVersion(paramCradleFirmware);

							if (!new File(filename).delete()) {
								LOGGER.warn("Error deleting firmware update file : " + filename);
							}

							if (firmwareCheckTimer == null) {
								firmwareCheckTimer = new ManagedTimer(ThreeRTabletManager.this, "CRADLE_FIRMWARE", 30000, true); // set a timer to check for firmware every 30 seconds
							}
							firmwareCheckTimer.start();
							installingFirmware = false;
							LOGGER.info("Firmware update stopped");

							return;
						}else {
							LOGGER.info("Firmware update failed, result code : " + result);

							if (result == 8 || result == 12 || result == 13 || result == 19) {
								// for these result codes the firmware update file is deleted and no retry is made
								LOGGER.info("Deleting firmware update file due to result code : " + filename);
								if (!new File(filename).delete()) {
									LOGGER.warn("Error deleting firmware update file : " + filename);
								}

								installingFirmware = false;
								LOGGER.info("Firmware update stopped");

								return;
							}

							// something else has happened, try again
							installingFirmware = false;
							startCanBusInterface();
						}
					}

					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						// fall through
					}
				}
			}
		}).start();
	}

	/**
	 * Checks for a firmware update to be located at the required directory.
	 * If one is found, a firmware update will be attempted, otherwise it is downloaded first.
	 * @param requiredFirmware the firmware version needed.
	 */
	private void needToUpdateFirmware(String requiredFirmware) {
		final String filename = "ST_firmware_ota_" + requiredFirmware + ".bin";

		File f = new File(ThreeRTabletManager.FIRMWARE_TMP_DIRECTORY, filename);
		if (!isDirectlyInside(f, FIRMWARE_TMP_DIRECTORY) || !isDirectlyInside(new File(FIRMWARE_UPDATE_DIRECTORY, filename), FIRMWARE_UPDATE_DIRECTORY)) {
			LOGGER.warn("Invalid firmware update filename : " + filename);
			return;
		}
		File u = new File(FIRMWARE_UPDATE_DIRECTORY, filename);
		if (u.exists()) {
			installFirmwareUpdate(u.getAbsolutePath());
		}else if (f.exists()) {
			installFirmwareUpdate(f.getAbsolutePath());
		}else {
			// download the firmware update
			final File copyTo = f;
			new Thread(new Runnable() {
				public void run() {
					File dir = new File(FIRMWARE_UPDATE_DIRECTORY);
					File[] files = dir.listFiles();
					if (files != null) {
						for (File f : files) {
							if (f.isFile()) {
								LOGGER.debug("Deleting old firmware update : " + f.getAbsolutePath());
								if (!f.delete()) {
									LOGGER.warn("Unable to delete old firmware update : " + f.getAbsolutePath());
								}
							}
						}
					}

					downloadFirmwareUpdate(filename, copyTo.getAbsolutePath());

					try {
						FileUtil.copyFile(copyTo, new File(FIRMWARE_UPDATE_DIRECTORY, filename));

						copyTo.delete();
					}catch (IOException e) {
						LOGGER.error("Error trying to copy firmware to destination : " + e.getMessage(), e);
					}

					installFirmwareUpdate(FIRMWARE_UPDATE_DIRECTORY + File.separatorChar + filename);
				}
			}, "DOWNLOAD_CRADLE_FIRMWARE_UPDATE").start();
		}
	}

	/**
	 * Returns true if the specified file is located directly in the specified directory.
	 * @param file the file to check.
	 * @param directory the directory the file should be located in.
	 * @return true if the file is located directly in the directory, false otherwise.
	 */
	private static boolean isDirectlyInside(File file, String directory) {
		try {
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(new File(directory).getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * If the CanBus interface needs to be activated. The CanBus interface needs to be activated if the cradle is connected and powered, the adapter wants to keep it open or
	 * there is a demand to read from the CanBus interface, and no firmware is currently being installed.
	 * @return true if the CanBus interface should be activated, false otherwise.
	 */
	private boolean requireCanbusInterface() {
		return adapter != null && cradledAndPowered() && (adapter.shouldCanBusInterfaceAlwaysBeOpen() || needCanBus) && !installingFirmware;
	}

	/**
	 * Ask the adapter to stop the CanBus interface.
	 */
	private synchronized void stopCanBusInterface() {
		if (!canBusInitDone) {
			return;
		}

		LOGGER.info("Stopping CanBus interface");
		canBusInitDone = false;
		adapter.stopCanBusInterface();
	}

	/**
	 * Updates the firmware version to the persistence store and to the provisioning service.
	 * @param newVersion the new firmware version.
	 */
	private void updateFirmwareVersion(String newVersion) {
		PersistenceStore persistencyService = getPersistencyService();
		if (persistencyService != null) {
			persistencyService.put(PERSIST_CRADLE_FIRMWARE, newVersion, false);
		}

		ProvisioningService provisioningService = FWController.getInstance().getProvisioningService();
		if (provisioningService != null) {
			VersionUpdater provisioningSession = provisioningService.getProvisioningTasks();
			if (provisioningSession != null) {
				provisioningSession.setExtraVersion("Android", "cradle", newVersion);
				provisioningSession.refresh();
			}
		}

		// stop the check timer, or else it will keep checking
		if (firmwareCheckTimer != null) {
			firmwareCheckTimer.stop();
		}
	}

	/**
	 * Returns the PersistenceStore instance.
	 * @return the PersistenceStore instance, or null if not available.
	 */
	private PersistenceStore getPersistencyService() {
		if (persistencyService != null) {
			return persistencyService;
		}else {
			DeviceAdapter adapterService = FWController.getInstance().getDeviceAdapter();
			if (adapterService != null) {
				PersistenceStore tmp = ((AndroidAdapterService)adapterService).getPersistencyService();
				if (tmp != null) {
					persistencyService = tmp;
					return tmp;
				}
			}

			return null;
		}
	}

	/**
	 * The firmware file observer that will receive new firmware updates.
	 *
	 */
	class FirmwareFileObserver extends FileObserver {
		/**
		 * Creates a new instance.
		 */
		public FirmwareFileObserver() {
			super(FIRMWARE_UPDATE_DIRECTORY, FileObserver.CREATE | FileObserver.MODIFY);
		}

		/* (non-Javadoc)
		 * @see android.os.FileObserver#onEvent(int, java.lang.String)
		 */
		@Override
		public void onEvent(int event, @NonNull String path) {
			LOGGER.debug("Firmware update added : " + path + " (" + event + ")");

			if (!installingFirmware) {
				installFirmwareUpdate(FIRMWARE_UPDATE_DIRECTORY + File.separatorChar + path);
			}
		}
	}

	public interface ThreeRTabletAdapter {
		/**
		 * When the manager receives new configurations from the server, it will update them to the adapter class instance.
		 * @param config the new configurations.
		 */
		public void configurationUpdated(Map config);

		/**
		 * Returns the current cradle firmware version.
		 * @return the current cradle firmware version.
		 * @throws IOException if there was a problem communicating with the cradle.
		 */
		public String getFirmwareVersion() throws IOException;

		/**
		 * Returns true if the ignition is on.
		 * @return true if the ignition is on, false if it is off or not vailable.
		 * @throws IOException if there was a problem communicating with the cradle.
		 */
		public boolean getIgnition() throws IOException;

		/**
		 * Returns the specified input IO state.
		 * @return true if the IO state is active, false if it is inactive.
		 * @throws IOException if there was a problem communicating with the cradle.
		 */
		public boolean getInputIO(int ioNumber) throws IOException;

		/**
		 * Returns the last CanBus read time.
		 * @return the last CanBus read time, or -1 if still not read.
		 */
		public long getLastCanBusReadTime();

		/**
		 * Asks the adapter to install the firmware update found in the specified file.
		 * @param filename the firmware update filename, including full path.
		 * @return 0 on success, otherwise an error code.
		 */
		public int installFirmwareUpdate(final String filename);

		/**
		 * Returns true if the device is in cradle mode.
		 * @return true if the device is in cradle mode, false if it is not in cradle mode or if unknown.
		 */
		public boolean isInCradle();

		/**
		 * Performs a cradle hardware reset if possible.
		 * @return true if reset was done, which may have not been successfull.
		 */
		public boolean performCradleHardwareReset();

		/**
		 * Prepares the tablet for accessing the camera device.
		 * @return true if successfull, false if failed.
		 */
		public boolean prepareForCameraAccess();

		/**
		 * Sets the specified output IO to enabled or disabled according to the provided value.
		 * @param ioNumber the output IO to set.
		 * @param enabled true to enable the output IO, false to disable it.
		 * @throws IOException if there was a problem communicating with the cradle.
		 */
		public void setOutputIO(int ioNumber, boolean enabled) throws IOException;

		/**
		 * Returns true if the CanBus interface should always be open.
		 * @return true if the CanBus interface should always be open, false otherwise.
		 */
		public boolean shouldCanBusInterfaceAlwaysBeOpen();

		/**
		 * Starts the CanBus interface.
		 * @param cradleCanBusSpeed the speed of the CanBus interface.
		 * @return 0 on success, otherwise an error code.
		 */
		public int startCanBusInterface(int cradleCanBusSpeed);

		/**
		 * Stops the CanBus interface.
		 */
		public void stopCanBusInterface();
	}
}
