package com.zenvolio.service.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.model.messaging.IncomingMessage;
import fleet.server.FleetServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The binary link to the fleet server (communication.paramCommunicationMethod "async"): frames
 * both ways with their receipts; a damaged server frame is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerLinkTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    static String textMessage(String id, String content) {
        return "{\"text-message\":{\"messageId\":\"" + id + "\",\"content\":\"" + content
                + "\",\"sent\":\"2026-01-01 08:00:00\",\"sender\":{\"id\":\"OPS\"}}}";
    }

    /** The device's frames of the given type that contain text, in the order they came. */
    static List<FleetServer.Message> framesWith(int type, String text) {
        List<FleetServer.Message> found = new ArrayList<>();
        for (FleetServer.Message m : AppStart.server.messages()) {
            if (m.type == type && m.text().contains(text)) found.add(m);
        }
        return found;
    }

    static IncomingMessage inbox(String id) {
        return FWController.getInstance().getMessagingService().findIncomingMessage(id);
    }

    @Test
    public void framesTravelBothWaysWithReceipts() throws Exception {
        AppStart.launch(30000);
        FleetServer server = AppStart.server;

        // The device opens the link with its identity and reports its first trace.
        FleetServer.Message trace = server.awaitMessage(0, 15000);
        assertNotNull("no trace frame", trace);
        String deviceId = FWController.getInstance().getDeviceAdapter().getDeviceInfo().getDeviceId();
        assertEquals(deviceId, server.messages().get(0).identity[1]);
        Driver.await(server::isDeviceConnected, 5000, "connected");

        // A server frame is ACKed by its sequence, acted on (a text message in the inbox), and the
        // device's answer (the DELIVERED status) reaches the server.
        int seq = server.send(2, textMessage("M-1", "Load at gate 4"));
        Driver.await(() -> server.acks().contains(seq), 10000, "ACK of frame " + seq);
        Driver.await(() -> !framesWith(2, "\"M-1\"").isEmpty(), 10000, "delivery status of M-1");
        assertTrue(framesWith(2, "\"M-1\"").get(0).text().contains("DELIVERED"));
        assertEquals("Load at gate 4", inbox("M-1").getMessage());

        // A frame damaged on the way is refused (NACK) and not acted on; sent again whole, it is taken.
        int bad = server.sendCorrupted(2, textMessage("M-2", "Damaged"));
        Driver.await(() -> server.nacks().contains(bad), 10000, "NACK of frame " + bad);
        assertFalse(server.acks().contains(bad));
        assertNull(inbox("M-2"));
        int good = server.send(2, textMessage("M-2", "Damaged"));
        Driver.await(() -> server.acks().contains(good), 10000, "ACK of frame " + good);
        Driver.await(() -> inbox("M-2") != null, 10000, "M-2 in the inbox");
    }
}
