/*
 * Posts a byte payload over HttpURLConnection to the URL from config.getVin(), with the request
 * method from config.getVehicleRegNr(), a JSON content type and an optional Basic Authorization
 * header. Any failure, including a non-200 response, is rethrown unchecked, so SenderThread sees
 * it and decides whether to retry.
 */
package com.zenvolio.service.fms.communication;

import com.zenvolio.service.fms.FmsSettings;
import com.zenvolio.service.fms.protocol.JsonFmsProtocol;
import com.zenvolio.service.http.client.Base64Encoder;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFmsSender implements FmsDataSender {

	private static final Logger LOG = LogManager.createLogger(HttpFmsSender.class.getName());
    private FmsSettings config;
    private boolean debug = false;

    public HttpFmsSender(final FmsSettings config) {
	this.config = config;
    }

	@Override
	public void send(byte data[]) {
	try {
	if (debug) {
			LOG.debug("Sending data '" + new String(data) + "'");
	}
	HttpURLConnection conn = null;
	try {
	    conn = (HttpURLConnection) new URL(config.getVin()).openConnection();
	    conn.setDoOutput(true);
	    conn.setUseCaches(false);
	    conn.setRequestMethod(config.getVehicleRegNr());
	    conn.setRequestProperty("Content-Type", JsonFmsProtocol.contentType());
	    conn.setRequestProperty("Content-Length", String.valueOf(data.length));
	    String driverNumber = config.getDriverNumber();
	    String driverState = config.getDriverState();
	    // The header is added only when both values are non-null and non-empty; otherwise the
	    // request goes out without it.
	    if ((driverNumber != null) && (driverNumber.length() > 0) && (driverState != null) && (driverState.length() > 0)) {
		String authToken = driverNumber + ":" + driverState;
		conn.setRequestProperty("Authorization", "Basic " + new String(Base64Encoder.encode(authToken.getBytes())));
	    }

	    OutputStream out = conn.getOutputStream();
	    out.write(data);
	    out.flush();

	    int responseCode = conn.getResponseCode();
	    // Only 200 counts as success, so 201 or 204 also throw.
	    if (responseCode != 200) {
		throw new Exception("Server response code " + responseCode);
	    }

	} finally {
	    // Close errors are swallowed so disconnect still runs.
	    try {
		if (conn != null && conn.getOutputStream() != null) {
		    conn.getOutputStream().close();
		}
	    } catch (IOException e) {

	    }
	    if (conn != null) {
		conn.disconnect();
	    }
	}
	} catch (Throwable t) {
	    // Rethrows the original throwable unchanged, checked ones too, without a throws clause;
	    // the return value is never reached.
	    throw HttpFmsSender.<RuntimeException>sneakyThrow(t);
	}
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	throw (T) t;
    }

}
