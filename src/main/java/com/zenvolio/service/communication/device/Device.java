package com.zenvolio.service.communication.device;

import com.zenvolio.service.communication.ByteSink;

import java.io.IOException;
import java.util.Map;

/**
 * Connection endpoint that sends raw bytes and may push received bytes to ByteSink listeners. The
 * reply string from send depends on the implementation: the shown ones return "ACK", the server's
 * reply, or null.
 */
public interface Device {

    /**
     * Open a connection to the specified destination.
     * @param url Identification of device destination
     */
    void open(String url) throws IOException;

    /**
     * Close the connection.
     */
    void close();

    /**
     * Check if this device is connected.
     * @return true for connected. False for not connected.
     */
    boolean isConnected();

    /**
     * Send the specified byte array of data.
     * @param data Data to send
     */
    public String send(byte[] data) throws IOException;

    /**
     * Configure the device.
     * @param parameters Parameters
     */
    public void configure(Map parameters);

    /**
     * Add a listener for new data.
     * @param listener Listener
     */
    public void addListener(ByteSink listener);

    /**
     * Remove the specified listener for new data.
     * @param listener Listener
     */
    public void removeListener(ByteSink listener);

    /**
     * Get the communication device type.
     * @return Communication device type
     */
    public String getType();

    /**
     * Get the communication device type name
     * @return Communication device type name
     */
    public String getTypeName();

    /**
     * Values returned by getType; each implementation returns one of these.
     */
    public static final String TYPE_HTTP = "HTTP";
    public static final String TYPE_SOCKET = "SOCKET";
    public static final String TYPE_DUMMY = "DUMMY";

}
