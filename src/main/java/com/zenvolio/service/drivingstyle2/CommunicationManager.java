package com.zenvolio.service.drivingstyle2;

import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.camera.MediaRequest;
import com.zenvolio.service.drivingstyle2.model.ServerData;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the driving style uploads (log data, pictures and the push token) to the driving style
 * server. Each upload is queued in the persistence store first and removed only after the server
 * accepted it, so nothing is lost over a restart or while the device is offline.
 */
public class CommunicationManager implements Runnable {

	private static final Logger LOG = LogManager.createLogger("drivingstyle2.CommunicationManager");

	private static final String QUEUE_KEY = "drivingstyle2.queue";
	private static final String SERVER_URL_PARAM = "paramServerURL";
	private static final String RETRY_DELAY_PARAM = "paramRetryDelay";

	private final DeviceAdapter adapter;
	private final PersistenceStore store;
	private final Object lock = new Object();
	private final Object sendLock = new Object();

	private String serverUrl;
	private long retryDelay = 60000L;
	private boolean running;
	private Thread thread;

	public CommunicationManager(DeviceAdapter adapter, PersistenceStore store) {
		this.adapter = adapter;
		this.store = store;
	}

	/**
	 * A missing parameter keeps the previous value.
	 */
	public void applyConfig(Map params) {
		String url = (String) params.get(SERVER_URL_PARAM);
		if (url != null) {
			serverUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		}
		String delay = (String) params.get(RETRY_DELAY_PARAM);
		if (delay != null) {
			try {
				retryDelay = Long.parseLong(delay);
			} catch (NumberFormatException e) {
				LOG.warn("Error parsing " + RETRY_DELAY_PARAM);
			}
		}
		wakeUp();
	}

	public synchronized void start() {
		if (thread == null) {
			running = true;
			thread = new Thread(this, "DrivingStyle2Sender");
			thread.start();
		}
	}

	public synchronized void stop() {
		running = false;
		thread = null;
		wakeUp();
	}

	/**
	 * A JSON document of driving style and FMS data.
	 */
	public void addLogData(byte[] data) {
		queue(new ServerData(ServerData.DATA_TYPE_RAW_DATA, "data", data, null));
	}

	/**
	 * A picture taken for an alarm, a driving style event or a server request; the file is read
	 * when it is sent.
	 */
	public void addMediaData(MediaRequest request) {
		Map metaData = new HashMap();
		metaData.put("identifier", request.getDeviceIdentifier());
		metaData.put("requestId", request.getFilePrefix());
		metaData.put("camera", Integer.valueOf(request.getCamera()));
		metaData.put("mediaType", Integer.valueOf(request.getMediaType()));
		synchronized (CameraMediaManager.ISO_FORMAT) {
			metaData.put("mediaTimestamp", CameraMediaManager.ISO_FORMAT.format(new Date(request.getTime())));
		}
		metaData.put("transferReason", request.getTransferReason());
		queue(new ServerData(ServerData.DATA_TYPE_RAW_DATA, "media", request.getMediaFilePath(), metaData));
	}

	/**
	 * The push token under which the server reaches this device.
	 */
	public void addToken(String token) {
		queue(new ServerData(ServerData.DATA_TYPE_DEVICE_TOKEN, "token", token, null));
	}

	private void queue(ServerData data) {
		store.put(QUEUE_KEY, data, true);
		wakeUp();
	}

	private void wakeUp() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	private synchronized boolean isActive() {
		return running && thread == Thread.currentThread();
	}

	public void run() {
		while (isActive()) {
			try {
				sendQueued();
			} catch (Exception e) {
				LOG.error("Error while sending driving style data, retrying later", e);
			}
			synchronized (lock) {
				try {
					lock.wait(retryDelay);
				} catch (InterruptedException e) {
					// checks running again
				}
			}
		}
	}

	/**
	 * Sends in queue order and stops at the first failure, leaving that entry for the next pass.
	 */
	private void sendQueued() throws IOException, JSONException {
		while (isActive() && serverUrl != null && serverUrl.length() > 0 && isConnected()) {
			synchronized (sendLock) {
				if (!isActive()) {
					return;
				}
				ServerData data = (ServerData) store.get(QUEUE_KEY, false);
				if (data == null) {
					return;
				}
				send(data);
				store.get(QUEUE_KEY, true);
			}
		}
	}

	private boolean isConnected() {
		return adapter.getConnectivity() == null || adapter.getConnectivity().isConnected();
	}

	private void send(ServerData data) throws IOException, JSONException {
		StringBuilder url = new StringBuilder(serverUrl).append('/').append(data.getUriParams());
		url.append("?device=").append(URLEncoder.encode(String.valueOf(adapter.getDeviceInfo().getDeviceId()), "UTF-8"));
		if (data.getMetaData() != null) {
			for (Iterator it = data.getMetaData().entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				url.append('&').append(entry.getKey()).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}

		byte[] body;
		String contentType;
		if (data.getDataType().intValue() == ServerData.DATA_TYPE_DEVICE_TOKEN) {
			JSONObject json = new JSONObject();
			json.put("token", data.getBody());
			body = json.toString().getBytes("UTF-8");
			contentType = "application/json";
		} else if (data.getBody() instanceof String) {
			body = readFile((String) data.getBody());
			if (body == null) {
				LOG.warn("Media file " + data.getBody() + " is gone, dropping upload");
				return;
			}
			contentType = "application/octet-stream";
		} else {
			body = (byte[]) data.getBody();
			contentType = "application/json";
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			if (status / 100 != 2) {
				throw new IOException("Driving style server responded with " + status);
			}
			LOG.debug("Sent driving style " + data.getUriParams() + " (" + body.length + " bytes)");
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readFile(String path) throws IOException {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		byte[] bytes = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < bytes.length) {
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			in.close();
		}
		return bytes;
	}
}
