/*
 * Adapts a serial port from the SerialPort library to StreamConnection and receives its status
 * callbacks. setBlocking does the real opening: it needs a non-zero baud rate from setFlags first,
 * then gets the port, registers this object for status changes, opens the port and applies the
 * rate. isOpen is true only after the library reports the port opened. close closes both streams
 * and then the port. connect and disconnect only close the input and output streams.
 */
package com.zenvolio.service.adapter.implementations;

import com.garmin.android.comm.SerialPort;
import com.garmin.android.comm.SerialPortStatusListener;
import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeoutException;

class GarminSerialDevice implements StreamConnection, SerialPortStatusListener {

    private static final Logger LOGGER = LogManager.createLogger("adapter.implementations.GarminSerialDevice");

    /**
     * These values are written to status by the four listener callbacks; only STATUS_OPENED is
     * read, by isOpen.
     */
    private static final int STATUS_OPENED = 1;

    private static final int STATUS_CLOSED = 2;

    private static final int STATUS_AVAILABLE = 3;

    private static final int STATUS_UNAVAILABLE = 4;

    private SerialPort serialPort;

    private int baudrate;

    /**
     * Starts at 0, which matches no STATUS constant, so isOpen is false until
     * serialPortOpened runs.
     */
    private int status;

    @Override
    public void close() {
        try {
            // Each step has its own try, so a failure on one stream still lets the rest close.
            // Errors are only printed.
            connect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (serialPort != null) {
            try {
                serialPort.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void connect() throws IOException {
        InputStream inputStream = getInputStream();
        if (inputStream != null) {
            inputStream.close();
        }
    }

    @Override
    public void disconnect() throws IOException {
        OutputStream outputStream = getOutputStream();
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
        if (serialPort == null) {
            // Before setBlocking creates the port, connect and disconnect throw from here, while
            // close catches the exception and prints it.
            throw new IOException("input stream is not available");
        }
        return serialPort.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (serialPort == null) {
            throw new IOException("output stream is not available");
        }
        return serialPort.getOutputStream();
    }

    @Override
    public boolean isOpen() {
        boolean result = false;
        if (serialPort != null) {
            if (status == STATUS_OPENED) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void setBlocking(boolean read) throws IOException {
        LOGGER.debug("Opening serial connection");
        // The check runs before the port is requested, so setFlags must be called before
        // setBlocking.
        if (baudrate == 0) {
            throw new IOException("Baud rate need to be configured");
        }
        serialPort = SerialPort.getSerialPort(FWController.getInstance(), "tty0_raw");
        serialPort.addStatusListener(this);
        try {
            // A timeout is rethrown as IOException so callers handle a single exception type.
            // serialPort keeps the new port even then.
            serialPort.open("efficio", 5000, null, 0);
        } catch (TimeoutException e) {
            e.printStackTrace();
            throw new IOException(e);
        }
        // Reapplies the stored rate now that serialPort exists, because setFlags only reaches the
        // port once it is set.
        if (baudrate != 0) {
            setFlags(baudrate);
        }
    }

    public void serialPortAvailable(SerialPort port) {
        status = STATUS_AVAILABLE;
    }

    public void serialPortClosed(SerialPort port, String reason) {
        status = STATUS_CLOSED;
    }

    public void serialPortNotAvailable(SerialPort port) {
        status = STATUS_UNAVAILABLE;
    }

    public void serialPortOpened(SerialPort port, String reason) {
        status = STATUS_OPENED;
    }

    @Override
    public void setFlags(int baudrate) {
        this.baudrate = baudrate;
        if (serialPort != null) {
            try {
                // The rate is mapped to an enum constant by name, so 9600 gives BAUD_RATE_9600. A
                // value with no such constant throws; the error is printed, and only the stored
                // baudrate changes.
                serialPort.setBaudRate(SerialPort.BaudRate.valueOf("BAUD_RATE_" + baudrate));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setName(String port) {
        // No port to be configured
    }
}
