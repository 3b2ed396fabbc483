/*
 * Android bound-service component that sets up the link to a paired remote device and the
 * connection objects that use it. start() picks the DeviceAdapter, EventService and
 * PersistenceStore out of the supplied components. configurationUpdated() copies settings into
 * public static fields that other classes, such as ReceiveConnection, read. Both call
 * startComponents(), which does nothing until both have run. The first time it proceeds, it
 * prepares one transport (Bluetooth discovery, the PPP daemon, Wi-Fi Direct with NAT routing, or a
 * Wi-Fi access point) and creates the connections. After that it only passes each new
 * configuration to the receive and client connections.
 */
package com.zenvolio.service.remote;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.zenvolio.service.BoundService;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.adapter.BluetoothController;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.remote.interfaces.PPPDService;
import com.zenvolio.service.util.android.ShellExecutor;
import com.zenvolio.service.util.directshare.WifiDirectShare;

import java.lang.reflect.Method;
import java.util.Map;

public class RemoteService extends BoundService implements ConfigurationObserver {

	private static final String MD_HANDSHAKE_KEY = "paramMDHandShake";
	private static final String WIFI_ENABLED_KEY = "paramWiFiEnabled";
	private static final String WIFI_DEBUG_KEY = "paramWiFiDebug";
	private static final String WIFI_DEBUG_REPEAT_KEY = "paramWiFiDebugRepeat";
	private static final String WIFI_DEBUG_DELAY_KEY = "paramWiFiDebugDelay";
	private static final String WIFI_REMOVE_OTHER_NETWORKS_KEY = "paramWiFiRemoveOtherNetworks";
	private static final String ENABLE_ACCESS_POINT_KEY = "paramEnableAccessPoint";
	private static final String ACCESS_POINT_PASSWORD_KEY = "paramAccessPointPassword";
	private static final String ENABLE_WIFI_DIRECT_KEY = "paramEnableWiFiDirect";

	public static final String SOCKET_INTERFACE = "socket";
	public static final String RFCOMM_INTERFACE = "rfcomm";
	public static final String SERIAL_INTERFACE = "serial";
	public static final String NONE_INTERFACE = "none";

	/**
	 * These are static so connection classes can read them without a service reference. A key
	 * missing from a later configuration keeps the earlier value, and the booleans start as false.
	 */
	public static String remoteInterface;
	public static String localDeviceAddress;
	public static String remoteDeviceAddress;
	public static String serialPort;
	public static String accessPointPassword;
	public static boolean mdHandShake;
	public static boolean pppdEnabled;
	public static boolean accessPointEnabled;
	public static boolean wifiDirectEnabled;
	public static boolean wifiEnabled;
	public static boolean wifiDebug;
	public static boolean wifiDebugRepeat;
	public static boolean wifiRemoveOtherNetworks;
	/**
	 * Parsed with Long.parseLong, so a non-numeric value throws NumberFormatException out of
	 * configurationUpdated after the fields before it are already set.
	 */
	public static long wifiDebugDelay;

	private static final String WD_SSID_KEY = "wd_ssid";
	private static final String WD_PWD_KEY = "wd_pwd";

	// Remote 
	private static final String REMOTE_INTERFACE_KEY = "paramRemoteInterface";
	private static final String LOCAL_DEVICE_ADDRESS_KEY = "paramLocalDeviceAddress";
	private static final String REMOTE_DEVICE_ADDRESS_KEY = "paramRemoteDeviceAddress";
	private static final String SERIAL_PORT_KEY = "paramSerialPort";
	private static final String ENABLE_PPPD_KEY = "paramEnablePPPD";




	private DeviceAdapter adapter;
	private EventService eventBus;
	
	private RemoteDeviceConnection remoteDeviceConnection;
	private ReceiveConnection receiveConnection;
	private RemoteClientConnection clientConnection;
	private RemoteInformationConnection informationConnection;
	
	/**
	 * start() sets started and configurationUpdated() sets configured, and startComponents needs
	 * both. initialized makes transport setup and object creation happen only once.
	 */
	private boolean started;
	private boolean configured;
	private boolean initialized;

	private Map configuration;

	private Context context;
	
	public String getServiceId() {
		return RemoteService.class.getName();
	}

	public String[] getServiceDependencies() {
		// Lists the services whose instances start() expects to find among its components.
		return new String[] {DeviceAdapter.class.getName(), EventService.class.getName(), PersistenceStore.class.getName()};
	}

	PersistenceStore persistence;

	public int getServiceConfigurationResourceId() {
		return R.xml.remote;
	}

	@Override
	public String getServiceConfigurationId() {
		return "remote";
	}

	final static Logger LOG = LogManager.createLogger("remote.RemoteService");

	/**
	 * Components are matched by type. A component of any other type is ignored, and a listed type
	 * that is absent leaves its field null.
	 */
	public void start(ServiceComponent[] components, Context context) {
		this.context = context;
		for (int i = 0;i < components.length;i++) {
			ServiceComponent component = components[i];
			if (component instanceof DeviceAdapter) {
				this.adapter = (DeviceAdapter)component;
			} else if (component instanceof EventService) {
				this.eventBus = (EventService)component;
			} else if (component instanceof PersistenceStore) {
				persistence = (PersistenceStore)component;
			}
		}
		this.started = true;
		startComponents();
	}

	/**
	 * Stops only the connections that were created. The fields stay set and initialized stays
	 * true, so startComponents will not create them again.
	 */
	public void stop() {
		if (remoteDeviceConnection != null) {
			remoteDeviceConnection.stop();
		}
		if (clientConnection != null) {
			clientConnection.disconnect();
		}
		if (receiveConnection != null) {
			receiveConnection.stop();
		}
		if (informationConnection != null) {
			informationConnection.stop();
		}
	}

	@SuppressWarnings("deprecation")
	public void configurationUpdated(Map newConfig) {
		this.configuration = newConfig;
		// Each value is cast to String and applied only when its key is present, so a partial
		// configuration updates just those settings.
		String remoteI = (String)newConfig.get(REMOTE_INTERFACE_KEY);
		if (remoteI != null) {
			RemoteService.remoteInterface = remoteI;
		}
		String localDeviceAddressS = (String)newConfig.get(LOCAL_DEVICE_ADDRESS_KEY);
		if (localDeviceAddressS != null) {
			RemoteService.localDeviceAddress = localDeviceAddressS;
		}
		String remoteDeviceAddressS = (String)newConfig.get(REMOTE_DEVICE_ADDRESS_KEY);
		if (remoteDeviceAddressS != null) {
			RemoteService.remoteDeviceAddress = remoteDeviceAddressS;
		}
		String serialPortS = (String)newConfig.get(SERIAL_PORT_KEY);
		if (serialPortS != null) {
			RemoteService.serialPort = serialPortS;
		}
		String mdHandShargS = (String) newConfig.get(MD_HANDSHAKE_KEY);
		if(mdHandShargS != null) {
			// Boolean.valueOf is true only for "true" in any letter case; any other text gives
			// false.
			mdHandShake = Boolean.valueOf(mdHandShargS);
		}
		String enablePPPD = (String)newConfig.get(ENABLE_PPPD_KEY);
		if (enablePPPD != null) {
			pppdEnabled = Boolean.valueOf(enablePPPD).booleanValue();
		}
		String wifiEnabledS = (String)newConfig.get(WIFI_ENABLED_KEY);
		if (wifiEnabledS != null) {
			wifiEnabled = Boolean.valueOf(wifiEnabledS).booleanValue();
		}
		String wifiDebugS = (String)newConfig.get(WIFI_DEBUG_KEY);
		if (wifiDebugS != null) {
			wifiDebug = Boolean.valueOf(wifiDebugS).booleanValue();
		}
		String wifiDebugRepeatS = (String)newConfig.get(WIFI_DEBUG_REPEAT_KEY);
		if (wifiDebugRepeatS != null) {
			wifiDebugRepeat = Boolean.valueOf(wifiDebugRepeatS).booleanValue();
		}
		String wifiRemoveOtherNetworksS = (String)newConfig.get(WIFI_REMOVE_OTHER_NETWORKS_KEY);
		if (wifiRemoveOtherNetworksS != null) {
			wifiRemoveOtherNetworks = Boolean.valueOf(wifiRemoveOtherNetworksS).booleanValue();
		}
		String wifiDebugDelayS = (String)newConfig.get(WIFI_DEBUG_DELAY_KEY);
		if (wifiDebugDelayS != null) {
			wifiDebugDelay = Long.parseLong(wifiDebugDelayS);
		}
		String accessPointEnabledS = (String)newConfig.get(ENABLE_ACCESS_POINT_KEY);
		if (accessPointEnabledS != null) {
			accessPointEnabled = Boolean.valueOf(accessPointEnabledS).booleanValue();
		}
		String accessPointPasswordS = (String)newConfig.get(ACCESS_POINT_PASSWORD_KEY);
		if (accessPointPasswordS != null) {
			accessPointPassword = accessPointPasswordS;
		}
		String wifiDirectEnabledS = (String)newConfig.get(ENABLE_WIFI_DIRECT_KEY);
		if (wifiDirectEnabledS != null) {
			wifiDirectEnabled = Boolean.valueOf(wifiDirectEnabledS).booleanValue();
		}
		this.configured = true;
		this.startComponents();
	}

	private void startComponents() {
		// Returns early until both start() and the first configurationUpdated() have run, in
		// either order.
		if (started) {
			if (!configured) return;
		} else return;
		// The none interface skips all setup and leaves initialized false, so a later switch to a
		// real interface still runs the first-time setup.
		if (RemoteService.NONE_INTERFACE.equals(remoteInterface)) {
			return;
		}
		if (!initialized) {
			// Only one transport branch runs, tried in this order. For example, the socket
			// interface with PPPD enabled starts PPPD and never Wi-Fi Direct or the access point.
			if (RemoteService.RFCOMM_INTERFACE.equals(remoteInterface)) {
				BluetoothController bt = adapter.getBluetooth();
				// start discovery when bluetooth is enabled and not yet discovering
				if (bt.isEnabled()) {
					if (!bt.isDiscovering()) {
						bt.startDiscovery();
					}
				}
			} else if (pppdEnabled && RemoteService.SOCKET_INTERFACE.equals(remoteInterface)) {
				startPppd();
			} else if (isWifiDirectEnabled() && FWController.getInstance().isWifiDirectSupported()) {
				enableWifi();
			} else if (isAccessPointEnabled() && !isAccessPointRunning()) {
				enableAccessPoint(true);
			}
			if (remoteDeviceConnection == null) {
				remoteDeviceConnection = new RemoteDeviceConnection(adapter, eventBus);
			}
			if (receiveConnection == null) {
				receiveConnection = new ReceiveConnection(eventBus);
			}
			if (clientConnection == null) {
				clientConnection = new RemoteClientConnection(adapter, eventBus, persistence);
			}
			// Only a device in the remote-client role gets an information connection.
			if (FWController.getInstance().isRemoteClient() && informationConnection == null) {
				informationConnection = new RemoteInformationConnection();
			}
		}
		// Later configuration updates come straight here and only pass the new map to the receive
		// and client connections.
		initialized = true;
		receiveConnection.configurationUpdated(this.configuration);
		clientConnection.configure(this.configuration);
	}
	
	String wifiDirectSsid;
	String wifiDirectPassword;
	
	public boolean isWifiActive() {
		return isAccessPointEnabled() || isWifiDirectEnabled();
	}
	
	/**
	 * Uses the same order of precedence as the flags: the access point uses the device name, and
	 * Wi-Fi Direct uses the SSID loaded in startWifiDirect, which is null until that has run.
	 */
	public String getSsid() {
		if (isAccessPointEnabled()) {
			return adapter.getDeviceInfo().getDeviceName();
		} else if (isWifiDirectEnabled()) {
			return wifiDirectSsid;
		}
		return null;
	}
	
	public String getPassword() {
		if (isAccessPointEnabled()) {
			return accessPointPassword;
		} else if (isWifiDirectEnabled()) {
			return wifiDirectPassword;
		}
		return null;
	}

	/**
	 * Wi-Fi Direct takes precedence: when this is true, isAccessPointEnabled is false, and both
	 * require the socket interface.
	 */
	public boolean isWifiDirectEnabled() {
		return wifiDirectEnabled && RemoteService.SOCKET_INTERFACE.equals(remoteInterface);
	}

	public boolean isAccessPointEnabled() {
		return !isWifiDirectEnabled() && accessPointEnabled && RemoteService.SOCKET_INTERFACE.equals(remoteInterface);
	}

	/**
	 * Calls the non-public isWifiApEnabled through reflection. Any failure, such as the method
	 * being absent, is logged and reported as not running.
	 */
	public boolean isAccessPointRunning() {
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		try {
			Method isWifiApEnabled = wifi.getClass().getDeclaredMethod("isWifiApEnabled");
			isWifiApEnabled.setAccessible(true);
			Object result = isWifiApEnabled.invoke(wifi);
			return (Boolean)result;
		} catch (Throwable t) {
			LOG.error(t.getMessage(), t);
		}
		return false;
	}

	private void startPppd() {
		Intent intent = new Intent(this.context, PPPDService.class);
		this.context.startService(intent);
	}

	/**
	 * If Wi-Fi is off, this switches it on and registers a WifiStateReceiver holding this service
	 * for connectivity changes instead of starting Wi-Fi Direct here. If Wi-Fi is already on,
	 * Wi-Fi Direct starts at once. Always returns false.
	 */
	private boolean enableWifi() {
		WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			boolean enabling = wifiManager.isWifiEnabled();
			if (!enabling) {
				LOG.debug("Enabling WiFi");
				WifiStateReceiver r = new WifiStateReceiver(this);
				FWController.getInstance().registerReceiver(r, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				wifiManager.setWifiEnabled(true);
			} else {
				startWifiDirect();
			}
		}
		return false;
	}
	
	/**
	 * Loads the stored SSID and password before the share starts, so getSsid and getPassword can
	 * report them. Returns whether all NAT routing commands succeeded.
	 */
	final boolean startWifiDirect() {
		LOG.debug("Starting WiFi Direct");
		wifiDirectSsid = (String)persistence.get(WD_SSID_KEY, false);
		wifiDirectPassword = (String)persistence.get(WD_PWD_KEY, false);
		WifiDirectShare wifiDirectShare = new WifiDirectShare(context, new WifiDirectGroupListener(this));
		wifiDirectShare.start();
		boolean configNAT = configureNatRouting();
		LOG.debug("Setting up WiFi Direct DHCP success = " + configNAT);
		return configNAT;
	}

	// each command only runs when all previous ones succeeded
	private boolean configureNatRouting() {
		// Because of the && chain, a non-zero exit code skips every later command. For example, a
		// failed flush means NAT is never added and false is returned.
		boolean success = true;
		// enable ip forwarding
		success = success && ShellExecutor.execute("echo 1 > /proc/sys/net/ipv4/ip_forward", true).exitCode == 0;
		// flush filter rule chains
		success = success && ShellExecutor.execute("iptables -F", true).exitCode == 0;
		// enable NAT
		success = success && ShellExecutor.execute("iptables -t nat -A POSTROUTING  -j MASQUERADE", true).exitCode == 0;
		// Allow packets to be forwarded
		success = success && ShellExecutor.execute("iptables -A FORWARD -j ACCEPT", true).exitCode == 0;
		// setup port forwarding for port 53 dns lookups
		success = success && ShellExecutor.execute("iptables -t nat -A PREROUTING  -p udp --dport 53 -j DNAT --to-destination 8.8.8.8:53", true).exitCode == 0;
		// The rule above redirects UDP DNS lookups to a fixed resolver; this rule lets those
		// redirected packets be forwarded.
		success = success && ShellExecutor.execute("iptables -A FORWARD -p udp -d 8.8.8.8 --dport 53 -m state --state NEW,ESTABLISHED,RELATED -j ACCEPT", true).exitCode == 0;
		return success;
	}

	@SuppressWarnings("deprecation")
	private boolean enableAccessPoint(boolean enable) {
		boolean success = false;
		LOG.debug("Enabling access point");
		// Access point
		try {
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			// create new WiFi configuration
			WifiConfiguration wifiConfiguration = new WifiConfiguration();
			// set the AccessPoint SSID
			wifiConfiguration.SSID = adapter.getDeviceInfo().getDeviceName();
			// set the AccessPoint preshared key
			wifiConfiguration.preSharedKey = accessPointPassword;
			wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			// WPA2_PSK
			wifiConfiguration.allowedKeyManagement.set(4);
			// add the Access Point Configuration
			wifiManager.addNetwork(wifiConfiguration);
			// Enable WiFi Access Point
			Method setWifiApEnabledMethod = wifiManager.getClass().getMethod("setWifiApEnabled", new Class[]{WifiConfiguration.class, boolean.class});
			// The reflective call's boxed Boolean is unboxed and becomes the return value.
			boolean enableAP = (Boolean)setWifiApEnabledMethod.invoke(wifiManager, new Object[]{wifiConfiguration, enable});
			LOG.debug("WiFi AP enabled = " + enableAP);
			success = enableAP;
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}
		return success;
	}

}
