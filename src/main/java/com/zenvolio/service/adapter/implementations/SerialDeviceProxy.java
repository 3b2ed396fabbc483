/*
 * Picks one concrete StreamConnection at construction and forwards each call to it, with
 * setBlocking first closing an open connection. The priority is fixed. A Bluetooth device is used
 * when the paramBluetoothSerialDevice preference parses as true. Otherwise a Linux device is used
 * when any of three controller checks holds, then a Garmin device on Garmin hardware. With none of
 * these the constructor throws IOException, so a built proxy always has a delegate.
 */
package com.zenvolio.service.adapter.implementations;

import android.content.Context;

import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.StreamConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialDeviceProxy
    implements StreamConnection
{
    private StreamConnection delegate;

    public SerialDeviceProxy()
        throws IOException
    {
        final FWController controller = FWController.getInstance();
        // Boolean.valueOf is true only for the string "true", ignoring case; a missing preference
        // defaults to "false".
        Boolean isBluetoothSerialDevice = Boolean.valueOf(
            controller.getSharedPreferences("adapter", Context.MODE_PRIVATE).getString("paramBluetoothSerialDevice", "false"));
        if (isBluetoothSerialDevice) {
            delegate = new BluetoothSerialDevice();
        }

        // Still null here whenever the Bluetooth preference was not true.
        if (delegate == null) {
            if (controller.hasLinuxSerialPort() || controller.supportsIgnitionPinning() || controller.isLinuxSerialPlatform()) {
                delegate = new LinuxSerialDevice();
            } else if (AndroidAdapterService.onGarminDevice()) {
                delegate = new GarminSerialDevice();
            }
        }

        if (delegate == null) {
            throw new IOException("Unable to create a serial device. Please check the application configurations");
        }
    }

	@Override
	public void setName(String name) {
		delegate.setName(name);	
	}

	@Override
	public int getFlags() {
		return delegate.getFlags();
	}

	@Override
	public void setFlags(int flags) {
		delegate.setFlags(flags);
	}
	
    @Override
    public boolean isOpen() {
        return delegate.isOpen();
    }

    @Override
    public void setBlocking(boolean blocking)
        throws IOException
    {
        // isOpen and close both reach the delegate, so an open connection is closed before its
        // blocking mode changes.
        if (isOpen()) {
            close();
        }
        delegate.setBlocking(blocking);
    }

    @Override
    public InputStream getInputStream()
        throws IOException
    {
        return delegate.getInputStream();
    }

    @Override
    public OutputStream getOutputStream()
        throws IOException
    {
        return delegate.getOutputStream();
    }

    @Override
    public void connect()
        throws IOException
    {
        delegate.connect();
    }

    @Override
    public void disconnect()
        throws IOException
    {
        delegate.disconnect();
    }

    @Override
    public void close()  {
        delegate.close();
    }
}
