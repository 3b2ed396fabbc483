package com.zenvolio.service.camera.webrtc.janus;

import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

import java.math.BigInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the Janus server over its WebSocket transport (sub-protocol "janus-protocol"): every
 * message goes out as one text frame, and every frame received (replies and events alike) goes to
 * the observer as JSON.
 */
public class JanusWebsocketMessenger implements JanusMessenger {

    private static final Logger LOGGER = LogManager.createLogger("webrtc.JanusWebsocketMessenger");

    private final String server;
    private final JanusMessageObserver observer;
    private final OkHttpClient client = new OkHttpClient();
    private volatile WebSocket webSocket;

    public JanusWebsocketMessenger(final String server, final JanusMessageObserver observer) {
        this.server = server;
        this.observer = observer;
    }

    @Override
    public JanusMessengerType getMessengerType() {
        return JanusMessengerType.websocket;
    }

    /**
     * Opens the socket; the observer's onOpen follows once it is open.
     */
    @Override
    public void connect() {
        Request request = new Request.Builder().url(server).header("Sec-WebSocket-Protocol", "janus-protocol").build();
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                LOGGER.debug("Connected to " + server);
                observer.onOpen();
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                receivedMessage(text);
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                LOGGER.debug("Disconnected from " + server + " : " + code + " " + reason);
                observer.onClose();
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                observer.onError(t instanceof Exception ? (Exception) t : new Exception(t));
                observer.onClose();
            }
        });
    }

    @Override
    public void disconnect() {
        WebSocket socket = webSocket;
        webSocket = null;
        if (socket != null) {
            socket.close(1000, "disconnect");
        }
    }

    @Override
    public void sendMessage(final String msg) {
        WebSocket socket = webSocket;
        if (socket == null) {
            LOGGER.warn("Not connected, message not sent : " + msg);
            return;
        }
        LOGGER.debug("Sending : " + msg);
        socket.send(msg);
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
}
