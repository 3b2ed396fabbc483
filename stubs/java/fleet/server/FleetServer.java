// Stand-in for the fleet server (which is not to be had here): see the class comment below.
package fleet.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the fleet server (not to be had here), on this machine. HTTP: GET /time answers
 * the server time as an 8-byte big-endian epoch in ms; any other path answers what was put under
 * it (404 otherwise), and every request is kept. TCP: the device's binary frames (header 0xA0|type,
 * identity block on a connection's first frame, encoding, sequence, length, payload, CRC-16) are
 * decoded, kept and ACKed; send() writes server frames to the connected devices.
 */
public class FleetServer {

    /** A frame that the device sent: its message type, encoding and payload (gzip undone). */
    public static class Message {
        public final int type;
        public final int encoding;
        public final int sequence;
        public final byte[] payload;
        /** The identity block (id kind, device id, vendor, model) of a connection's first frame; else null. */
        public final String[] identity;

        Message(int type, int encoding, int sequence, byte[] payload, String[] identity) {
            this.type = type;
            this.encoding = encoding;
            this.sequence = sequence;
            this.payload = payload;
            this.identity = identity;
        }

        public String text() {
            return new String(payload, StandardCharsets.UTF_8);
        }
    }

    /** An HTTP request that the device made. */
    public static class Request {
        public final String method;
        public final String path;
        public final byte[] body;
        /** The request's headers (the device's upload parameters travel as headers). */
        public final com.sun.net.httpserver.Headers headers;

        Request(String method, String path, byte[] body, com.sun.net.httpserver.Headers headers) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.headers = headers;
        }
    }

    private final Map<String, byte[]> content = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private final List<Integer> acks = new CopyOnWriteArrayList<>();
    private final List<Integer> nacks = new CopyOnWriteArrayList<>();
    private volatile boolean acking = true;
    private final List<OutputStream> devices = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private ServerSocket tcp;
    private int sequence;

    public FleetServer start(int httpPort, int tcpPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress("127.0.0.1", tcpPort));
        Thread accept = new Thread(this::accept, "FleetServer-accept");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public void stop() throws IOException {
        if (http != null) http.stop(0);
        if (tcp != null) tcp.close();
    }

    /** What GET path answers from now on. */
    public void put(String path, String body) {
        content.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** What GET path answers from now on, as bytes. */
    public void put(String path, byte[] body) {
        content.put(path, body);
    }

    public List<Request> requests() {
        return requests;
    }

    public List<Message> messages() {
        return messages;
    }

    /** The sequences of the server frames that the device ACKed. */
    public List<Integer> acks() {
        return acks;
    }

    /** The sequences of the server frames that the device refused (receipt without the ACK flag). */
    public List<Integer> nacks() {
        return nacks;
    }

    /** With false, the device's frames are still kept but no longer ACKed (a server that lost them). */
    public void setAcking(boolean acking) {
        this.acking = acking;
    }

    /** Waits up to timeoutMillis for a frame of the given type from the device; null if none came. */
    public Message awaitMessage(int type, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        do {
            for (Message m : messages) if (m.type == type) return m;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        return null;
    }

    /** Sends a text frame of the given type to every connected device; returns its sequence. */
    public synchronized int send(int type, String text) throws IOException {
        return send(type, text, 0);
    }

    /** As send(), but the frame's CRC is wrong (a frame damaged on the way). */
    public synchronized int sendCorrupted(int type, String text) throws IOException {
        return send(type, text, 1);
    }

    private int send(int type, String text, int crcError) throws IOException {
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        int seq = ++sequence & 0xFFFF;
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(frame);
        out.writeByte(0xA0 | type);
        out.writeByte(0);
        out.writeShort(seq);
        out.writeShort(payload.length);
        out.write(payload);
        out.writeShort(crc(frame.toByteArray(), frame.size()) ^ crcError);
        for (OutputStream device : devices) {
            device.write(frame.toByteArray());
            device.flush();
        }
        return seq;
    }

    public boolean isDeviceConnected() {
        return !devices.isEmpty();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        if (path.equals("/time")) {
            ByteArrayOutputStream time = new ByteArrayOutputStream();
            new DataOutputStream(time).writeLong(System.currentTimeMillis());
            answer = time.toByteArray();
        } else {
            answer = content.get(path);
        }
        if (answer == null && !"GET".equals(exchange.getRequestMethod())) answer = new byte[0];
        // kept once its answer is read, so a test that put() the next answer on seeing it changes nothing
        requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(), body, exchange.getRequestHeaders()));
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        if (answer != null) {
            exchange.getResponseBody().write(answer);
        }
        exchange.close();
    }

    private void accept() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                Thread reader = new Thread(() -> serve(socket), "FleetServer-device");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        OutputStream out = null;
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            out = s.getOutputStream();
            devices.add(out);
            FrameReader reader = new FrameReader(in);
            while (true) {
                int header = reader.header();
                int type = header & 0x0F;
                if (type == 0x0F) {
                    int flags = reader.next();
                    int seq = reader.u16();
                    if (reader.crcMatches()) ((flags & 1) != 0 ? acks : nacks).add(seq);
                    continue;
                }
                String[] identity = null;
                if ((header & 0x10) == 0) {
                    identity = new String[4]; // id kind, device id, vendor, model
                    for (int i = 0; i < 4; i++) identity[i] = reader.string();
                }
                int encoding = reader.next();
                int seq = reader.u16();
                byte[] payload = reader.bytes(reader.u16());
                boolean valid = reader.crcMatches();
                if (encoding == 2) payload = new GZIPInputStream(new ByteArrayInputStream(payload)).readAllBytes();
                if (valid) messages.add(new Message(type, encoding, seq, payload, identity));
                if (valid && !acking) continue;
                synchronized (this) {
                    byte[] ack = {(byte) 0xBF, (byte) (valid ? 1 : 2), (byte) (seq >> 8), (byte) seq, 0, 0};
                    int c = crc(ack, 4);
                    ack[4] = (byte) (c >> 8);
                    ack[5] = (byte) c;
                    out.write(ack);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the device went away
        } finally {
            if (out != null) devices.remove(out);
        }
    }

    /** CRC-16 of the protocol: bitwise, polynomial 0x1021, starting at 0, data bits shifted in. */
    static int crc(byte[] data, int length) {
        int crc = 0;
        for (int n = 0; n < length; n++) {
            int value = data[n] & 0xFF;
            for (int i = 7; i >= 0; i--) {
                value <<= 1;
                int bit = (value >>> 8) & 1;
                crc = (crc & 0x8000) != 0 ? ((crc << 1) + bit) ^ 0x1021 : (crc << 1) + bit;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }

    /** Reads a frame byte by byte, keeping the bytes of the current frame for its CRC. */
    private static class FrameReader {
        private final InputStream in;
        private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

        FrameReader(InputStream in) {
            this.in = in;
        }

        int header() throws IOException {
            frame.reset();
            return next();
        }

        int next() throws IOException {
            int b = in.read();
            if (b < 0) throw new EOFException();
            frame.write(b);
            return b;
        }

        int u16() throws IOException {
            return (next() << 8) | next();
        }

        byte[] bytes(int n) throws IOException {
            byte[] b = new byte[n];
            for (int i = 0; i < n; i++) b[i] = (byte) next();
            return b;
        }

        /** Reads the frame's CRC and compares it with the one of the bytes read so far. */
        boolean crcMatches() throws IOException {
            int expected = crc(frame.toByteArray(), frame.size());
            int high = in.read(), low = in.read();
            if (low < 0) throw new EOFException();
            return ((high << 8) | low) == expected;
        }

        String string() throws IOException {
            int tag = next();
            int length;
            if ((tag & 0xF0) == 0xA0) length = (tag & 0x0F) == 0 ? 16 : tag & 0x0F;
            else if (tag == 0xB0 || tag == 0xB8) length = next();
            else length = u16();
            return new String(bytes(length), StandardCharsets.UTF_8);
        }
    }
}
