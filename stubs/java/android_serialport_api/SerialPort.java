// Stand-in for android_serialport_api.SerialPort (a JNI serial port library, not available
// here): opens the device file of the port for reading and writing. On a real device the native
// part also sets the line speed; here the device file (a tty, pty or FIFO of this machine) is used
// as it is and the baud rate is only recorded.
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SerialPort {

    private final File device;
    private final int baudrate;
    private RandomAccessFile file;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;

    public SerialPort(File device, int baudrate) throws SecurityException, IOException {
        this.device = device;
        this.baudrate = baudrate;
        if (!device.exists()) {
            throw new IOException("No such serial device : " + device);
        }
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("No read/write access to " + device);
        }
        // Opened read-write at once, so a FIFO does not wait for a peer.
        file = new RandomAccessFile(device, "rw");
        inputStream = new FileInputStream(file.getFD());
        outputStream = new FileOutputStream(file.getFD());
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public int getBaudrate() {
        return baudrate;
    }

    public void closeSerialPort() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            // the port is closed either way
        } finally {
            file = null;
            inputStream = null;
            outputStream = null;
        }
    }
}
