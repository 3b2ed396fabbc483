package com.zenvolio.service.util.time.server;

import android.content.Context;

import com.zenvolio.service.FWController;
import com.zenvolio.service.util.net.RemoteDeviceSocketFactory;
import com.zenvolio.service.util.time.TimeProvider;

import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.HttpEntity;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Retrieves server time from the network. The server needs to be programmed to provide this time in the form of a long value sent as
 * the content of the http response.
 *
 */
public class ServerTimeSource implements TimeProvider {

    /**
     * Context that holds the shared preferences with the server url.
     */
    private Context context;

    /**
     * Creates a new server time source with the given context.
     *
     * @param context The context that holds the shared preferences with the server url to use.
     */
    public ServerTimeSource(Context context) {
        this.context = context;
    }

    /**
     * Retrieves the server time from a server using an HTTP request. The URL to use must be stored in a preferences file
     * "util" with key "paramTimeSyncServerURL".
     *
     * @return The server time, or -1 on an error or if no URL is configured.
     */
    @Override
    public long fetchTime() {
        // A missing key yields "none", so an unset preference and a stored "none" both return -1
        // without any network access.
        String url = context.getSharedPreferences("util", Context.MODE_PRIVATE).getString("paramTimeSyncServerURL",
                "none");
        // -1 is also the result of any I/O failure, so callers cannot tell an unconfigured URL
        // from a failed request.
        if ("none".equals(url)) {
            return -1;
        }
        DataInputStream is = null;
        CloseableHttpClient client = null;
        try {
            HttpGet get = new HttpGet(url);
            client = FWController.getInstance().hasDirectNetwork() ? HttpClientBuilder.create().build() : new DefaultHttpClient();

            // Register the custom socket factory for the protocol and port of the URL.
            if (!FWController.getInstance().hasDirectNetwork()) {
                RemoteDeviceSocketFactory socketFactory = new RemoteDeviceSocketFactory();
                URL serverUrl = new URL(url);
                // getPort() returns -1 when the URL names no port, in which case the scheme's default port is used.
                client.getConnectionManager().getSchemeRegistry().register(new Scheme(serverUrl.getProtocol(), serverUrl.getPort() != -1 ? serverUrl.getPort() : serverUrl.getDefaultPort(), socketFactory));
                get.addHeader("Connection", "close");
            }

            HttpEntity response = client.execute(get).getEntity();
            if (response == null) {
                return -1;
            }
            is = new DataInputStream(response.getContent());
            // Reads the first 8 bytes of the body as a big-endian long; a shorter body throws
            // EOFException, an IOException, so -1 is returned.
            long serverTime = is.readLong();
            return serverTime;
        } catch (IOException e) {
            return -1;
        } finally {
            // Close failures are ignored so they never replace the value already being returned.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            if (client != null) {
                try {
                    client.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    @Override
    public String getName() {
        return "server";
    }
}
