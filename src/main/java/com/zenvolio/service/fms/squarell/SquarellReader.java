/*
 * Runs a thread that keeps a serial link to a Squarell FMS unit alive, splits its text into
 * CRLF-terminated lines and hands each line to the owning SquarellProtocol as FMS data, an EDR
 * event or a command response. While owner.running, run() configures the adapter when the link is
 * down, sends an initial check command and polls the input, repeating configuration requests until
 * a line starting with "$Version" sets owner.connected. Commands waiting in owner.pendingCommands
 * are written after each received chunk. Timeouts, oversized input and errors close the link and
 * retry after five seconds; while owner.paused the thread waits on SquarellProtocol.pauseLock.
 */
package com.zenvolio.service.fms.squarell;

import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.fms.FmsService;
import com.zenvolio.service.util.thread.ThreadUtil;
import com.zenvolio.service.util.time.Clock;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

class SquarellReader extends Thread {
    private InputStream input;
    /**
     * Connection state last sent through owner.dispatchConnectionState; handleResponse raises it
     * and the finally block in run() lowers it, so each change is reported once.
     */
    private boolean lastConnected = false;
    private StreamConnection adapter;
    final SquarellProtocol owner;

    public SquarellReader(SquarellProtocol owner, StreamConnection adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }

    public boolean isConnected() {
        return adapter.isOpen();
    }

    @Override
    public void run() {
        long lastDataRead = -1;
        long lastQueryTime = -1;
        // Millisecond budget for consecutive empty polls: each empty poll subtracts 500 and any
        // received bytes restore it. With a serialTimeoutMs of 3000, the seventh empty poll in a
        // row leaves -500 and closes the link.
        int emptyReads = SquarellProtocol.serialTimeoutMs;

        while (owner.running) {
            // Checked once per pass of the outer loop; the inner read loop exits by itself when
            // paused, and the finally block then leaves the connection open.
            if (owner.paused) {
                // Paused: wait until notified on the pause lock
                synchronized (SquarellProtocol.pauseLock) {
                    try {
                        SquarellProtocol.pauseLock.wait();
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }

            try {
                // Resetting the counters means a fresh link starts with a full empty-read budget
                // and no stale last-read or fuel-query time.
                if (!isConnected()) {
                    emptyReads = SquarellProtocol.serialTimeoutMs;
                    lastDataRead = lastQueryTime = -1;

                    // Try to initiate connection if not existing
                    adapter.setName(FmsService.getInstance().getTachoDriverNumber());
                    adapter.setFlags(FmsService.getInstance().getMinRpm());
                    adapter.setBlocking(true);
                }
                if (isConnected()) {
                    // A new link starts unconfirmed: owner.connected stays false until a
                    // "$Version" reply, and a lastTimestamp of -1 lets the first
                    // sendConfigRequests call through its 30-second throttle.
                    owner.connected = false;
                    owner.lastTimestamp = -1;
                    sendInitCommands();

                    input = adapter.getInputStream();
                    String line = "";

                    while (isConnected() && !owner.paused) {
                        try { // Handle IOException: Operation interrupted by an OS signal
                            final int available = input.available();
                            if (available > 0) {
                                emptyReads = SquarellProtocol.serialTimeoutMs;
                                final int rd = input.read(owner.readBuffer);
                                if (rd > 0) {
                                    line += new String(owner.readBuffer, 0, rd);
                                    // Leaving the read loop falls through to the finally block,
                                    // which closes the link, so a stream that never sends CRLF
                                    // cannot grow the buffer without bound.
                                    if (line.length() > 2048) {
                                        break; // invalid input
                                    }
                                    for (int idx; (idx = line.indexOf("\r\n")) != -1; ) {
                                        String info = line.substring(0, idx).trim();
                                        line = line.substring(idx + 2);

                                        if (FmsService.getInstance().matchesDebugRegex(info)) {
                                            SquarellProtocol.log.debug("SquarellFMS-info: " + info);
                                        }

                                        if (SquarellMessages.isFmsMessage(info)) {
                                            final Map values = SquarellMessages.parseFmsMessage(info);

                                            if (values == null) {
                                                SquarellProtocol.log.warn("Unexpected FMS data line : " + info);
                                            } else if (!values.isEmpty()) {
                                                final int id = SquarellMessages.getFmsMessageId(info);

                                                // Message id 4 is passed on even before the link is
                                                // confirmed; every other FMS message is dropped
                                                // until owner.connected is set.
                                                if (owner.connected || 4 == id) {
                                                    owner.dispatchData(Clock.now(), id, values);
                                                }
                                            }
                                        } else if (SquarellMessages.isEdrMessage(info)) {
                                            owner.notifyEvent(Clock.now(), info);
                                        } else {
                                            handleResponse(info);
                                        }

                                        // Called after every line while unconfirmed;
                                        // sendConfigRequests limits the actual sends to one batch
                                        // per 30 seconds.
                                        if (!owner.connected) {
                                            sendConfigRequests();
                                        }

                                        lastDataRead = Clock.now();
                                    }

                                    flushQueuedCommands();
                                }
                            } else {
                                ThreadUtil.sleep(500);
                                emptyReads -= 500;
                            }

                            // Either trigger closes the link: the empty-read budget dropping below
                            // zero, or more than serialTimeoutMs since the last complete line. The
                            // second check waits until a first line has set lastDataRead.
                            if (emptyReads < 0 || lastDataRead != -1 && Clock.now() > lastDataRead + SquarellProtocol.serialTimeoutMs) {
                                SquarellProtocol.log.warn("Squarell serial connection timed out : allowedEmptyReads = " + emptyReads +
                                        " ; lastDataRead = " + lastDataRead);
                                owner.closeConnection();
                            }

                            if (FmsService.getInstance().isAdditionalFuelInfo()) {
                                // send query every 60 secs
                                if (lastQueryTime == -1 || Clock.now() > lastQueryTime + 60000) {
                                    sendCommand("SqTFUALL,1\r\n");
                                    lastQueryTime = Clock.now();
                                }
                            }
                        } catch (IOException e0) {
                            // IOException: Operation interrupted by an OS signal ==> ignore
                            if ("Operation interrupted by an OS signal".equals(e0.getMessage())) {
                                if (FmsService.getInstance().isDebugLogging()) {
                                    SquarellProtocol.log.debug("Caught : " + e0.getMessage());
                                }
                            } else {
                                // Any other IOException reaches the outer catch, which logs it,
                                // and the finally block then closes the link.
                                throw e0;
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                SquarellProtocol.log.error("Error while reading squarell fms data", e);
            } finally {
                // A paused link stays open, so after the pause the inner loop resumes on it with a
                // fresh check command.
                if (!owner.paused) {
                    closeConnection();
                }
                // A drop is reported only after a connected state was reported, so this thread
                // never sends two false states in a row.
                if (lastConnected) {
                    lastConnected = false;
                    owner.dispatchConnectionState(Clock.now(), lastConnected);
                }
            }

            if (!owner.paused) {
                SquarellProtocol.log.debug("Retrying connection in 5 seconds");
                ThreadUtil.sleep(5000L);
            }
        }
    }

    private void sendInitCommands() throws IOException {
        SquarellProtocol.log.info("Initializing Squarell communication. Requesting com check, versions, calibration, vin and tacho info...");
        sendCommand("check,1\r\n");
    }

    private void sendConfigRequests() throws IOException {
        // Throttle: with lastTimestamp 10000 and now 35000, 10000 > 5000, so nothing is sent until
        // 30 seconds have passed.
        if (owner.lastTimestamp > Clock.now() - 30000) {
            return;
        }

        sendCommand("$ExtendedVersion,1\r\n");
        sendCommand("ReqRET,1\r\n");
        sendCommand("Calibration,1\r\n");
        sendCommand("FMSX,1\r\n");

        sendCommand(owner.buildTimerCommand());
        sendCommand("SqFMSConfig,1\r\n");
        sendCommand(owner.buildThresholdCommand());
        sendCommand(owner.buildEdrCommand());

        // Queued commands go out after the configuration commands but before the version requests,
        // whose "$Version" reply marks the link connected.
        flushQueuedCommands();

        sendCommand("$Version,1\r\n"); // Request versions

        sendCommand("$Version,1\r\n"); // Request versions

        // Extra info
        sendCommand("FMS2,1\r\n");
        sendCommand("FMS3,1\r\n");

        owner.lastTimestamp = Clock.now();
    }

    /**
     * Sends waiting commands in the collection's iteration order while holding its monitor. A
     * command is removed whenever sendCommand returns without throwing, which includes a false
     * return because the adapter is closed; one that throws stays for the next pass.
     */
    private void flushQueuedCommands() {
        if (FmsService.getInstance().isDebugLogging()) {
            if (!owner.pendingCommands.isEmpty()) {
                SquarellProtocol.log.info("QueuedCommands count: " + owner.pendingCommands.size());
            }
        }

        synchronized (owner.pendingCommands) {
            final Iterator iterator = owner.pendingCommands.iterator();

            while (iterator.hasNext()) {
                final String command = (String) iterator.next();
                SquarellProtocol.log.info("Handle QueuedCommand: " + command);
                try {
                    sendCommand(command);
                    iterator.remove();
                } catch (Exception e) {
                    SquarellProtocol.log.error("Error while sending queued command: " + command, e);
                }
            }
        }
    }

    /**
     * Handles every line that is neither FMS data nor an EDR event. The first line starting with
     * "$Version" marks the protocol connected, and a change in the adapter's open state is
     * reported once. The prefix tests below are independent, so a line reaches each handler whose
     * prefix it carries.
     */
    private void handleResponse(String info) {
        SquarellProtocol.log.info("Squarell Info: " + info);
        if (!owner.connected) {
            owner.connected = info.startsWith("$Version");
        }

        if (lastConnected != isConnected()) {
            lastConnected = isConnected();
            owner.dispatchConnectionState(Clock.now(), lastConnected);
        }

        if (info.startsWith("$ExtendedVersion")) {
            owner.dispatchVersionInfo(Clock.now(), SquarellMessages.parseExtendedVersion(info));
        }
        if (info.startsWith("$SqTh1,")) {
            // A threshold reply that differs from the configuration built on this side makes
            // owner.sendConfigCommands send it again.
            if (matchesThreshold(info)) {
                owner.notifyThresholds(Clock.now(), SquarellMessages.parseThresholds(info));
            } else {
                owner.sendConfigCommands();
            }
        }
        if (info.startsWith("$EDRTH,")) {
            owner.notifyEdrThresholds(Clock.now(), SquarellMessages.parseEdrThresholds(info));
        }
        if (info.startsWith("$RET")) {
            owner.notifyReferenceTorque(Clock.now(), SquarellMessages.parseRefEngineTorque(info));
        }
    }

    /**
     * Returns false and writes nothing when the adapter is closed; otherwise writes the bytes in
     * the platform default charset and flushes, letting write failures propagate.
     */
    public boolean sendCommand(String command) throws IOException {
        if (!isConnected()) {
            SquarellProtocol.log.info("Serial connection not active, skipping command: " + command);

            return false;
        }

        adapter.getOutputStream().write(command.getBytes());
        adapter.getOutputStream().flush();
        if (FmsService.getInstance().isDebugLogging()) {
            SquarellProtocol.log.info("Written command: " + command);
        }

        return true;
    }

    public synchronized void closeConnection() {
        if (adapter.isOpen()) {
            adapter.close();
        }
    }

    /**
     * Compares the thresholds echoed by the unit with what buildThresholdCommand produces now.
     * Both strings lose their first 7 characters, the length of "$SqTh1,", are split on commas and
     * compared as doubles, a missing token counting as 0. The response drives the loop, so extra
     * request values are ignored. Example: request data "10,20" and response "10.0,20,0" match. An
     * unparsable token gives false.
     */
    private boolean matchesThreshold(String response) {
        final String request = owner.buildThresholdCommand();
        final String requestToMatch = request.substring(7); // strip command and parameter leaving only data
        final String responseToMatch = response.substring(7); // strip command and parameter from response

        SquarellProtocol.log.info("Threshold response check, requested config: '" + request.trim() +"', response: '" + response.trim() +"'");
        SquarellProtocol.log.info("- requestToMatch: " + requestToMatch);
        SquarellProtocol.log.info("- responseToMatch: " + responseToMatch);

        final StringTokenizer requestTokenizer = new StringTokenizer(requestToMatch, ",");
        final StringTokenizer responseTokenizer = new StringTokenizer(responseToMatch, ",");

        while (responseTokenizer.hasMoreTokens()) {
            try {
                String requestToken = requestTokenizer.hasMoreTokens() ? requestTokenizer.nextToken() : null;
                String responseToken = responseTokenizer.hasMoreTokens() ? responseTokenizer.nextToken() : null;

                double requestValue = requestToken == null || requestToken.trim().isEmpty() ? 0d : Double.parseDouble(requestToken);
                double responseValue = responseToken == null || responseToken.trim().isEmpty() ? 0d : Double.parseDouble(responseToken);
                if (responseValue != requestValue) {
                    SquarellProtocol.log.info("- result: false");
                    return false;
                }
            } catch (NumberFormatException nfe) {
                SquarellProtocol.log.error(nfe.getMessage(), nfe);
                return false;
            }
        }

        SquarellProtocol.log.info("- result: true");

        return true;
    }
}
