// Stand-in for the vehicle unit on the terminal's remote link (another device, not to be had here):
// see the class comment below.
package vehicle.unit;

import com.zenvolio.service.event.types.RemoteEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vehicle unit, the other end of the remote link of a terminal that is its remote
 * client (remote.paramRemoteInterface=socket): the terminal listens, the unit connects to it at the
 * given address (the terminal's remote.paramLocalDeviceAddress). Port 2222: the terminal sends its
 * device name, the unit answers its own, then answers each ping (an int) with an int. Port 4444: the
 * unit sends the RemoteEvents it is given, each as writeInt(1) and the serialised event, and pings
 * with writeInt(0) when it has none; the terminal answers each with "ACK". Port 3333: the unit reads
 * what the terminal sends (writeInt(1) and a RemoteEvent, or writeInt(0)) and answers "ACK".
 */
public class VehicleUnit {

    private final String host;
    private final String name;
    private final ConcurrentLinkedQueue<RemoteEvent> outbox = new ConcurrentLinkedQueue<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;

    public VehicleUnit(String host, String name) {
        this.host = host;
        this.name = name;
    }

    /** Starts connecting to the terminal on its three ports; each link reconnects when dropped. */
    public VehicleUnit start() {
        link(2222, this::deviceInfo);
        link(4444, this::sendEvents);
        link(3333, this::receiveEvents);
        return this;
    }

    /** Queues an event to send to the terminal (it is removed once the terminal ACKs it). */
    public void send(RemoteEvent event) {
        outbox.add(event);
    }

    public void stop() {
        running = false;
        for (Socket socket : sockets) {
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    private interface Session {
        void run(Socket socket) throws Exception;
    }

    private void link(int port, Session session) {
        Thread thread = new Thread(() -> {
            while (running) {
                Socket socket = new Socket();
                sockets.add(socket);
                try {
                    socket.connect(new InetSocketAddress(host, port), 5000);
                    socket.setTcpNoDelay(true);
                    session.run(socket);
                } catch (Exception e) {
                    // not listening yet, or the link dropped: try again
                } finally {
                    sockets.remove(socket);
                    try {
                        socket.close();
                    } catch (IOException e) {
                        // closed anyway
                    }
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "VehicleUnit-" + port);
        thread.setDaemon(true);
        thread.start();
    }

    private void deviceInfo(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        in.readUTF(); // the terminal's device name
        out.writeUTF(name);
        out.flush();
        while (running) {
            out.writeInt(in.readInt());
            out.flush();
        }
    }

    private void sendEvents(Socket socket) throws Exception {
        ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
        out.flush();
        ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
        while (running) {
            RemoteEvent event = outbox.peek();
            if (event != null) {
                out.writeInt(1);
                out.writeObject(event);
            } else {
                out.writeInt(0);
            }
            out.flush();
            if (!"ACK".equals(in.readUTF())) throw new IOException("not ACKed");
            if (event != null) {
                outbox.remove();
            } else {
                Thread.sleep(100);
            }
        }
    }

    private void receiveEvents(Socket socket) throws Exception {
        ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
        out.flush();
        ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
        while (running) {
            if (in.readInt() == 1) in.readObject(); // what a unit forwards to the server; nothing here needs it
            out.writeUTF("ACK");
            out.flush();
        }
    }
}
