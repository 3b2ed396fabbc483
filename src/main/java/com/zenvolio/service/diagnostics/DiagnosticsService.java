/*
 * Holds the diagnostics data objects and uploads diagnostics rows to a server, as a service
 * component. The framework passes in the started services so the device adapter can be picked out,
 * and configuration updates supply the server URL. Both must have happened before
 * uploadDiagnostics is called, since it reads the device id and the URL. An upload groups rows
 * into titled sections, serializes them with Java object serialization and posts the bytes, either
 * directly or through a socket factory that routes over the remote device.
 */
package com.zenvolio.service.diagnostics;

import android.content.Context;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.diagnostics.data.CanbusDiagnostics;
import com.zenvolio.service.diagnostics.data.DiagnosticsSystemData;
import com.zenvolio.service.diagnostics.ui.DataItem;
import com.zenvolio.service.diagnostics.ui.DiagnosticsRow;
import com.zenvolio.service.diagnostics.ui.SectionItem;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.net.RemoteDeviceSocketFactory;
import com.zenvolio.service.util.time.Clock;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DiagnosticsService implements ConfigurationObserver, ServiceComponent {

	private static final Logger LOG = LogManager.createLogger("diagnostics.DiagnosticsService");
	
	private static final String SERVER_URL_PARAM = "paramDiagnosticsServerURL";
	
	private DeviceAdapter deviceService;
	private DiagnosticsSystemData diagnosticsState;
	private CanbusDiagnostics canbusData;
	private String serverUrl;
		
	@Override
	public String getServiceId() {
		return getClass().getName();
	}

	@Override
	public String[] getServiceDependencies() {
		return new String[] { DeviceAdapter.class.getName() };
	}

	@Override
	public void start(ServiceComponent[] services, Context context) {
		for (ServiceComponent service : services) {
			if (service instanceof DeviceAdapter) {
				deviceService = (DeviceAdapter) service;
			}
		}
		// Fresh holders are created on each start, so data gathered before a restart is dropped.
		diagnosticsState = new DiagnosticsSystemData();
		canbusData = new CanbusDiagnostics();
	}

	@Override
	public void stop() {
	}
	
	@Override
	public void configurationUpdated(Map currentConfig) {
		if (currentConfig == null) {
			return;
		}
		String serverUrl = (String) currentConfig.get(SERVER_URL_PARAM);
		// A configuration without the key keeps the previously set URL.
		if (serverUrl != null) {
			this.serverUrl = serverUrl;
		}
	}

	@Override
	public String getServiceConfigurationId() {
		return "diagnostics";
	}

	@Override
	public int getServiceConfigurationResourceId() {
		return R.xml.diagnostics;
	}
	
	public DiagnosticsSystemData getDiagnosticsState() {
		return diagnosticsState;
	}
	
	public CanbusDiagnostics getCanbusData() {
		return canbusData;
	}
	
	/**
	 * Returns true only on an HTTP 200 response; any other status, a missing status line (reported
	 * as -1) or any exception gives false.
	 */
	public boolean uploadDiagnostics(List items, String type) {
		LOG.debug("Uploading diagnostics data");
		
		long timestamp = Clock.currentTimeMillis();
		Map<String, Map<String, String>> data = new LinkedHashMap<String, Map<String, String>>();
		
		Map<String, String> current = null;
		for (Iterator it = items.iterator(); it.hasNext(); ) {
			DiagnosticsRow item = (DiagnosticsRow) it.next();
			// Each section row opens a new map under its title; a repeated title replaces the
			// earlier section's map, and a repeated label within a section keeps only the last
			// value.
			if (item instanceof SectionItem) {
				String title = ((SectionItem) item).getTitle();
				current = new LinkedHashMap<String, String>();
				data.put(title, current);
			} else if (item instanceof DataItem) {
				// Data rows before any section are collected under an empty-string title.
				if (current == null) {
					current = new LinkedHashMap<String, String>();
					data.put("", current);
				}
				DataItem dataItem = (DataItem) item;
				current.put(dataItem.getLabel(), dataItem.getValue());
			}
		}
		
		CloseableHttpClient client = null;
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			ObjectOutputStream objOutput = new ObjectOutputStream(bos);
			// Payload order is device id, timestamp in milliseconds, type, then the section map; a
			// reader must consume the fields in the same order.
			objOutput.writeUTF(deviceService.getDeviceInfo().getDeviceId());
			objOutput.writeLong(timestamp);
			objOutput.writeUTF(type);
			objOutput.writeObject(data);
			// Flushing before toByteArray pushes the object stream's buffered bytes into bos;
			// without it the body could be incomplete.
			objOutput.flush();
			
			HttpPost httpPost = new HttpPost(serverUrl);
			httpPost.setEntity(new ByteArrayEntity(bos.toByteArray()));
			
			client = FWController.getInstance().hasDirectNetwork() ? HttpClientBuilder.create().build() : new DefaultHttpClient();
			if (!FWController.getInstance().hasDirectNetwork()) {
				// route the request through the remote device
				RemoteDeviceSocketFactory remoteSocketFactory = new RemoteDeviceSocketFactory();
				URL url = new URL(serverUrl);
				// The port falls back to the protocol default when the URL has none, e.g. 80 for
				// an http URL without an explicit port.
				Scheme http = new Scheme(url.getProtocol(),
						(url.getPort() != -1) ? url.getPort() : url.getDefaultPort(), remoteSocketFactory);
				client.getConnectionManager().getSchemeRegistry().register(http);
				httpPost.addHeader("Connection", "close");
			}
			HttpResponse response = client.execute(httpPost);
			
			int responseCode = (response.getStatusLine() != null) ? response.getStatusLine()
					.getStatusCode() : -1;
			
			if (responseCode == 200) {
				LOG.debug("Successfully uploaded diagnostics data");
				return true;
			}
			else {
				LOG.debug("Failed uploading diagnostics data, response = " + responseCode);
				return false;
			}
		}
		catch (Exception e) {
			LOG.error("Failed uploading diagnostics data", e);
			return false;
		}
		finally {
			// Both closes swallow errors so cleanup cannot replace the method's result.
			if (bos != null) {
				try {
					bos.close();
				}
				catch (Exception e) { }
			}
			if (client != null) {
				try {
					client.close();
				}
				catch (Exception e) { }
			}
		}
	}
	
}
