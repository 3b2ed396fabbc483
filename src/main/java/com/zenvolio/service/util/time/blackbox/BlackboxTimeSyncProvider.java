/*
 * Fetches a timestamp from an external device over the remote link chosen in the "remote"
 * preferences: it connects, sends a "get_time" request and reads back one long. An unknown mode or
 * an I/O failure yields -1, and the finally block closes the streams and disconnects whether or
 * not the exchange succeeded.
 */
package com.zenvolio.service.util.time.blackbox;

import android.content.Context;

import com.zenvolio.service.remote.interfaces.BluetoothRfcommRemoteInterface;
import com.zenvolio.service.remote.interfaces.RemoteInterface;
import com.zenvolio.service.remote.interfaces.SerialRemoteInterface;
import com.zenvolio.service.remote.interfaces.SocketRemoteInterfaceHandler;
import com.zenvolio.service.util.time.TimeProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Retrieves the time from a blackbox through a remote interface.
 */
public class BlackboxTimeSyncProvider implements TimeProvider {

    private Context context;

    public BlackboxTimeSyncProvider(Context context) {
        this.context = context;
    }

    @Override
    public long fetchTime() {

        // With the default "none", or any other unmatched value, remote stays null and the method
        // returns -1 without attempting a connection.
        String mode = context.getSharedPreferences("remote", Context.MODE_PRIVATE).getString("paramRemoteInterface", "none");
        RemoteInterface remote = null;
        if ("rfcomm".equals(mode)) {
            remote = new BluetoothRfcommRemoteInterface(8);
        }
        else if ("socket".equals(mode)) {
            remote = new SocketRemoteInterfaceHandler(8888, true);
        }
        else if ("serial".equals(mode)) {
            remote = new SerialRemoteInterface(8, true);
        }
        if (remote == null) {
            return -1;
        }

        DataOutputStream out = null;
        DataInputStream in = null;
        try {
            remote.connect();
            out = new DataOutputStream(remote.getOutputStream());
            in = new DataInputStream(remote.getInputStream());
            // writeUTF sends a two-byte length prefix followed by modified UTF-8, so the device
            // must read that framing.
            out.writeUTF("get_time");
            // Blocks until eight big-endian bytes arrive; an early end of stream throws
            // EOFException, which the catch below handles.
            long time = in.readLong();
            return time;
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // This runs even when connect fails.
            remote.disconnect();
        }


        // Reached only after an IOException, returning the same -1 as an unknown mode.
        return -1;
    }

    @Override
    public String getName() {
        return "blackbox";
    }

}
