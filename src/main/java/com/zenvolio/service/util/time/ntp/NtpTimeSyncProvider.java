package com.zenvolio.service.util.time.ntp;

import android.content.Context;

import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.util.text.StringUtils;
import com.zenvolio.service.util.time.TimeProvider;

import java.io.IOException;

/**
 * Time provider that synchronizes with a list of NTP servers.
 */
public class NtpTimeSyncProvider implements TimeProvider {

    private static final Logger log = LogManager.createLogger("util.time.ntp.NtpTimeSyncProvider");

    private Context context;
    private NtpClient client;

    private String[] servers;
    private int serverIndex = 0;
    private int timeoutMillis;

    private long cachedTime;
    private long offset;
    private long certainty;
    private String server;


    public NtpTimeSyncProvider(Context context) {
        this.context = context;
        client = new NtpClient();
        loadPreferences();
    }

    private void loadPreferences() {
        // This is a comma-separated list that defaults to a single pool host.
        servers = StringUtils.split(context.getSharedPreferences("util", Context.MODE_PRIVATE).getString("paramNTPServer", "pool.ntp.org"), ",");
        // A non-numeric timeout throws NumberFormatException from the constructor.
        timeoutMillis = Integer.parseInt(context.getSharedPreferences("util", Context.MODE_PRIVATE).getString("paramNTPTimeout", "5000"));
    }

    /**
     * Try to fetch a NTP response from one of the servers.
     * In the case of an error, it use the next server in the local server
     * list, in case of a success, the method returns the accurate corrected time.
     **/
    @Override
    public long fetchTime() {
        try {
            // Each call asks only one server, and a server that answers stays current for later
            // calls.
            String server = servers[serverIndex];
            if (client.requestTime(server, timeoutMillis)) {
                this.cachedTime = client.getNtpTime();
                this.offset = client.getOffset();
                // Half the round trip bounds the error, so an 80 ms round trip gives 40 ms.
                this.certainty = client.getRoundTripTime() / 2;
                log.debug("Cached NTP time = " + cachedTime + " ; offset = " + offset + " ; certainty = " + certainty + " ; server = " + server);
                this.server = servers[serverIndex];
                return cachedTime;
            }
        }
        catch (IOException e) {
            log.debug("NtpTimeSyncProvider failed : " + e.getMessage());
        }
        // A false result or an IOException moves to the next server and wraps after the last. With
        // three servers the order is 0, 1, 2, 0.
        serverIndex++;
        if (serverIndex > servers.length - 1) {
            serverIndex = 0;
        }
        // Cached time, offset, certainty and server keep their values from the last success.
        return -1;
    }

    /** Synchronization state reported by the NTP client. **/
    public boolean isReady() {
        return client.isSynchronized();
    }

    /** Cached time, 0 until a fetch succeeded. **/
    public long getCachedTime() {
        return this.cachedTime;
    }

    /** Difference caused by system time and calculated time. **/
    public long getOffset() {
        return this.offset;
    }

    public long getCertainty() {
        return certainty;
    }

    public String getServer() {
        return server;
    }

    @Override
    public String getName() {
        return "ntp";
    }

}
