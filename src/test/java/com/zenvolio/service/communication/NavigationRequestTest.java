package com.zenvolio.service.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.messaging.MessagingService;
import com.zenvolio.service.model.messaging.IncomingMessage;
import fleet.server.FleetServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A navigation request from the server (type 5 frame) becomes a message with its destination. */
@RunWith(RobolectricTestRunner.class)
public class NavigationRequestTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    static String request(String id, double lat, double lon) {
        return "{\"navigation-request\":{\"messageId\":\"" + id + "\",\"latitude\":" + lat + ",\"longitude\":" + lon
                + ",\"sent\":\"2026-01-01 08:00:00\",\"description\":\"Depot Genk, gate 2\"}}";
    }

    @Test
    public void navigationRequestReachesTheMessages() throws Exception {
        AppStart.launch(30000);
        FleetServer server = AppStart.server;
        Driver.await(server::isDeviceConnected, 15000, "connected");
        MessagingService messaging = FWController.getInstance().getMessagingService();

        server.send(5, request("N-1", 50.96315, 5.50412));
        Driver.await(() -> messaging.findIncomingMessage("N-1") != null, 10000, "N-1 in the messages");
        IncomingMessage message = messaging.findIncomingMessage("N-1");
        assertEquals("Depot Genk, gate 2", message.getMessage());
        assertEquals(5096315, message.getDestination().getLatitude());
        assertEquals(550412, message.getDestination().getLongitude());
        Driver.await(() -> !ServerLinkTest.framesWith(2, "\"N-1\"").isEmpty(), 10000, "delivery status of N-1");
        assertTrue(ServerLinkTest.framesWith(2, "\"N-1\"").get(0).text().contains("DELIVERED"));

        // A request without a destination is received (ACKed) but makes no message.
        int seq = server.send(5, request("N-2", 0, 5.50412));
        Driver.await(() -> server.acks().contains(seq), 10000, "ACK of N-2");
        Thread.sleep(500);
        assertNull(messaging.findIncomingMessage("N-2"));
    }
}
