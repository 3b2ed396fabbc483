package com.zenvolio.service.communication;

import com.zenvolio.service.util.time.Clock;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The DataPacket class is an internal class that describes the data packet that will be sent to the server, including the device routing information, the type of the data and the data itself.
 *
 */
public class DataPacket implements Serializable {

    /**
     * Fixed so that previously stored packets still deserialize.
     */
    private static final long serialVersionUID = -3678277922950848368L;

    public final String deviceId;
    public final short dataType;
    /**
     * Not final, so readObject can fill it from the data field.
     */
    public byte[] dataBytes;

    /**
     * lastTimestamp and sequence are shared by all packets and together keep ids distinct within
     * one clock value.
     */
    private static long lastTimestamp = 0;

    private static short sequence = 0;

    public final String id;

    public final long addedTime;

    public long lastSendTime;

    public int retries = 0;

    /**
     * Compressed status, if compressed is true then the data is compressed
     */
    public final boolean compressed;

    private String data;

    /**
     * Create the object and sets the device endpoint destination and the data type.
     *
     */
    public DataPacket(String deviceId, short dataType, boolean compressed, byte[] dataBytes) {

        this.deviceId = deviceId;
        this.dataType = dataType;

        // Capture if the data is compressed or not
        this.compressed = compressed;

        this.dataBytes = dataBytes;

        synchronized (DataPacket.class) {
            long time = Clock.now();

            if (time == lastTimestamp)
                sequence++; // Avoid duplicate ids for packets created at the same time
            else
                sequence = 0;

            lastTimestamp = time;

            // The id is time followed by sequence as decimal text. Time 1000 with sequence 2 gives
            // "10002".
            id = "" + time + sequence;
            addedTime = time;
        }
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        
        // Convert a legacy data string into bytes
        if (data != null) {
            // Uses the platform default charset. Clearing data afterwards leaves dataBytes as the
            // only payload.
            dataBytes = data.getBytes(); // Transform into bytes
            data = null;
        }
    }

}
