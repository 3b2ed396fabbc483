/*
 * Sends data packets to a server over a persistent connection on a background thread, and matches
 * server acknowledgements to them by sequence number. sendToDevice stores each packet in a
 * file-backed outbox; fillPending copies up to maxMessagesNoAck of them into pendingPackets, a map
 * ordered by sequence; run then sends them one at a time, resends after retryInterval, and sends
 * keep-alive packets when idle. Incoming bytes go through sendBytes to the protocol parser, whose
 * listener callbacks here post server messages as events and reply with an ACK or NACK; an ACK
 * removes the packet from both the queue and the outbox. Locks are taken outbox first, then
 * pendingPackets.
 */
package com.zenvolio.service.communication;

import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.communication.device.Device;
import com.zenvolio.service.communication.protocol.BinaryTransportProtocol;
import com.zenvolio.service.communication.protocol.TransportListener;
import com.zenvolio.service.communication.protocol.TransportProtocol;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.NetworkEvent;
import com.zenvolio.service.event.types.RawServerDataEvent;
import com.zenvolio.service.event.types.ServerMessageEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.FilePersistence;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.util.text.StringUtils;
import com.zenvolio.service.util.time.Clock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class AsynchronousCommunication
    implements Communication, ByteSink, TransportListener, EventObserver, Runnable {

    private static final String PARAM_RETRY_ON_FAIL = "paramRetryOnFail";
    private static final String PARAM_RETRY_INTERVAL = "paramRetryInterval";
    private static final String PARAM_BINARY_DESTINATION_URL = "paramBinaryDestinationURL";
    private static final String PARAM_SEND_WHILE_ROAMING = "paramSendWhileRoaming";
    private static final String PARAM_MAX_MESSAGES_NO_ACK = "paramMaxMessagesNoAck";
    private static final String PARAM_KEEP_ALIVE = "paramKeepAlive";
    private static final String PARAM_KEEP_ALIVE_TIME = "paramKeepAliveTime";
    private static final String PARAM_MAX_DELAY_BETWEEN_CONNECTIONS = "paramMaxDelayBetweenConnections";
    private static final String PARAM_MAX_RETRIES_BEFORE_DISCONNECT = "paramMaxRetriesBeforeDisconnect";
    private final static Logger LOG = LogManager.createLogger("communication.ASynchronousCommunication");

    /**
     * Static, so PARAM_KEEP_ALIVE_TIME set through configure on any instance changes it for all of
     * them. It is in milliseconds, 300000 by default. It times keep-alive packets and also the
     * no-ACK disconnect, which fires after this value plus 100000 ms.
     */
    private static long keepAliveTimeout = 5 * 60 * 1000;

    private long retryInterval = 30 * 1000;
    private String destinationUrl = "socket://203.0.113.10:8311";
    private boolean sendWhileRoaming = true;
    private boolean retryOnFail = true;
    private boolean keepAlive = true;
    /**
     * Upper bound on packets in pendingPackets, that is, sent or waiting to be sent without an
     * ACK; both fillPending and queuePacket stop at it.
     */
    private int maxMessagesNoAck = 10;
    private int maxDelayBetweenConnections = 5 * 60 * 1000;
    /**
     * A packet is counted once per resend after retryInterval; when the count reaches this value
     * while connected, the connection is closed instead of resending.
     */
    private int maxRetriesBeforeDisconnect = 2;

    private TransportProtocol protocol = new BinaryTransportProtocol();

    private CommunicationService service;
    private DeviceAdapter adapter;
    private AuthenticationService authenticator;
    private PersistenceStore persistStore;
    private EventService eventDispatcher;

    /**
     * Milliseconds from Clock. connect resets lastSendTime and lastAckTime to 0, which the run
     * loop reads as nothing sent or acknowledged on the current connection.
     */
    private long lastSendTime;
    private long lastAckTime;
    private long lastConnectTime;
    /**
     * True from connect until the next message is sent, so the first message on a fresh connection
     * is built with false as the second argument to createMessage.
     */
    private boolean justReconnected;

    private FilePersistence outbox;
    private Device connection;
    private long networkDownTime = -1;

    /**
     * Last sequence number handed out by queuePacket; it keeps counting across reconnects.
     */
    private int sequence;
    /**
     * Maps an Integer sequence to a DataPacket, for outbox packets and keep-alives. Being a
     * TreeMap, run scans the lowest sequence first. This map is also the lock for the queue and
     * for the packets' timing fields.
     */
    private Map pendingPackets;

    private Thread thread;
    /**
     * Loop flag for run, cleared by stop and set again by wakeSender when it starts a new thread;
     * connect does nothing while it is false.
     */
    private boolean running;

    public AsynchronousCommunication(CommunicationService service,
                                     DeviceAdapter adapter,
                                     AuthenticationService authenticator,
                                     PersistenceStore persistStore,
                                     EventService eventDispatcher,
                                     Map configuration) {
        this.service = service;
        this.adapter = adapter;
        this.authenticator = authenticator;
        this.persistStore = persistStore;
        this.eventDispatcher = eventDispatcher;

        // Packets stay in this store until acknowledged or dropped, and the constructor's
        // fillPending picks up any already stored.
        this.outbox = new FilePersistence(persistStore, "communication.data", "communication-data", false, true);

        // Subscribes only to event type 7, which event() handles as a NetworkEvent.
        this.eventDispatcher.addObserver(this, new int[]{7});

        this.protocol.setListener(this);
        this.pendingPackets = new TreeMap();

        // configure must run before fillPending because it is the only place connection is set,
        // and fillPending matches packets against it; without a destination URL in the map nothing
        // is queued.
        configure(configuration);
        fillPending();
        // The sender thread starts here only when something is queued; otherwise wakeSender starts
        // it on the first send.
        if (pendingPackets.size() != 0) {
            running = true;
            thread = new Thread(this, "ASynchronousCommunication");
            thread.start();
        }
    }

    public void stop() {
        running = false;
    }

    /**
     * Each pass closes a silent connection, refills the queue and picks one packet. It then sends
     * that packet or, when there is none or no network, sleeps and does keep-alive or reconnect
     * work. Sleeps are cut short by wakeSender's interrupt. Any Throwable is logged and followed
     * by a random wait, so the loop continues until stop.
     */
    public void run() {
        DataPacket packet;
        Integer sequence = null;
        long interval = 1 * 30 * 1000;

        while (running) {
            try {
                // Only with retries off: the connection is closed and the thread waits a random
                // delay in one case. Something must have been sent with no ACK since, and the last
                // ACK (or the connect, if there is no ACK) must be older than keepAliveTimeout +
                // 100000 ms, e.g. 400000 ms with the default.
                if (!retryOnFail && lastSendTime != 0 && (lastAckTime < lastSendTime) &&
                        ((lastAckTime != 0 && Clock.currentTimeMillis() - lastAckTime > (keepAliveTimeout + 100000))
                                ||
                                ((lastAckTime == 0 && Clock.currentTimeMillis() - lastConnectTime > (keepAliveTimeout + 100000))))) {
                    if (connection != null && connection.isConnected()) {
                        LOG.info("Closing connection because no server ACK's received for more than " +
                                (keepAliveTimeout + 100000) + " seconds.");
                        disconnect(connection);
                        waitBeforeRetry();
                    }

                }
                // Top up each pass, since ACKs free slots and new packets may have been stored.
                fillPending();

                if (sendWhileRoaming || !adapter.getConnectivity().isRoaming()) {
                    Iterator iterator;
                    synchronized (pendingPackets) {
                        // A copy of the keys: acknowledge() removes entries while this loop runs.
                        iterator = new ArrayList(pendingPackets.keySet()).iterator();
                        packet = null;
                    }
                    // pick the first packet that was never sent or whose retry interval has passed
                    while (iterator.hasNext()) {
                        synchronized (pendingPackets) {
                            sequence = (Integer) iterator.next();
                            packet = (DataPacket)pendingPackets.get(sequence);
                        }
                        if (packet != null) {
                            // Never sent on this connection (connect and disconnect reset this to
                            // 0), so it goes out now.
                            if (packet.lastSendTime == 0) {
                                break;
                            }
                            if (Clock.currentTimeMillis() - packet.lastSendTime > retryInterval) {
                                // retries only grows when connected and something was sent since
                                // connect. With the default limit 2, the first overdue resend
                                // makes it 1 and is sent. The second makes it 2, so the connection
                                // is closed and nothing is sent this pass.
                                if (connection != null && connection.isConnected() &&
                                        lastSendTime != 0 && ++packet.retries >= maxRetriesBeforeDisconnect) {
                                    LOG.info("Closing connection because max retries on packet was reached, " +
                                            packet.retries + " retries on packet with sequence : " + sequence);
                                    disconnect(connection);
                                    waitBeforeRetry();
                                    packet = null;
                                }
                                break;
                            }
                            // Sent recently and not yet due for a resend; keep scanning.
                            packet = null;
                        }
                    }
                } else {
                    packet = null;
                }

                // Nothing due, or no network: sleep 2 s if the outbox holds data, otherwise 30 s,
                // then do connection upkeep.
                if (packet == null || !adapter.getConnectivity().isConnected()) {
                    interval = 30 * 1000;

                    synchronized (outbox) {
                        if (outbox.hasData()) {
                            interval = 2 * 1000;
                        }
                    }

                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException ignore) {
                    }

                    if (!running) {
                        break;
                    }

                    if (adapter.getConnectivity().isConnected()) {
                        // Idle too long means one of two cases. Either nothing is pending and the
                        // last send is older than keepAliveTimeout, or nothing was sent since
                        // connecting and the connect is that old.
                        if ((pendingPackets.size() == 0 && lastSendTime != 0 && Clock.currentTimeMillis() - lastSendTime > keepAliveTimeout) ||
                            (lastSendTime == 0 && Clock.currentTimeMillis() - lastConnectTime > keepAliveTimeout)) {
                            if (connection != null) {
                                if (keepAlive) {
                                    if (!connection.isConnected()) {
                                        connect(connection);
                                    }

                                    if (!sendWhileRoaming && adapter.getConnectivity().isRoaming()) {
                                        continue;
                                    }

                                    LOG.debug("Creating keep-alive data packet.");
                                    // The keep-alive is queued but not stored in the outbox; it is
                                    // skipped when the queue is full or its id is already queued.
                                    if (!queuePacket(protocol.createPacket(adapter.getDeviceInfo().getDeviceId())))
                                        continue;

                                } else {
                                    LOG.debug("Keep-alive not enabled, closing connection.");
                                    disconnect(connection);
                                }
                            }
                        } else if (connection != null && !connection.isConnected() && keepAlive) {
                            connect(connection);
                        }
                    }
                    // No send this pass; a keep-alive queued above goes out on a later pass.
                    continue;
                }

                try {
                    if (connection != null ) {
                        if (!connection.isConnected()) {
                            connect(connection);
                        }
                        if (protocol.getName() == null) {
                            String deviceId = adapter.getDeviceInfo().getDeviceId();
                            if (deviceId != null) {
                                protocol.setDeviceId(deviceId);
                            }
                        }

                        LOG.debug("[" + connection.getType() + "] Trying to send data of type = " + packet.dataType + " ; data packet id : " + packet.id + " ; sequence = " + sequence);
                        if (!packet.compressed) {
                            LOG.debug("Sending text data: " + StringUtils.fromUtf8Bytes(packet.dataBytes));
                        }
                        // The packet's queue key is passed as the message sequence; onAck later
                        // removes the packet by that same number.
                        byte[] message = protocol.createMessage(sequence.intValue(), justReconnected ? false : true, packet);
                        connection.send(message);

                        justReconnected = false;
                        // Sets both the packet's and the connection-wide send time; the resend
                        // check and the no-ACK check compare against these.
                        packet.lastSendTime = lastSendTime = Clock.currentTimeMillis();

                        LOG.debug("[" + connection.getType() + "] Sent data of type = " + packet.dataType + " successfully.");
                    }
                } catch (IOException ioe) {
                    LOG.warn("Send data of type = " + packet.dataType + " failed.", ioe);

                    // With retries off, the failed packet is dropped from both queue and outbox.
                    // Otherwise the thread waits a random delay plus retryInterval before the next
                    // pass.
                    if (!retryOnFail) {
                        synchronized (pendingPackets) {
                            pendingPackets.remove(sequence);
                        }
                        removeStored(packet.id);
                        continue;
                    } else {
                        waitBeforeRetry();
                    }

                    try {
                        Thread.sleep(retryInterval);
                    } catch (InterruptedException ignore) {
                    }
                    if (!running) {
                        break;
                    }
                }
            } catch (Throwable f) {
                LOG.error("Throwable caught", f);
                if (running) {
                    waitBeforeRetry();
                }
            }
        }

        LOG.warn("Thread dies");
        // Cleared so wakeSender knows it must start a new thread.
        thread = null;
    }

    /**
     * Sleeps a random 0 to maxDelayBetweenConnections-1 ms, with the generator seeded from the
     * clock, and an interrupt ends the sleep early. A maximum that is not positive makes nextInt
     * throw IllegalArgumentException.
     */
    private void waitBeforeRetry() {
        int delay = new Random(Clock.currentTimeMillis()).nextInt(maxDelayBetweenConnections);
        LOG.debug("Retrying to connect in " + delay + " milliseconds.");
        try {
            Thread.sleep(delay);
        } catch (InterruptedException ignore) {}
    }

    /**
     * Opens the device at destinationUrl, then marks every pending packet as unsent with zero
     * retries so all are resent on the new link. It also restarts the send, ACK and connect
     * clocks. If open throws, packets and clocks are left unchanged.
     */
    private void connect(Device connection) throws IOException {
        if (!running) return;

        justReconnected = true;

        connection.open(destinationUrl);

        synchronized (pendingPackets) {
            for (Object object : pendingPackets.values()) {
                DataPacket p = (DataPacket) object;
                p.lastSendTime = 0;
                p.retries = 0;
            }
        }
        lastAckTime = lastSendTime = 0;
        lastConnectTime = Clock.currentTimeMillis();
    }

    /**
     * Resets pending packets the same way connect does before closing, so each starts fresh after
     * a reconnect.
     */
    private void disconnect(Device connection) {
        synchronized (pendingPackets) {
            for (Object object : pendingPackets.values()) {
                DataPacket p = (DataPacket) object;
                p.lastSendTime = 0;
                p.retries = 0;
            }
        }

        if (connection == null) return;
        connection.close();
    }

    /**
     * Applies only the keys present, each given as a string. Numbers go through parseLong or
     * parseInt, so a malformed one throws NumberFormatException and later keys are not applied.
     * Booleans are true only for "true" in any case.
     */
    public synchronized void configure(Map configuration) {
        if (configuration == null) return;

        String retryInterval = (String) configuration.get(PARAM_RETRY_INTERVAL);
        if (retryInterval != null) {
            this.retryInterval = Long.parseLong(retryInterval);
        }

        String destinationURL = (String) configuration.get(PARAM_BINARY_DESTINATION_URL);
        if (destinationURL != null) {
            // Moves this object's listener from the old device to the new one.
            String oldURL = this.destinationUrl;
            if (oldURL != null) {
                service.findDeviceForProtocol(oldURL).removeListener(this);
            }
            this.destinationUrl = destinationURL;
            connection = service.findDeviceForProtocol(destinationURL);
            connection.addListener(this);
        }

        String sendWhileRoaming = (String) configuration.get(PARAM_SEND_WHILE_ROAMING);
        if (sendWhileRoaming != null) {
            this.sendWhileRoaming = Boolean.valueOf(sendWhileRoaming).booleanValue();
        }

        String retryOnFail = (String) configuration.get(PARAM_RETRY_ON_FAIL);
        if (retryOnFail != null) {
            this.retryOnFail = Boolean.valueOf(retryOnFail).booleanValue();
        }

        String maxMessagesNoAck = (String) configuration.get(PARAM_MAX_MESSAGES_NO_ACK);
        if (maxMessagesNoAck != null) {
            this.maxMessagesNoAck = Integer.parseInt(maxMessagesNoAck);
        }

        String keepAlive = (String) configuration.get(PARAM_KEEP_ALIVE);
        if (keepAlive != null) {
            this.keepAlive = Boolean.valueOf(keepAlive).booleanValue();
        }

        String maxDelayBetweenConnections = (String) configuration.get(PARAM_MAX_DELAY_BETWEEN_CONNECTIONS);
        if (maxDelayBetweenConnections != null) {
            this.maxDelayBetweenConnections = Integer.parseInt(maxDelayBetweenConnections);
        }

        String maxRetriesBeforeDisconnect = (String) configuration.get(PARAM_MAX_RETRIES_BEFORE_DISCONNECT);
        if (maxRetriesBeforeDisconnect != null) {
            this.maxRetriesBeforeDisconnect = Integer.parseInt(maxRetriesBeforeDisconnect);
        }

        String keepAliveTime = (String) configuration.get(PARAM_KEEP_ALIVE_TIME);
        if (keepAliveTime != null) {
            AsynchronousCommunication.keepAliveTimeout = Long.parseLong(keepAliveTime);
        }
    }

    /**
     * Sends on the current connection; ignored while connection is null.
     */
    public void sendData(short dataType, byte[] dataBytes, boolean compressed) {
        sendToDevice(connection, dataType, dataBytes, compressed);
    }

    /**
     * The packet is saved in the outbox under its id before the sender is woken, so it is there
     * when fillPending looks; a null device is ignored.
     */
    public void sendToDevice(Device device, short dataType, byte[] dataBytes, boolean compressed) {
        if (device != null) {

            DataPacket packet = new DataPacket(device.getType(), dataType, compressed, dataBytes);
            synchronized (outbox) {
                outbox.save(packet.id, packet);
            }
            wakeSender(packet);
        }
    }

    /**
     * Refills the queue, then starts the sender thread if none is running, or interrupts it to cut
     * its current sleep short. Nothing happens if the queue stays empty, for example when no
     * stored packet matches the connection's device type.
     */
    private synchronized void wakeSender(DataPacket packet) {
        fillPending();
        if (pendingPackets.size() == 0) return;

        Thread current = thread;
        if (current == null) {
            running = true;
            thread = new Thread(this, "ASynchronousCommunication");
            thread.start();
        } else {
            synchronized(current) {
                current.interrupt();
            }
        }
    }

    /**
     * Adds the packet under the next sequence number and returns true. It returns false for a null
     * packet, a queue already at maxMessagesNoAck, or a packet id already queued.
     */
    private boolean queuePacket(DataPacket packet) {
        if (packet == null) return false;

        synchronized (pendingPackets) {
            if (pendingPackets.size() >= maxMessagesNoAck) {
                return false;
            }

            if (isQueued(packet.id)) {
                return false;
            }

            sequence++;
            // Only compressed packets wrap: after 65535 the next one gets 1 instead of 65536,
            // while other packets keep counting.
            if (packet.compressed && sequence > 0xFFFF) {
                sequence = 1;
            }
            pendingPackets.put(new Integer(sequence), packet);
        }

        return true;
    }

    /**
     * Linear scan of queued packets by id; a null id counts as not queued.
     */
    private boolean isQueued(String packetId) {
        if (packetId == null) return false;

        synchronized (pendingPackets) {
            for (Object object : pendingPackets.values()) {
                DataPacket p = (DataPacket) object;
                if (p.id.equals(packetId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves outbox packets into the queue, up to maxMessagesNoAck minus pending. While connected,
     * it first takes the newest stored packets added after the current connect, then fills the
     * room left from the oldest. Only packets whose deviceId equals the connection's type are
     * taken. Example: limit 10, 4 pending and 20 stored give room 6; if 2 new packets qualify, up
     * to 4 of the oldest follow.
     */
    private void fillPending() {
        synchronized (outbox) {
            synchronized (pendingPackets) {
                int pendingSize = pendingPackets.size();
                int maxQueueSize = maxMessagesNoAck - pendingSize;
                if (maxQueueSize <= 0) return;

                int outboxSize = outbox.count();
                if (outboxSize == 0) return;
                // Equal counts are taken to mean every stored packet is already queued.
                if (pendingSize == outboxSize) return;

                if (maxQueueSize > outboxSize) {
                    maxQueueSize = outboxSize;
                }

                if (connection != null && connection.isConnected()) {
                    String[] recentKeys = outbox.getNewestKeys(maxQueueSize);
                    if (recentKeys != null && recentKeys.length > 0) {
                        int addedItems = 0;
                        for (int idx = 0; idx < recentKeys.length; idx++) {
                            String packetId = recentKeys[idx];
                            if (!isQueued(packetId)) {
                                DataPacket packet = (DataPacket)outbox.get(packetId);
                                // A key with no stored packet ends the scan.
                                if (packet == null) break;
                                if (connection != null && packet.deviceId.equals(connection.getType()) &&
                                        packet.addedTime != 0 &&
                                        packet.addedTime > lastConnectTime) {
                                    if (queuePacket(packet)) {
                                        addedItems++;
                                    }
                                }
                            }
                            if (addedItems >= maxQueueSize) {
                                break;
                            }
                        }
                    }
                }

                pendingSize = pendingPackets.size();
                maxQueueSize = maxMessagesNoAck - pendingSize;
                if (maxQueueSize <= 0) return;

                if (maxQueueSize >= outboxSize) {
                    maxQueueSize = outboxSize;
                }

                String[] oldestKeys = outbox.getOldestKeys(maxQueueSize);
                if (oldestKeys != null && oldestKeys.length > 0) {
                    int addedItems = 0;
                    for (int idx = 0; idx < oldestKeys.length; idx++) {
                        String packetId = oldestKeys[idx];
                        if (!isQueued(packetId)) {
                            DataPacket packet = (DataPacket)outbox.get(packetId);
                            if (packet == null) break;
                            if (connection != null && packet.deviceId.equals(connection.getType())) {
                                if (queuePacket(packet)) {
                                    addedItems++;
                                }
                            }
                        }
                        if (addedItems >= maxQueueSize) {
                            break;
                        }
                    }
                }
            }
        }
    }

    private void removeStored(String packetId) {
        synchronized (outbox) {
            outbox.remove(packetId);
        }
    }

    /**
     * Raw bytes are handed to the protocol parser, for which this object is registered as
     * listener.
     */
    public void sendBytes(byte[] data) {
        protocol.processInput(data);
    }

    public void onBinaryMessage(int sequence, int messageId, byte[] data, boolean compressed) {
        dispatchMessage(sequence, 33,
                new RawServerDataEvent(messageId, data), compressed);
    }

    public void onTextMessage(int sequence, int messageId, String data, boolean compressed) {
        dispatchMessage(sequence, 25,
                new ServerMessageEvent(messageId, data), compressed);
    }

    /**
     * With the compressed flag set, the event is posted and an ACK for the sequence is sent;
     * otherwise only a NACK is sent and nothing is posted. The reply is skipped when not
     * connected, and a failed send is only logged.
     */
    private void dispatchMessage(int sequence, int eventType, Event event, boolean compressed) {
        byte[] response;

        if (compressed) {
            eventDispatcher.postEvent(eventType, event);
            LOG.debug("Received message with sequence = " + sequence + ", sending ACK.");
            try {
                if (connection != null && connection.isConnected()) {
                    response = protocol.createAck(sequence, true, false);
                    connection.send(response);
                }
            } catch (IOException e) {
                LOG.error("IOException", e);
            }
        } else {
            LOG.debug("Received invalid message with sequence = " + sequence + ", sending NACK.");
            try {
                if (connection != null && connection.isConnected()) {
                    response = protocol.createAck(sequence, false, false);
                    connection.send(response);
                }
            } catch (IOException e) {
                LOG.error("IOException", e);
            }
        }
    }

    /**
     * An ACK, or a NACK without retry, removes the packet for good. A NACK with retry leaves it
     * queued, so run resends it once retryInterval has passed.
     */
    public void onAck(int sequence, boolean ack, boolean retry) {
        if (ack) {
            LOG.debug("Message with sequence = " + sequence + " was ACK-ed.");
            acknowledge(sequence);
        } else {
            LOG.debug("Message with sequence = " + sequence + " was NACK-ed!! retry: " + retry);

            if (!retry) {
                acknowledge(sequence);
            }
        }
    }

    /**
     * Unknown sequences are ignored. A match updates lastAckTime, which the no-ACK disconnect
     * check reads, and deletes the packet from the outbox.
     */
    private void acknowledge(int sequence) {
        DataPacket packet;

        synchronized (pendingPackets) {
            packet = (DataPacket) pendingPackets.remove(new Integer(sequence));
        }

        if (packet != null) {
            lastAckTime = Clock.currentTimeMillis();
            removeStored(packet.id);
        }
    }

    /**
     * On a state change to disconnected, closes the connection and resets pending packets. On a
     * change to connected only the time is recorded, and run reconnects by itself.
     */
    public void event(int eventType, Event event) {
        if (eventType == 7) {
            NetworkEvent ne = (NetworkEvent)event;
            if (ne.hasConnectionStateChanged()) {
                if (!ne.isConnected()) {
                    networkDownTime = -1;
                    if (connection != null && connection.isConnected()) {
                        LOG.debug("Closing connection because GPRS network is down.");
                        disconnect(connection);
                    }
                } else {
                    networkDownTime = Clock.currentTimeMillis();
                }
            }
        }
    }
}
