/*
 * Sends stored data packets one at a time over a device whose send returns a reply, and finishes
 * an item only after a reply starting with ACK. sendToDevice stores a packet under the
 * "communication.data" key of persistStore and wakes the sender thread the constructor started.
 * run reads an item with a false flag, sends it with a semicolon-separated header, and calls get
 * again with true once the item is done with. When nothing can be read, or roaming blocks sending,
 * the thread waits on its own Thread object until wakeSender or stop notifies it.
 */
package com.zenvolio.service.communication;

import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.communication.device.Device;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class SynchronousCommunication implements Communication, Runnable {

    private static final char SEPARATOR = ';';

    private static final String PARAM_RETRY_ON_FAIL = "paramRetryOnFail";
    private static final String PARAM_RETRY_INTERVAL = "paramRetryInterval";
    private static final String PARAM_DESTINATION_URL = "paramDestinationURL";
    private static final String PARAM_SEND_WHILE_ROAMING = "paramSendWhileRoaming";
    private final static Logger LOG = LogManager.createLogger("communication.SynchronousCommunication");

    private CommunicationService service;
    private DeviceAdapter adapter;
    private PersistenceStore persistStore;

    /**
     * Milliseconds to sleep after a failed send before retrying the same item.
     */
    private long retryInterval = 1000 * 20;
    private String destinationUrl = "http://203.0.113.20/rosetta/track";
    private boolean sendWhileRoaming = true;
    private boolean retryOnFail = true;
    private Thread thread;
    /**
     * Volatile because stop sets it from another thread.
     */
    private volatile boolean running;
    /** Set by wakeSender() under the thread's lock, so a wake before run() waits is not lost. */
    private boolean woken;

    public SynchronousCommunication(CommunicationService service, DeviceAdapter adapter,
                                    PersistenceStore persistStore) {
        this.service = service;
        this.adapter = adapter;
        this.persistStore = persistStore;

        // The thread starts before configure can be called, so the first sends may use the default
        // URL and flags.
        running = true;
        thread = new Thread(this, "SynchronousCommunication");
        thread.start();
    }

    public void stop() {
        running = false;
        wakeSender(null);
    }

    public void run() {
        DataPacket packet;

        while (running) {
            // A stored item that is not a DataPacket is passed over with a true-flag get, and the
            // read is repeated.
            while (true) {
                try {
                    if (sendWhileRoaming || !adapter.getConnectivity().isRoaming()) {
                        packet = (DataPacket)persistStore.get("communication.data", false);
                    } else {
                        packet = null;
                    }
                    break;
                } catch (ClassCastException e) {
                    persistStore.get("communication.data", true);
                }
            }

            if (packet != null) {
                try {
                    Device device = service.findDeviceForProtocol(destinationUrl);
                    if (device != null) {
                        if (!device.isConnected()) {
                            device.open(destinationUrl);
                        }
                        LOG.debug("[" + device.getType() + "] Trying to send data of type = " + packet.dataType);

                        // The frame is "1;", device id, data type and payload length, each
                        // followed by ';', then the payload bytes and ";0". For example, id X,
                        // type 5 and 3 bytes give "1;X;5;3;", the 3 bytes, then ";0".
                        String headers = "1;" + adapter.getDeviceInfo().getDeviceId() + ";" + packet.dataType + ';' + packet.dataBytes.length + ';';
                        ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
                        dataOut.write(headers.getBytes("UTF-8"));
                        dataOut.write(packet.dataBytes);
                        dataOut.write((int) ';');
                        dataOut.write((int) '0');

                        String reply = device.send(dataOut.toByteArray());
                        // A reply that is missing or does not start with ACK goes through the
                        // failure handling below.
                        if (reply != null && reply.startsWith("ACK")) {
                            LOG.debug("[" + device.getType() + "] Sent data of type = " + packet.dataType + " successfully.");
                            persistStore.get("communication.data", true);
                        } else throw new IOException("Message not ACK-ed");
                    } else throw new IOException("No device for " + destinationUrl);
                } catch (IOException ioe) {
                    LOG.warn("Send data of type = " + packet.dataType + " failed.", ioe);
                    // With retries off, the failed item is passed over with a true-flag get.
                    // Otherwise the thread sleeps, and the next pass tries the same item again.
                    if (retryOnFail == false) {
                        persistStore.get("communication.data", true);
                    } else {
                        try {
                            Thread.sleep(retryInterval);
                        } catch (InterruptedException ignore) {
                        }
                    }
                }
            } else {
                // Nothing to send, or roaming is not allowed: block until wakeSender() notifies,
                // unless it already has since the last wait.
                synchronized(thread) {
                    try {
                        if (!woken) thread.wait();
                        woken = false;
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * Applies only the keys present, so other settings keep their current values; retryInterval is
     * parsed as a long, and the flags are true only for "true" in any case.
     */
    public synchronized void configure(Map configuration) {
        String retryInterval = (String)configuration.get(PARAM_RETRY_INTERVAL);
        if (retryInterval != null) {
            this.retryInterval = Long.parseLong(retryInterval);
        }
        String destinationURL = (String)configuration.get(PARAM_DESTINATION_URL);
        if (destinationURL != null) {
            LOG.debug("configurationUpdated() paramDestinationURL = " + destinationURL);
            this.destinationUrl = destinationURL;
        }
        String sendWhileRoaming = (String)configuration.get(PARAM_SEND_WHILE_ROAMING);
        if (sendWhileRoaming != null) {
            LOG.debug("configurationUpdated() paramSendWhileRoaming = " + sendWhileRoaming);
            this.sendWhileRoaming = Boolean.valueOf(sendWhileRoaming).booleanValue();
        }
        String retryOnFail = (String)configuration.get(PARAM_RETRY_ON_FAIL);
        if (retryOnFail != null) {
            LOG.debug("configurationUpdated() paramRetryOnFail = " + retryOnFail);
            this.retryOnFail = Boolean.valueOf(retryOnFail).booleanValue();
        }
    }

    /**
     * Looks the device up by the current destination URL on each call; if none is found the data
     * is dropped.
     */
    public void sendData(short dataType, byte[] dataBytes, boolean compressed) {
        Device device = service.findDeviceForProtocol(this.destinationUrl);
        sendToDevice(device, dataType, dataBytes, compressed);
    }

    /**
     * Storing comes before waking, so the sender finds the packet on its next read even if it was
     * busy when notified.
     */
    public void sendToDevice(Device device, short dataType, byte[] dataBytes, boolean compressed) {
        if (device != null) {
            DataPacket packet = new DataPacket(device.getType(), dataType, compressed, dataBytes);
            persistStore.put("communication.data", packet, true);
            wakeSender(packet);
        }
    }

    /**
     * Sets woken under the thread's lock before notify, so run skips its next wait if it was not
     * yet waiting.
     */
    private void wakeSender(DataPacket packet) {
        synchronized (thread) {
            woken = true;
            thread.notify();
        }
    }
}
