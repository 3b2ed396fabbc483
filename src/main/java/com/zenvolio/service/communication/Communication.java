/*
 * Common contract of the two senders: send data to a given or default device, apply configuration,
 * and stop.
 */
package com.zenvolio.service.communication;

import com.zenvolio.service.communication.device.Device;

import java.util.Map;

public interface Communication {
    void stop();
    void sendToDevice(Device device, short dataType, byte[] dataBytes, boolean ack);
    void configure(Map params);
    void sendData(short dataType, byte[] dataBytes, boolean ack);
}
