/*
 * Adapts a BluetoothRfcommRemoteInterface to StreamConnection by passing streams and connection
 * state straight through. The link is actually opened by setBlocking, which calls the interface's
 * connect, and close disconnects it. connect and disconnect here only close the input and output
 * streams.
 */
package com.zenvolio.service.adapter.implementations;

import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.remote.interfaces.BluetoothRfcommRemoteInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial StreamConnection backed by a Bluetooth RFCOMM remote interface. The baud rate is only stored and reported here and
 * is never passed to the interface.
 */
class BluetoothSerialDevice implements StreamConnection {

    private BluetoothRfcommRemoteInterface remoteInterface;

    private int baudrate;

    public BluetoothSerialDevice() {
        // The interface starts on port 1; setName can replace it with a numeric port.
        remoteInterface = new BluetoothRfcommRemoteInterface(1);
    }

    @Override
    public void close() {
        remoteInterface.disconnect();
    }

    @Override
    public void connect() throws IOException {
        InputStream inputStream = remoteInterface.getInputStream();
        // Nothing is closed when the interface has no input stream yet.
        if (inputStream != null) {
            inputStream.close();
        }
    }

    @Override
    public void disconnect() throws IOException {
        OutputStream outputStream = remoteInterface.getOutputStream();
        if (outputStream != null) {
            outputStream.close();
        }
    }

    @Override
    public int getFlags() {
        return baudrate;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return remoteInterface.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return remoteInterface.getOutputStream();
    }

    @Override
    public boolean isOpen() {
        return remoteInterface.isConnected();
    }

    @Override
    public void setBlocking(boolean read) throws IOException {
        remoteInterface.connect();
    }

    @Override
    public void setFlags(int baudrate) {
        this.baudrate = baudrate;
    }

    @Override
    public void setName(String port) {
        try {
            // A port string that is not a number is printed and ignored, so the previous port
            // number stays in use.
            int portNumber = Integer.parseInt(port);
            remoteInterface.setPortNumber(portNumber);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
