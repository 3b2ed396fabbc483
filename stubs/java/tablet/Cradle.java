// Stand-in for the 3R tablet's cradle as the tablet's vendor SDK reaches it (hardware, not
// available here): the ignition and IO lines, the accelerometer, the firmware and its flashing,
// and the CAN controller, which hands over each frame off the vehicle's bus in the layout of
// Linux's struct can_frame (id with flags, little-endian; length; 3 pad bytes; 8 data bytes).
// Frames wait in the controller's receive buffer until read. The vehicle's side (ignition, bus
// frames) is set from outside, as a vehicle would.
package tablet;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.BitSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Cradle {

    private static final Cradle CRADLE = new Cradle();

    /** The vehicle's side and the tablet's state in the cradle. */
    public volatile boolean docked = true;
    public volatile boolean ignition;
    public final BitSet inputs = new BitSet();
    public final BitSet outputs = new BitSet();
    public final float[] acceleration = new float[3];
    /** The firmware's version: the first line of the image last flashed. */
    public volatile String firmware = "1.0";

    private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
    private volatile int bitrate; // 0 while the CAN controller is closed

    public static Cradle get() {
        return CRADLE;
    }

    /** A frame on the vehicle's bus: the CAN controller receives it. */
    public void send(int canId, byte[] data) {
        ByteBuffer frame = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(canId > 0x7FF ? canId | 0x80000000 : canId).put((byte) data.length).position(8);
        frame.put(data);
        received.add(frame.array());
    }

    public boolean isDocked() {
        return docked;
    }

    public boolean ignition() throws IOException {
        return connected().ignition;
    }

    public boolean input(int line) throws IOException {
        return connected().inputs.get(line);
    }

    public void setOutput(int line, boolean on) throws IOException {
        connected().outputs.set(line, on);
    }

    public String firmwareVersion() throws IOException {
        return connected().firmware;
    }

    /** Flashes the image; 0 when done, 1 when it cannot be read. */
    public int flash(String image) {
        try {
            List<String> lines = Files.readAllLines(new File(image).toPath());
            if (!docked || lines.isEmpty()) return 1;
            firmware = lines.get(0).trim();
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    /** Resets the cradle: the CAN controller closes and its buffer is emptied. */
    public boolean reset() {
        closeCan();
        received.clear();
        return docked;
    }

    /** Opens the CAN controller at the bit rate; 0 when open, 1 when the tablet is out of its cradle. */
    public int openCan(int bitrate) {
        if (!docked) return 1;
        this.bitrate = bitrate;
        return 0;
    }

    public void closeCan() {
        bitrate = 0;
    }

    /** The next frame, waiting up to timeoutMillis; null when none came. */
    public byte[] readCan(long timeoutMillis) throws IOException {
        if (bitrate == 0) throw new IOException("CAN controller closed");
        try {
            return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private Cradle connected() throws IOException {
        if (!docked) throw new IOException("not in the cradle");
        return this;
    }
}
