/*
 * Drives the device's digital inputs, outputs and ignition line, either through Linux sysfs GPIO
 * files and shell echo commands or, on some tablet models, through ThreeRTabletManager. Nothing is
 * set up until the first configurationUpdated call, which stores the parameters and then runs init
 * once. init loads persisted input states, picks an IO layout from the device type or the
 * configured strings, builds the inner LinuxInputIO and LinuxOutputIO views, reports changes since
 * the last run and starts a repeating timer. Each timer tick scans ignition, debounced by the
 * configured delay, and every non-ignored input, posting events and persisting new states when
 * they differ.
 */
package com.zenvolio.service.adapter.implementations;

import com.zenvolio.service.FWController;
import com.zenvolio.service.XmlResources;
import com.zenvolio.service.adapter.BatteryState;
import com.zenvolio.service.adapter.PermissionChecker;
import com.zenvolio.service.adapter.TimedSession;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.config.ConfigurationService;
import com.zenvolio.service.config.ReferenceConfigurationService;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.IOInputEvent;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.util.android.ShellCommand;
import com.zenvolio.service.util.text.StringUtils;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class LinuxIO implements ConfigurationObserver, TimerListener {

	/**
	 * Input view over the outer class's configured IO arrays; IO numbers are 1-based, so IO 1
	 * reads inputBaseIO[0].
	 */
	class LinuxInputIO implements BatteryState {

		/**
		 * Set after the first failed tablet read and cleared on the next good one, so each outage
		 * logs one warning and one recovery line.
		 */
		private boolean unableToRead;
		/**
		 * Only created on VTPro and ThreeRTablet devices. Other devices return from hasFlag
		 * before this map is used.
		 */
		private Map<Integer,Boolean> lastVTPro2IOStates;

		public LinuxInputIO() {
			if (FWController.getInstance().isVT7ProDevice() || FWController.getInstance().isThreeRTablet()) {
				lastVTPro2IOStates = new HashMap<Integer,Boolean>();
			}
		}

		@Override
		public int getMode() {
			return paramAmountInputIO;
		}

		@Override
		public boolean hasFlag(int ioIndex) {
			// On plain GPIO devices the state comes from the sysfs value file of the mapped GPIO;
			// with config 22_low;23_low, IO 2 reads gpio23.
			if (!FWController.getInstance().isVT7ProDevice() && !FWController.getInstance().isThreeRTablet()) {
				return readInputState(inputBaseIO[ioIndex - 1]);
			}
			try {
				int index = ioIndex;
				if (FWController.getInstance().isVT7ProDevice() || FWController.getInstance().isVTPro2()) {
					// the IO number is used directly
				} else {
					// the IO number maps to the configured base IO
					index = inputBaseIO[ioIndex - 1];
				}
				boolean ioState = ThreeRTabletManager.getInstance().getInputIO(index);
				if (unableToRead) {
					LOGGER.info("Able to read input IO again");
					unableToRead = false;
				}
				lastVTPro2IOStates.put(new Integer(ioIndex),ioState);  // we store the last state of the IO
				return ioState;
			} catch (IOException e) {
				if (!unableToRead) {
					LOGGER.warn("Unable to read input IO");
					unableToRead = true;
				}
				// fall back to the last known state of the IO
				Boolean lastState = (Boolean)lastVTPro2IOStates.get(new Integer(ioIndex));
				// An IO that was never read successfully has no cached entry and reads as false.
				if (lastState != null) {
					return lastState.booleanValue();
				}
				return false;
			}
		}

		@Override
		public boolean isConnected() {
			// On the tablet the ignition comes from the tablet manager; if that read fails, the
			// last accepted ignitionState is returned, so a failed read never produces a change by
			// itself.
			if (FWController.getInstance().isThreeRTablet()) {
				try {
					return ThreeRTabletManager.getInstance().getIgnition();
				} catch (IOException e) {
				}
				return ignitionState;
			}

			// ignitionIO stays 0 unless init picked a device layout that sets it, and in that case
			// ignition always reads false here.
			if (ignitionIO != 0) {
				return readInputState(ignitionIO);
			}
			return false;
		}
	}

	/**
	 * Output view; as with inputs, IO numbers are 1-based and index outputBaseIO.
	 */
	class LinuxOutputIO implements PermissionChecker {

		private LinuxOutputIO() {
		}

		@Override
		public int getLevel() {
			// VTPro2 reports two outputs regardless of the configured output string.
			if (FWController.getInstance().isVTPro2()) {
				return 2;
			}
			return paramAmountOutputIO;
		}

		@Override
		public boolean isAllowed(int ioIndex) {
			if (FWController.getInstance().isVTPro2()) {
				// On VTPro2 an output's state is read back from the input line six numbers higher,
				// so output 1 is read from input 7.
				return inputIO.hasFlag(ioIndex + 6);
			}
			
			// Other devices read the output GPIO's sysfs value, and numbers above the configured
			// count report false.
			if (ioIndex <= paramAmountOutputIO) {
				return readInputState(outputBaseIO[ioIndex - 1]);
			}
			return false;
		}

		@Override
		public boolean setAllowed(int ioIndex, boolean state) {
			// Writing goes through the tablet manager on VT7Pro and VTPro2, and otherwise through
			// a shell echo into the GPIO value file. The result is false when the IO number is
			// above the configured outputs or the write fails.
			if (FWController.getInstance().isVT7ProDevice() || FWController.getInstance().isVTPro2()) {
				// outputs are set through the tablet manager
				try {
					ThreeRTabletManager.getInstance().setOutputIO(ioIndex, state);
					return true;
				} catch (IOException e) {
					LOGGER.warn("Unable to set output IO");
					return false;
				}
			} else {
				if (outputBaseIO == null || ioIndex > outputBaseIO.length) {
					return false;
				}
				return writeOutputState(outputBaseIO[ioIndex - 1], state);	
			}			
		}
	}
	
	private static final Logger LOGGER;
	private static final String PERSIST_INPUT_IO_STATES = "inputIOStates";
	private static final String PERSIST_IGNITION_STATE = "ignitionState";
	private static final String PARAMETER_IGNITION_DELAY = "paramIgnitionDelay";
	private static final String PARAMETER_ALARM_IO = "paramAlarmIO";
	private static final String PARAMETER_INPUT_IO_CONFIG = "paramInputIOConfig";
	private static final String PARAMETER_OUTPUT_IO_CONFIG = "paramOutputIOConfig";
	private static final String PARAMETER_IGNORE_INPUT_IO = "paramIgnoreInputIOs";
	
	static {
		LOGGER = LogManager.createLogger("adapter.implementations.LinuxIO");
	}
	/**
	 * Created at the end of init with a 60000 timeout; each timer tick closes it after a full
	 * scan.
	 */
	private TimedSession watchdog;
	/**
	 * Count of configured inputs; the scan loops run from 1 up to this value, so 0 means no inputs
	 * are scanned.
	 */
	int paramAmountInputIO;
	int paramAmountOutputIO;
	private String paramInputIOConfig;
	private String paramOutputIOConfig;
	/**
	 * IO number whose events are flagged as alarm; -1 matches no IO because scans start at 1.
	 */
	private int paramAlarmIO;
	/**
	 * -1 disables the ignition debounce; otherwise a change must persist longer than this many
	 * Clock units before it is accepted.
	 */
	private long paramIgnitionDelay;
	/**
	 * Last known state per 1-based input number (Integer to Boolean), loaded from and written back
	 * to the persistence store under PERSIST_INPUT_IO_STATES.
	 */
	private Map	persistedIoStates;
	/**
	 * Shared read buffer for readFile, allocated in init; a single read returns at most 100 bytes.
	 */
	private byte[] buffer;
	/**
	 * Clock time when a pending ignition change was first seen, or -1 when none is pending.
	 */
	private long ignitionChangeTime;
	/**
	 * Last accepted ignition state, also the fallback value for failed tablet reads.
	 */
	boolean ignitionState;
		
	private LinuxInputIO inputIO;
	private LinuxOutputIO outputIO;
	private int ignitionIO;
	private ManagedTimer inputTimer;
	/**
	 * Integer input numbers skipped by both scans; null means none are ignored.
	 */
	private List ignoredInputIOs;
	
	/**
	 * Filled by configureIOs, or with a single chip base by determineBaseIO on devices without a
	 * default layout.
	 */
	int[] inputBaseIO;
	int[] outputBaseIO;
	
	private EventService eventService;
	private PersistenceStore persistencyService;
	private VehicleDataAdapter sensorRegistry;
	
	private boolean initDone;
	
	public LinuxIO(VehicleDataAdapter sensorRegistry, ConfigurationService configurationService, EventService eventService, PersistenceStore persistencyService) {
		super();
		this.paramAmountInputIO = 0;
		this.paramAmountOutputIO = 0;
		this.paramAlarmIO = -1;
		this.paramIgnitionDelay = -1;
		this.ignitionChangeTime = -1;
		this.eventService = eventService;
		this.persistencyService = persistencyService;
		this.sensorRegistry = sensorRegistry;
		// Only a ReferenceConfigurationService gets this object registered, and init only runs
		// from configurationUpdated.
		if (configurationService instanceof ReferenceConfigurationService) {
			((ReferenceConfigurationService)configurationService).addObserver("io", this, XmlResources.io);
		}
	}

	/**
	 * Fires an event and persists the map for each input whose scanned state differs from the
	 * stored one; an IO with no stored state counts as changed whatever it reads.
	 */
	private void checkIOStates( ) {
		// scan update
		// Check IO states
		for (int scan = 1; scan <= paramAmountInputIO; scan++) {
			if (!isInputIOIgnored(scan)) {
				boolean scannedIOState = inputIO.hasFlag(scan);
				Boolean storedState = (Boolean) persistedIoStates.get(new Integer(scan));
				if ((storedState == null) || (storedState.booleanValue() != scannedIOState)) {
					LOGGER.info("IO state changed for IO " + scan + " : " + scannedIOState);
					fireIOEvent(new IOInputEvent(scan, scannedIOState, scan == paramAlarmIO));
					persistedIoStates.put(new Integer(scan), new Boolean(scannedIOState));
					persistencyService.put(PERSIST_INPUT_IO_STATES, persistedIoStates, false);
				}
			}
		}
	}
	
	/**
	 * Startup variant: an input without a stored state fires only when it reads true, so inputs
	 * first seen inactive stay silent. The map is persisted once after the loop rather than on
	 * each change.
	 */
	private void checkIOStatesChangesSinceShutdown() {
		for (int scan = 1; scan <= paramAmountInputIO; scan++) {
			if (!isInputIOIgnored(scan)) {
				Boolean storedState = (Boolean) persistedIoStates.get(new Integer(scan));
				boolean scannedIOState = inputIO.hasFlag(scan);
				if (storedState == null) {
					if (scannedIOState) {
						fireIOEvent(new IOInputEvent(scan, true, scan == paramAlarmIO));
					}
				} else if (storedState.booleanValue() != scannedIOState) {
					fireIOEvent(new IOInputEvent(scan, scannedIOState, scan == paramAlarmIO));
				}
				persistedIoStates.put(new Integer(scan), new Boolean(scannedIOState));
			}
		}
		persistencyService.put(PERSIST_INPUT_IO_STATES, persistedIoStates, false);
	}
	
	/**
	 * Returns the raw scanned value, not the debounced ignitionState; a RuntimeException during
	 * the read yields false without changing any state.
	 */
	private boolean checkIgnitionState( ) {
		// scan ignition
		try {
			boolean scannedIgnitionState = inputIO.isConnected();
			checkIgnitionStateChanged(scannedIgnitionState);
			return scannedIgnitionState;
		} catch (RuntimeException ex) {
		}
		return false;
	}
	
	/**
	 * With paramIgnitionDelay 2000, a differing scan at Clock 10000 only records the time. At
	 * 11500 the elapsed 1500 is within the delay, so nothing happens. At 12500 the elapsed 2500
	 * exceeds it, so the state flips, is persisted, pushed to the registry and posted, and the
	 * pending time resets. A scan matching the current state in between cancels the pending
	 * change.
	 */
	private void checkIgnitionStateChanged(boolean scanIgnitionState) {
		if (scanIgnitionState != ignitionState) {
			if (paramIgnitionDelay != -1) {
				if (ignitionChangeTime == -1) {
					// Ignition state change is detected, the amount that is configured, needs to pass
					// to assume this change is made according to the configuration
					// before we send the event.
					this.ignitionChangeTime = Clock.now();
					LOGGER.debug("Ignition change detected : " + ignitionChangeTime);
					return;
				}
				// state has changed now and that is already a while, verify if enough time has past using the configurated delay
				long elapsed = Clock.now() - ignitionChangeTime;
				if (elapsed <= paramIgnitionDelay) {
					return; 
				}
			}
			// Toggling is correct here because this branch is only entered when the scan differs
			// from the stored state.
			ignitionState = !ignitionState;
			LOGGER.info("Ignition state changed : " + ignitionState);
			IgnitionEvent event = new IgnitionEvent(ignitionState);
			persistencyService.put(PERSIST_IGNITION_STATE, ignitionState ? Boolean.TRUE : Boolean.FALSE, false);
			sensorRegistry.updateIgnition("adapter", ignitionState);
			fireIgnitionEvent(event);
			ignitionChangeTime = -1;
		} else {
			if (ignitionChangeTime != -1) {
				// The ignition state change was restored to the current state before the delay expired
				// The state stays.. so we do nothing now and reset the change time.
				LOGGER.debug("Ignition change cancelled of time : " + ignitionChangeTime + " due to state change again at : " + Clock.now());
				ignitionChangeTime = -1;
			}
		}
	}
	
	/**
	 * Parses semicolon-separated number_level entries: "22_low;23_low" gives inputBaseIO {22, 23}
	 * and a count of 2, each GPIO set to direction in and active_low 1. An entry without exactly
	 * two parts is skipped but still counted, so later entries move up and the trailing slots keep
	 * GPIO 0. A non-numeric number throws NumberFormatException.
	 */
	private void configureIOs(boolean input, String config) {
		if (config == null) {
			return;
		}
		
		String[] configs = StringUtils.split(config,";");
		if (configs != null) {
			int ioIndex = 0;
			if (input) {
				// input
				this.inputBaseIO = new int[configs.length];
				this.paramAmountInputIO = configs.length;
			} else {
				this.outputBaseIO = new int[configs.length];
				this.paramAmountOutputIO = configs.length;
			}
			
			for (String def : configs) {
				String[] cfg = StringUtils.split(def,"_");
				if (cfg != null && cfg.length == 2) {
					int inted = Integer.parseInt(cfg[0]);					
					// Any level other than exactly low is treated as active high.
					boolean valueActiveLow = "low".equals(cfg[1]);					
					if (input) {
						this.inputBaseIO[ioIndex] = inted;
						gpioSetDirection(inted, "in");
					} else {
						this.outputBaseIO[ioIndex] = inted;
						gpioSetDirection(inted, "out");							
					}
					gpioSetActiveLow(inted,valueActiveLow);
					ioIndex++;
				}
			}
		}
	}
	
	/**
	 * Reads the chip's label and base files; only the labels vgpio_in and vgpio_out change
	 * anything, each replacing its array with one entry holding the base number.
	 */
	private void determineBaseIO(String path) {
		String label = readFile("/sys/devices/virtual/gpio/gpiochip" + path + "/label").trim();
		String base = readFile("/sys/devices/virtual/gpio/gpiochip" + path + "/base").trim();
		
		if ("vgpio_in".equals(label)) {			
			this.inputBaseIO = new int[1];
			inputBaseIO[0] = Integer.parseInt(base);
			LOGGER.info("Input base IO is set to : " + inputBaseIO);
		} else if ("vgpio_out".equals(label)) {
			this.outputBaseIO = new int[1];
			outputBaseIO[0] = Integer.parseInt(base);
			LOGGER.info("Output base IO is set to : " + outputBaseIO);
		}
	}
	
	private void determineBaseIOs() {
		File file = new File("/sys/devices/virtual/gpio/");
		File[] files = file.listFiles();
		if (files == null) {
			return;
		}
		for (File dirFile : files) {
			if (dirFile.getAbsolutePath().startsWith("/sys/devices/virtual/gpio/gpiochip")) {
				LOGGER.debug("File : " + dirFile.getAbsolutePath());
				// The prefix /sys/devices/virtual/gpio/gpiochip is 34 characters long, so a
				// gpiochip32 entry passes the suffix 32.
				determineBaseIO(dirFile.getAbsolutePath().substring(34));
			}
		}
	}

	/**
	 * Runs the command as root when FWController reports root access; exit code 0 is success, and
	 * anything else logs the output and returns false.
	 */
	boolean executeCommand(String cmd) {
		LOGGER.debug("Executing shell command : " + cmd);
		ShellCommand.Result result = ShellCommand.execute(cmd, FWController.getInstance().isRootAccess());
		if (result.exitCode == 0) {
			return true;
		}
		LOGGER.error(result.output);
		return false;
	}

	private void fireIOEvent(IOInputEvent event) {
		eventService.postEvent(1, event);
	}
	
	private void fireIgnitionEvent(Event event) {
		eventService.postEvent(0, event);
	}
	
	/**
	 * Runs once, and initDone is only set at the end, so the order below matters. The buffer must
	 * exist before determineBaseIOs reads sysfs, the IO arrays must exist before the views are
	 * built, and the views must exist before initializeInputs scans them.
	 */
	private void init() {
		if (initDone) {
			return;
		}
		List list = persistencyService.getEntries(PERSIST_INPUT_IO_STATES);
		if (list != null && list.size() > 0) {
			persistedIoStates = (Map) list.get(0);
		} else {
			persistedIoStates = new HashMap();
		}
		
		buffer = new byte[100];
		String inputConfig = null;
		String outputConfig = null;
		
		// Configure the correct IOs
		if (FWController.getInstance().isSingleGpioDevice()) {
			ignitionIO = 979;

			inputConfig = "1007_high";
			outputConfig = "976_high";
		} else if (FWController.getInstance().isInputOnlyDevice()) {		
			// this device has no outputs
			this.paramOutputIOConfig = "none";
			inputConfig = "123_low";
		} else if (FWController.getInstance().isThreeRTablet()) {
			// possible input config
			inputConfig = "123_low;9_low;0_low";
			// possible output config
			outputConfig = "8_high;126_high;1_high";
		} else if (FWController.getInstance().isDualGpioDevice()) {
			ignitionIO = 24;
			inputConfig = "22_low;23_low";
			outputConfig = "33_high;66_high";
		} else {
			// Other devices look up single-GPIO bases from the vgpio chips instead of using a
			// default string.
			determineBaseIOs();			
		}
		
		// A configured IO setup overrules the device defaults
		if (paramInputIOConfig != null && !"default".equals(paramInputIOConfig) && !"none".equals(paramInputIOConfig)) {
			// has to be correct in the configuration
			this.configureIOs(true,this.paramInputIOConfig);
		} else if ("default".equals(paramInputIOConfig) && inputConfig != null) {
			// A null or none parameter configures nothing for that direction, and so does default
			// on a device without a default string.
			this.configureIOs(true, inputConfig);
		}
		
		if (paramOutputIOConfig != null && !"default".equals(paramOutputIOConfig) && !"none".equals(paramOutputIOConfig)) {
			// has to be correct in the configuration
			this.configureIOs(false,this.paramOutputIOConfig);
		} else if ("default".equals(paramOutputIOConfig) && outputConfig != null) {
			this.configureIOs(false, outputConfig);
		}
				
		this.inputIO = new LinuxInputIO();
		this.outputIO = new LinuxOutputIO();
		
		initializeInputs();
		
		// The timer drives timerUpdate, so every later scan happens there.
		inputTimer = new ManagedTimer(this, "InputIO", 500, true);
		inputTimer.start();
		
		watchdog = ((AndroidAdapterService) FWController.getInstance().getDeviceAdapter()).createWatchdog("LinuxIO", "LINUX_IO");
		watchdog.setTimeout(60000);
		
		initDone = true;
    }
	
	/**
	 * Only devices with an ignition GPIO report startup ignition. firedEvent is true when the
	 * persisted state is missing or differs, and the event is posted only when the registry names
	 * this adapter as the ignition source. Input states are reconciled with persisted values in
	 * every case.
	 */
	private void initializeInputs() {
		if (ignitionIO != 0) {
			try {
				ignitionState = inputIO.isConnected();
			} catch (RuntimeException ex) {
			}
			Boolean ferredIgnitionState = (Boolean) persistencyService.get(PERSIST_IGNITION_STATE, false);
			boolean firedEvent = false;
			if (ferredIgnitionState == null || ignitionState != ferredIgnitionState.booleanValue()) {
				persistencyService.put(PERSIST_IGNITION_STATE, ignitionState ? Boolean.TRUE : Boolean.FALSE, false);		
				firedEvent = true;
			}
			if (sensorRegistry.isFromSource("adapter", "ignition")) {
				// ignition is linked to this module
				sensorRegistry.updateIgnition("adapter", ignitionState);
				long firedAt = Clock.now(); 
				fireIgnitionEvent(new IgnitionEvent(ignitionState, true, firedEvent, firedAt));
			}
		}
		
		// loop the inputIO's and verify with the last states if we need to fire an event...
		this.checkIOStatesChangesSinceShutdown();
	}
		
	/**
	 * contains boxes scan to an Integer, matching the Integer entries added by
	 * configurationUpdated.
	 */
	private boolean isInputIOIgnored(int scan) {
		return (ignoredInputIOs != null && ignoredInputIOs.contains(scan));
	}
	
	/**
	 * Reads once into the shared buffer and returns the bytes read as a string, an empty string at
	 * end of file, or null after any exception.
	 */
	private String readFile(String path) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			int read = fis.read(buffer,0,buffer.length);
			if (read != -1) {
				return new String(buffer, 0, read);
			}
			return "";
		} catch (Exception ex) {
			LOGGER.error("Error reading from file : " + path,ex);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
				}
			}
		}
		return null;
	}

	/**
	 * Writes the data plus a newline, as sysfs files such as export expect; errors are only
	 * logged.
	 */
	private void writeFile(String path, String data) {
	    DataOutputStream writer = null;
	    try {
	    	writer = new DataOutputStream(new FileOutputStream(path));
	    	writer.writeBytes(data + "\n");
	    } catch (Exception ex) {
	    	LOGGER.error("Error writing to file : " + path,ex);
	    } finally {
	        if (writer != null)
				try {
					writer.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
	    }	    
	}
	
	/**
	 * Each parameter is applied only when present; paramIgnoreInputIOs "2 5" replaces the ignore
	 * list with 2 and 5, while "-1" drops it. IO layout strings only take effect in the single
	 * init call after the first update; later changes are stored but not re-applied.
	 */
	@Override
	public void configurationUpdated(Map params) {
        String value = (String) params.get(PARAMETER_IGNITION_DELAY);
        if (value != null) {
            this.paramIgnitionDelay = Integer.parseInt(value);
        }
        value = (String) params.get(PARAMETER_ALARM_IO);
        if (value != null) {
        	this.paramAlarmIO = Integer.parseInt(value);
        }
        value = (String) params.get(PARAMETER_IGNORE_INPUT_IO);
        if (value != null) {
        	if (("-1").equals(value)) {
        		if (ignoredInputIOs != null) {
        			ignoredInputIOs.clear();
        			ignoredInputIOs = null;
        		}        		
        	} else {
	        	if (ignoredInputIOs == null) {
	    			ignoredInputIOs = new ArrayList();	
	    		} else {
	    			ignoredInputIOs.clear();
	    		}    		
	    		StringTokenizer stringTokens=new StringTokenizer(value," ");
	    		while(stringTokens.hasMoreTokens())    		
	    		{    
					String token = stringTokens.nextToken();
					try {
						ignoredInputIOs.add(new Integer(token));
						LOGGER.info("Ignoring input IO : " + token);
					} catch (NumberFormatException nfe) {
						LOGGER.warn("Failed to parse '" + token + "' as integer for " + PARAMETER_IGNORE_INPUT_IO + ", skipping..");
					}
	    		}
        	}
        }
        value = (String) params.get(PARAMETER_INPUT_IO_CONFIG);
        if (value != null) {
            this.paramInputIOConfig = value;
        }
        value = (String) params.get(PARAMETER_OUTPUT_IO_CONFIG);
        if (value != null) {
            this.paramOutputIOConfig = value;
        }
        if (!initDone) {
        	init();
        }
	}
	
	public LinuxInputIO getInputIO() {
		return inputIO;
	}
	
	public LinuxOutputIO getOutputIO() {
		return outputIO;
	}

	/**
	 * active_low 1 makes sysfs invert the line, so a value of "1" in readInputState means active
	 * regardless of polarity.
	 */
	public boolean gpioSetActiveLow(int gpioNumber,boolean activeLow) {
		String cmd = "echo " + (activeLow ? "1" : "0") + " > /sys/class/gpio/gpio" + gpioNumber + "/active_low\n";
		return executeCommand(cmd);
	}

	public boolean gpioSetDirection(int gpioNumber,String direction) {
		String cmd = "echo " + direction + " > /sys/class/gpio/gpio" + gpioNumber + "/direction\n";
		return executeCommand(cmd);
	}
	
	/**
	 * Exports the GPIO first when its value file is missing; only trimmed content of 1 is true,
	 * and a failed read is false.
	 */
	public boolean readInputState(int gpioNumber) {
		String path = "/sys/class/gpio/gpio" + gpioNumber + "/value";
		File f = new File(path);
		if (!f.exists()) {
			// write the value to export
			writeFile("/sys/class/gpio/export", ("" + gpioNumber));
		}
		
		String content = readFile("/sys/class/gpio/gpio" + gpioNumber + "/value");
		if (content == null) {
			return false;
		}
		return "1".equals(content.trim());
	}

	/**
	 * Ignition is scanned only when the registry names this adapter as its source; inputs are
	 * scanned on every tick.
	 */
	@Override
	public void timerUpdate(ManagedTimer timer) {
		if (sensorRegistry.isFromSource("adapter", "ignition")) {
			checkIgnitionState();
		}
		checkIOStates();
		watchdog.close();
	}

	public boolean writeOutputState(int gpioNumber,boolean level) {
		String cmd = "echo " + (level ? "1" : "0") + " > /sys/class/gpio/gpio" + gpioNumber + "/value\n";
		return executeCommand(cmd);
	}
}
