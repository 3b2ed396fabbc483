// Stand-in for the Garmin comm SDK (device vendor's SDK, not available here): status callbacks of
// a serial port.
package com.garmin.android.comm;

public interface SerialPortStatusListener {

    void serialPortAvailable(SerialPort port);

    void serialPortNotAvailable(SerialPort port);

    void serialPortOpened(SerialPort port, String reason);

    void serialPortClosed(SerialPort port, String reason);
}
