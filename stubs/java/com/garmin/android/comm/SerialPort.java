// Stand-in for the Garmin comm SDK (device vendor's SDK, not available here): a named serial port
// of the device. There is no line behind it here, so the port is a loopback: what is written to
// its output stream can be read back from its input stream. Status changes are reported to the
// listeners like the SDK does.
package com.garmin.android.comm;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class SerialPort {

    public enum BaudRate {
        BAUD_RATE_1200,
        BAUD_RATE_2400,
        BAUD_RATE_4800,
        BAUD_RATE_9600,
        BAUD_RATE_19200,
        BAUD_RATE_38400,
        BAUD_RATE_57600,
        BAUD_RATE_115200
    }

    private static final Map<String, SerialPort> PORTS = new HashMap<String, SerialPort>();

    private final String name;
    private final List<SerialPortStatusListener> listeners = new ArrayList<SerialPortStatusListener>();
    private String owner;
    private BaudRate baudRate = BaudRate.BAUD_RATE_9600;
    private PipedInputStream input;
    private PipedOutputStream output;

    private SerialPort(String name) {
        this.name = name;
    }

    public static synchronized SerialPort getSerialPort(Context context, String name) {
        SerialPort port = PORTS.get(name);
        if (port == null) {
            port = new SerialPort(name);
            PORTS.put(name, port);
        }
        return port;
    }

    public String getName() {
        return name;
    }

    public synchronized void addStatusListener(SerialPortStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (owner == null) {
            listener.serialPortAvailable(this);
        } else {
            listener.serialPortNotAvailable(this);
        }
    }

    public synchronized void removeStatusListener(SerialPortStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * Opens the port for the given owner. Waits up to timeoutMillis for another owner to close it.
     */
    public synchronized void open(String ownerName, int timeoutMillis, Handler handler, int flags)
            throws TimeoutException, IOException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (owner != null && !owner.equals(ownerName)) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                throw new TimeoutException("Serial port " + name + " is in use by " + owner);
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                throw new TimeoutException("Interrupted while waiting for serial port " + name);
            }
        }
        owner = ownerName;
        input = new PipedInputStream(4096);
        output = new PipedOutputStream(input);
        for (SerialPortStatusListener listener : new ArrayList<SerialPortStatusListener>(listeners)) {
            listener.serialPortOpened(this, ownerName);
        }
    }

    public synchronized void close() throws IOException {
        if (owner == null) {
            return;
        }
        String previousOwner = owner;
        owner = null;
        try {
            output.close();
            input.close();
        } finally {
            input = null;
            output = null;
            notifyAll();
            for (SerialPortStatusListener listener : new ArrayList<SerialPortStatusListener>(listeners)) {
                listener.serialPortClosed(this, previousOwner);
            }
        }
    }

    public synchronized InputStream getInputStream() throws IOException {
        if (input == null) {
            throw new IOException("Serial port " + name + " is not open");
        }
        return input;
    }

    public synchronized OutputStream getOutputStream() throws IOException {
        if (output == null) {
            throw new IOException("Serial port " + name + " is not open");
        }
        return output;
    }

    public synchronized void setBaudRate(BaudRate rate) throws IOException {
        if (owner == null) {
            throw new IOException("Serial port " + name + " is not open");
        }
        baudRate = rate;
    }

    public synchronized BaudRate getBaudRate() {
        return baudRate;
    }
}
