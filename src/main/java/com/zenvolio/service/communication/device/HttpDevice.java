/*
 * Sends each payload as one HTTP request to the address stored by open, and returns "ACK" when the
 * server answers 200. configure chooses GET or POST, and open must run before send so that the URL
 * is set. Whether a send is allowed depends on the adapter's connectivity, not on this device's
 * own state.
 */
package com.zenvolio.service.communication.device;

import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.communication.ByteSink;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpDevice implements Device {
    
    private static final String PARAM_HTTP_METHOD = "paramHttpMethod";

    private static final Logger LOG = LogManager.createLogger("communication.device.Http");
	
	private String url;
    /**
     * Used until configure replaces it; any value other than GET, in any case, leads to a POST.
     */
    private String method = "POST";
    private DeviceAdapter adapter;

	public HttpDevice(DeviceAdapter adapter) {
	    this.adapter = adapter;
	}
	
	public void addListener(ByteSink listener) {
		
	}
	
	public void close() {
		
	}
	
	public String send(byte[] data) throws IOException {
	    // Fails with an IOException before any URL is built when the adapter reports no
	    // connection.
	    if (!adapter.getConnectivity().isConnected()) {
	        LOG.debug("Device [" + getType() + "] is not connected.");
	        throw new IOException();
	    }
	    LOG.debug("Sending data '" + new String(data) + "'");
		HttpURLConnection connection = null;
		DataOutputStream dos = null;
		try {
			if ("GET".equalsIgnoreCase(this.method)) {
				// The raw payload is appended to the URL as text without encoding, e.g. a URL
				// ending in "?d=" plus data "42" requests "...?d=42".
				StringBuffer fullURL = new StringBuffer(this.url);
				fullURL.append(new String(data));

				URL postURL = new URL(fullURL.toString());

				connection = (HttpURLConnection) postURL.openConnection();
				connection.setRequestMethod("GET");

			} else {
				URL postURL = new URL(this.url);

				connection = (HttpURLConnection) postURL.openConnection();

				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");

				connection.setRequestProperty("Content-Type", "application/octet-stream");

				dos = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));

				dos.write(data);
				dos.flush();
			}

			// Any code other than 200 becomes an IOException, thrown after the finally block
			// releases the stream and connection.
			int responseCode = connection.getResponseCode();
			
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("Server response code = " + responseCode);
			}
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return "ACK";
	}
	
	public void configure(Map parameters) {
	    if (parameters != null) {
	        // A map without the key sets method to null, which the GET check then treats as POST.
	        this.method = (String)parameters.get(PARAM_HTTP_METHOD);
	    }
	}
	
	public void open(String url) {
		this.url = url;
	}
	
	public void removeListener(ByteSink listener) {
		
	}
	
	public boolean isConnected() {
		return false;
	}
	
    public String getType() {
        return TYPE_HTTP;
    }
    
    public String getTypeName() {
        return "http";
    }
}
