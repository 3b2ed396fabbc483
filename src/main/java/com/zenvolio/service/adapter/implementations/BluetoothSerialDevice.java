package com.zenvolio.service.adapter.implementations;

import com.zenvolio.service.adapter.SerialDevice;
import com.zenvolio.service.remote.interfaces.RemoteInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A SerialDevice backed by a RemoteInterface. The baud rate is only stored and reported here and
 * is never passed to the interface.
 */
class BluetoothSerialDevice implements SerialDevice {

    private RemoteInterface remoteInterface;

    private int baudrate;

    public BluetoothSerialDevice() {
        remoteInterface = new RemoteInterface(1);
    }

    @Override
    public void close() {
        remoteInterface.close();
    }

    @Override
    public void closeInputStream() throws IOException {
        // Closing is skipped when the interface has no stream.
        InputStream inputStream = remoteInterface.getInputStream();
        if (inputStream != null) {
            inputStream.close();
        }
    }

    @Override
    public void closeOutputStream() throws IOException {
        OutputStream outputStream = remoteInterface.getOutputStream();
        if (outputStream != null) {
            outputStream.close();
        }
    }

    @Override
    public int getBaudrate() {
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
    public boolean isConnected() {
        return remoteInterface.isConnected();
    }

    @Override
    public void open(boolean read) throws IOException {
        remoteInterface.connect();
    }

    @Override
    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    @Override
    public void setPort(String port) {
        // A non-numeric port only prints a stack trace and leaves the interface's port number
        // unchanged.
        try {
            int portNumber = Integer.parseInt(port);
            remoteInterface.setPortNumber(portNumber);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
