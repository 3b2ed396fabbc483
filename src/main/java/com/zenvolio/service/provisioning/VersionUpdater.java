/*
 * Gathers platform, hardware, kernel, WiFi and Fleet API details into a two-level map of category
 * to key/value strings, then uploads it as an HTTP POST to the configured URL. The constructor
 * applies the params first and then collects once. refresh() re-collects, compares the result with
 * the copy saved under DEVICE_VERSIONS_KEY, and uploads when they differ or when the force flag is
 * set. After a 200 response, the upload flag is cleared in the "provisioning" configuration and a
 * copy of the map is persisted. That saved copy becomes the baseline for the next refresh. Entries
 * added through setExtraVersion are merged into every later collection.
 */
package com.zenvolio.service.provisioning;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garmin.android.fleet.api.MapInfo;
import com.garmin.android.fleet.api.NavigationProvider;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.adapter.implementations.GarminProviderManager;
import com.zenvolio.service.config.ConfigurationService;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.remote.RemoteService;
import com.zenvolio.service.util.android.AndroidVersion;
import com.zenvolio.service.util.net.RemoteDeviceSocketFactory;

import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.HttpResponse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionUpdater {

	private static final Logger LOG = LogManager.createLogger("provisioning.VersionUpdater");

	/**
	 * Both keys are read from the params map by applyParams; the upload key is also written back
	 * as "false" after a successful upload.
	 */
	private static final String PARAM_VERSION_UPDATE_URL_KEY = "paramVersionUpdateURL";
	private static final String PARAM_UPLOAD_VERSIONS_KEY = "paramUploadVersions";

	/**
	 * Persistence key for the last successfully uploaded map, which persistedVersionsMatch
	 * compares against.
	 */
	private static final String DEVICE_VERSIONS_KEY = "deviceversions";

	private static final int UNSET_STATUS = 0;
	private static final int NOT_FOUND = -1;
	private static final int ERROR = -2;

	private DeviceAdapter adapter;
	private ConfigurationService config;
	private PersistenceStore persistence;
	private RemoteService remoteService;

	/**
	 * Category name mapped to a map of key to value strings, rebuilt from scratch by each
	 * collectVersions call.
	 */
	private Map currentVersions;
	/**
	 * Created lazily by setExtraVersion and merged last in collectVersions, so an extra entry
	 * overrides a built-in one with the same category and key.
	 */
	private Map extraVersions;

	/**
	 * When true, refresh uploads even if the persisted copy matches.
	 */
	private boolean forceUpload;
	private String updateUrl;

	private boolean persistedMatches;

	public VersionUpdater(DeviceAdapter adapter, ConfigurationService config, PersistenceStore persistence,
			RemoteService remoteService, Map paramsMap) {
		this.adapter = adapter;
		this.config = config;
		this.persistence = persistence;
		this.remoteService = remoteService;

		// Params must be applied before any upload, because updateUrl comes only from them.
		applyParams(paramsMap);

		currentVersions = collectVersions();
	}

	public void uploadVersions() {
		LOG.debug("Uploading version information");

		// Re-collects so that a direct call, not only refresh, sends current values.
		currentVersions = collectVersions();

		CloseableHttpClient httpClient = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			// Payload is the device id written with writeUTF, followed by the Java-serialized map;
			// the receiver must read them in that order.
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeUTF(adapter.getDeviceInfo().getDeviceId());
			oos.writeObject(currentVersions);
			oos.flush();

			HttpPost httpUploadPut = new HttpPost(updateUrl);
			final ByteArrayEntity stringEntity = new ByteArrayEntity(baos.toByteArray());
			httpUploadPut.setEntity(stringEntity);
			// Without direct network a DefaultHttpClient is used, because its connection manager
			// exposes the scheme registry that the remote socket factory is registered in below.
			httpClient = FWController.getInstance().hasDirectNetwork() ? HttpClientBuilder.create().build() : new DefaultHttpClient();

			int status = NOT_FOUND;

			if (!FWController.getInstance().hasDirectNetwork()) {
				RemoteDeviceSocketFactory factory = new RemoteDeviceSocketFactory();
				final URL httpUrl = new URL(updateUrl);

				final Scheme socketfactory = new Scheme(httpUrl.getProtocol(),
						httpUrl.getPort() != -1 ? httpUrl.getPort() : httpUrl.getDefaultPort(), factory);

				httpClient.getConnectionManager().getSchemeRegistry().register(socketfactory);
				httpUploadPut.addHeader("Connection", "close");
			}

			final HttpResponse response = httpClient.execute(httpUploadPut);

			// Without a status line the status stays NOT_FOUND (-1) and the upload counts as
			// failed.
			if (response.getStatusLine() != null) {
				status = response.getStatusLine().getStatusCode();
			}

			if (status == 200) {
				LOG.debug("Successfully uploaded platform information");

				Map tempConfig = new HashMap();
				// Turns off the force flag in configuration so later refreshes upload only on
				// change; a failure here is ignored and the version copy is still persisted.
				tempConfig.put(PARAM_UPLOAD_VERSIONS_KEY, "false");
				try {
					config.updateValues("provisioning", tempConfig);

				} catch (Exception e) {
					// Never mind
				}

				// Copies each category map one level deep, so the stored value shares no inner map
				// with currentVersions.
				Map clonedVersions = new HashMap();
				Set versionKeys = currentVersions.keySet();
				for (String versionCategoryKey : (Set<String>) versionKeys) {
					Map versionCategory = (Map) currentVersions.get(versionCategoryKey);
					Map clonedVersionCategory = new HashMap(versionCategory);
					clonedVersions.put(versionCategoryKey, clonedVersionCategory);
				}

				persistence.put(DEVICE_VERSIONS_KEY, clonedVersions, false);

			} else {
				LOG.debug("Failed uploading platform information, response = " + status);
			}
		} catch (Exception e) {
			LOG.error("Failed uploading platform information", e);
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					// Never mind
				}
			}

			if (httpClient != null) {
				try {
					httpClient.close();
				} catch (Exception e) {
					// Never mind
				}
			}
		}
	}

	/**
	 * Returns a new map on every call; nothing from an earlier collection is reused except the
	 * extra entries.
	 */
	private Map collectVersions() {
		final FWController controller = FWController.getInstance();

		Map platform = new HashMap();

		// Android version information
		putVersionEntry(platform, "Android", "manufacturer", Build.MANUFACTURER);
		putVersionEntry(platform, "Android", "model", Build.MODEL);
		putVersionEntry(platform, "Android", "version_release", Build.VERSION.RELEASE);
		putVersionEntry(platform, "Android", "version_codename", Build.VERSION.CODENAME);

		// On the vendor device the incremental version comes from the vendor software version, and
		// 7x0 models also report the hardware revision property.
		if (AndroidAdapterService.onGarminDevice()) {
			putVersionEntry(platform, "Android", "version_incremental", AndroidAdapterService.getGarminSoftwareVersion());
			if (AndroidAdapterService.onGarminFleet7x0Device()) {
				putVersionEntry(platform, "Hardware", "revision", AndroidAdapterService.getSystemProperty("ro.revision"));
			}
		} else {
			putVersionEntry(platform, "Android", "version_incremental", Build.VERSION.INCREMENTAL);
		}

		putVersionEntry(platform, "Android", "version_sdk", "" + Build.VERSION.SDK_INT);
		putVersionEntry(platform, "Android", "build", Build.DISPLAY);
		putVersionEntry(platform, "Android", "product", Build.PRODUCT);

		// Build.getSerial is used only from Android O on and only with the phone-state permission;
		// otherwise the Build.SERIAL field is read.
		if (AndroidVersion.isAtLeast(Build.VERSION_CODES.O) && controller.hasPhoneStatePermission()) {
			putVersionEntry(platform, "Android", "serial", Build.getSerial());
		} else {
			putVersionEntry(platform, "Android", "serial", Build.SERIAL);
		}

		// Hardware version information
		putVersionEntry(platform, "Hardware", "device", Build.DEVICE);

		final DisplayMetrics dm = new DisplayMetrics();
		final WindowManager wm = (WindowManager) controller.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// The display entry is the DisplayMetrics toString text, so any change in resolution or
		// density changes the map and triggers an upload.
		putVersionEntry(platform, "Hardware", "display", dm.toString());

		putVersionEntry(platform, "Software", "kernel", readKernelVersion());

		// The WiFi category appears only on a non-remote client with WiFi active; access point is
		// checked before WiFi Direct, and anything else is reported as unknown.
		if (!controller.isRemoteClient()) {
			if(remoteService.isWifiActive()) {

				String wifiType;
				if (remoteService.isAccessPointEnabled()){
					wifiType = controller.getResources().getString(R.string.diagnosticsSystemWifiAccessPoint);
				} else if (remoteService.isWifiDirectEnabled()){
					wifiType = controller.getResources().getString(R.string.diagnosticsSystemWifiDirect);
				} else {
					wifiType = controller.getResources().getString(R.string.UNKNOWN);
				}
				putVersionEntry(platform, "WiFi", "type", wifiType);
				putVersionEntry(platform, "WiFi", "ssid", remoteService.getSsid());
				putVersionEntry(platform, "WiFi", "password", remoteService.getPassword());
			}
		}

		// Garmin Fleet API information
		if (AndroidAdapterService.onGarminDevice() && GarminProviderManager.getInstance().isBound()) {

			// Obtain information about installed maps via the Fleet API
			int mfdMapCount = 1;
			// Map keys are numbered from 1 (map_1, map_2, ...), each with the value
			// "name:version:enabled"; a RemoteException keeps the maps already added.
			if (AndroidAdapterService.onGarminDeviceWithAtLeastVersion(4.9f)) {
				try {
					List<MapInfo> maps = NavigationProvider.getInstance().getInstalledMaps();
					if (maps != null) {
						for (MapInfo mapInfo : maps) {
							putVersionEntry(platform, "Garmin", "map_" + mfdMapCount,
									mapInfo.getFullName() + ":" + mapInfo.getVersion() + ":" + mapInfo.isEnabled());
							mfdMapCount++;
						}
					}
				} catch (RemoteException e) {
					LOG.error(e.getMessage(), e);
				}
			}

			if (AndroidAdapterService.onGarminFleet7x0Device()) {
				// Fleet API version is hard-coded
				putVersionEntry(platform, "Garmin", "fleet_api_version_code", "26");
				putVersionEntry(platform, "Garmin", "fleet_api_version_name", "2.06");
			}
		}

		// A category not collected above gets a copy of the extra map; an existing one has the
		// extra entries put over it.
		if (extraVersions != null) {
			for (String category : (Set<String>) extraVersions.keySet()) {
				Map categoryMap = (Map) platform.get(category);
				if (categoryMap == null) {
					platform.put(category, new HashMap((Map) extraVersions.get(category)));
				} else {
					categoryMap.putAll((Map) extraVersions.get(category));
				}
			}
		}

		return platform;
	}

	/**
	 * Does not collect or upload; the entry shows up on the next collectVersions call from refresh
	 * or uploadVersions.
	 */
	public void setExtraVersion(String category, String key, String value) {
		if (extraVersions == null)
			extraVersions = new HashMap();

		putVersionEntry(extraVersions, category, key, value);
	}

	/**
	 * Creates the category map on first use; a repeated key replaces the earlier value.
	 */
	private void putVersionEntry(Map platform, final String category, final String key, final String value) {
		Map categoryMap = (Map) platform.get(category);
		if (categoryMap == null) {
			categoryMap = new HashMap();
			platform.put(category, categoryMap);
		}
		categoryMap.put(key, value);
	}

	/**
	 * Re-collects, records whether the persisted copy matches, and uploads when forced or when it
	 * differs.
	 */
	public void refresh() {
		currentVersions = collectVersions();

		persistedMatches = persistedVersionsMatch();
		LOG.debug("Persisted version information matches : " + persistedMatches);

		if (forceUpload || !persistedMatches) {
			uploadVersions();
		}
	}

	/**
	 * Map.equals compares the nested category maps by content, so one changed value anywhere makes
	 * the result false.
	 */
	private boolean persistedVersionsMatch() {
		Map persistedVersions = (Map) persistence.get(DEVICE_VERSIONS_KEY, false);

		if (persistedVersions == null) {
			return currentVersions == null;
		} else {
			return persistedVersions.equals(currentVersions);
		}
	}

	/**
	 * Absent keys keep their previous values; Boolean.valueOf gives true only for "true" in any
	 * letter case, so any other string sets forceUpload to false.
	 */
	public void applyParams(Map paramsMap) {
		String param = (String) paramsMap.get(PARAM_UPLOAD_VERSIONS_KEY);
		if (param != null) {
			forceUpload = Boolean.valueOf(param).booleanValue();
		}

		param = (String) paramsMap.get(PARAM_VERSION_UPDATE_URL_KEY);
		if (param != null) {
			updateUrl = param;
		}
	}

	/**
	 * Formats the first line of /proc/version as release, builder and build number, and the rest;
	 * falls back to the os.version property on a missing file or a non-matching line.
	 */
	private String readKernelVersion() {
		String result = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/version"), 256);
			try {
				result = reader.readLine();
			} finally {
				reader.close();
			}

			// For "Linux version 3.10.49 (builder@host) (gcc x) #1 SMP PREEMPT rest", group 1 is
			// "3.10.49", group 2 is "builder@host", group 3 is "#1" and group 4 is "SMP PREEMPT
			// rest"; PREEMPT is skipped only when it comes right after group 3.
			Pattern pattern = Pattern.compile("\\w+\\s+\\w+\\s+([^\\s]+)\\s+\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+"
					+ "\\([^)]+\\)\\s+([^\\s]+)\\s+(?:PREEMPT\\s+)?(.+)");

			Matcher m = pattern.matcher(result);
			if (!m.matches()) {
				LOG.error("Regex did not match on /proc/version: " + result);
			} else if (m.groupCount() < 4) {
				LOG.error("Regex match on /proc/version only returned " + m.groupCount() + " groups");
			} else {
				return (new StringBuilder(m.group(1)).append("\n").append(m.group(2)).append(" ").append(m.group(3))
						.append("\n").append(m.group(4)).toString());
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			LOG.error("IO Exception when getting kernel version for Device Info screen", e);
		}

		return System.getProperty("os.version");
	}

	private List getInstalledPackageList() {
		return FWController.getInstance().getPackageManager().getInstalledPackages(0);
	}

}
