package com.zenvolio.service.camera.webrtc.janus;

import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the Janus server over its HTTP (REST) transport. Each message is POSTed, in order, to the
 * server URL, extended by "/session_id" and "/handle_id" when the message carries them; the reply
 * goes to the observer. Once a session is created, events are fetched by long polls (GET on the
 * session URL) until the session is destroyed or the messenger disconnects.
 */
public class JanusRestMessenger implements JanusMessenger {

    private static final Logger LOGGER = LogManager.createLogger("webrtc.JanusRestMessenger");

    private static final int CONNECT_TIMEOUT = 10000;
    /**
     * Janus answers a long poll after 30 s at most (with a keepalive).
     */
    private static final int READ_TIMEOUT = 60000;

    private final String server;
    private final JanusMessageObserver observer;
    private final ExecutorService sender = newSender();
    private volatile boolean connected;
    private volatile BigInteger sessionId;

    public JanusRestMessenger(final String server, final JanusMessageObserver observer) {
        // "http://host:8088/janus/" and "http://host:8088/janus" name the same root
        this.server = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        this.observer = observer;
    }

    /**
     * One worker, in order; the idle worker ends, so no thread outlives the messenger's use.
     */
    private static ExecutorService newSender() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    @Override
    public JanusMessengerType getMessengerType() {
        return JanusMessengerType.restful;
    }

    /**
     * HTTP needs no connection: the messenger is open at once.
     */
    @Override
    public void connect() {
        connected = true;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                observer.onOpen();
            }
        });
    }

    /**
     * Messages already handed over are still sent; the long poll ends.
     */
    @Override
    public void disconnect() {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    connected = false;
                    sessionId = null;
                    observer.onClose();
                }
            }
        });
    }

    @Override
    public void sendMessage(final String msg) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                post(msg);
            }
        });
    }

    @Override
    public void sendMessage(final String msg, final BigInteger handleId) {
        sendMessage(msg, handleId, null);
    }

    @Override
    public void sendMessage(final String msg, final BigInteger handleId, final BigInteger feedId) {
        try {
            JSONObject message = new JSONObject(msg);
            message.putOpt("handle_id", handleId);
            message.putOpt("feed_id", feedId);
            sendMessage(message.toString());
        } catch (JSONException e) {
            LOGGER.error("Not a JSON message : " + msg, e);
        }
    }

    @Override
    public void receivedMessage(final String msg) {
        try {
            observer.receivedNewMessage(new JSONObject(msg));
        } catch (JSONException e) {
            LOGGER.warn("Received a message which is not JSON : " + msg);
            observer.onError(e);
        }
    }

    private void post(String msg) {
        JSONObject message;
        try {
            message = new JSONObject(msg);
        } catch (JSONException e) {
            LOGGER.error("Not a JSON message : " + msg, e);
            return;
        }
        String url = server;
        if (message.has("session_id")) {
            url += "/" + message.opt("session_id");
            if (message.has("handle_id")) {
                url += "/" + message.opt("handle_id");
            }
        }
        String reply;
        try {
            LOGGER.debug("POST " + url + " : " + msg);
            reply = request(url, msg, CONNECT_TIMEOUT);
        } catch (IOException e) {
            observer.onError(e);
            return;
        }
        String janus = message.optString("janus");
        if ("create".equals(janus)) {
            startPolling(reply);
        } else if ("destroy".equals(janus)) {
            sessionId = null;
        }
        receivedMessage(reply);
    }

    /**
     * A successful "create" reply carries the session id in data.id.
     */
    private void startPolling(String reply) {
        try {
            JSONObject created = new JSONObject(reply);
            JSONObject data = created.optJSONObject("data");
            if (!"success".equals(created.optString("janus")) || data == null) {
                return;
            }
            final BigInteger id = new BigInteger(data.optString("id"));
            sessionId = id;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    poll(id);
                }
            }, "JANUS_LONG_POLL").start();
        } catch (JSONException | NumberFormatException e) {
            LOGGER.warn("No session id in the reply : " + reply);
        }
    }

    private void poll(BigInteger id) {
        while (connected && id.equals(sessionId)) {
            try {
                String event = request(server + "/" + id + "?maxev=1", null, READ_TIMEOUT);
                if (!connected || !id.equals(sessionId)) {
                    return;
                }
                if (!"keepalive".equals(new JSONObject(event).optString("janus"))) {
                    receivedMessage(event);
                }
            } catch (IOException e) {
                if (connected && id.equals(sessionId)) {
                    observer.onError(e);
                }
                return;
            } catch (JSONException e) {
                LOGGER.warn("Long poll answer is not JSON");
            }
        }
    }

    /**
     * POSTs body (GET when null) and returns the answer.
     */
    private String request(String url, String body, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(readTimeout);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                answer.write(buffer, 0, read);
            }
            in.close();
            return new String(answer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
