/*
 * Picks a messenger implementation from the server string's prefix.
 */
package com.zenvolio.service.camera.webrtc.janus;

public class JanusMessengerFactory {

    public static JanusMessenger createMessager(final String server, final JanusMessageObserver observer){
        // The "ws" prefix also matches "wss"; anything else, even an empty string, gets the REST
        // messenger.
        if(server.indexOf("ws") ==0){
            return new JanusWebsocketMessenger(server,observer);
        }
        return new JanusRestMessenger(server, observer );
    }
}
