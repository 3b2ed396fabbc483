package com.zenvolio.service.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import fleet.server.FleetServer;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A frame of the device that the server never ACKed is sent again, and after the retries on a new
 * connection, where it comes first (with the device's identity).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerLinkResendTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void unacknowledgedFrameIsSentAgainOnANewConnection() throws Exception {
        // A terminal whose reconnect delay is short (the default waits up to 5 minutes at random).
        ApplicationProvider.getApplicationContext().getSharedPreferences("communication", Context.MODE_PRIVATE)
                .edit().putString("paramMaxDelayBetweenConnections", "1").commit();
        AppStart.launch(30000);
        FleetServer server = AppStart.server;
        Driver.await(server::isDeviceConnected, 15000, "connected");
        Driver.await(() -> server.awaitMessage(0, 0) != null, 15000, "first trace");

        // The server stops answering: the device's DELIVERED status stays unacknowledged.
        server.setAcking(false);
        server.send(2, ServerLinkTest.textMessage("M-3", "Lost receipt"));
        Driver.await(() -> ServerLinkTest.framesWith(2, "\"M-3\"").size() == 1, 10000, "status of M-3");
        byte[] payload = ServerLinkTest.framesWith(2, "\"M-3\"").get(0).payload;

        // After the retry interval (30 s) it is sent again on the same connection, after the second
        // the device gives up on the connection, opens a new one and sends it there first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Driver.await(() -> ServerLinkTest.framesWith(2, "\"M-3\"").size() == 2, 10000, "resend of M-3");
        assertNull(ServerLinkTest.framesWith(2, "\"M-3\"").get(1).identity);
        server.setAcking(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Driver.await(() -> ServerLinkTest.framesWith(2, "\"M-3\"").size() == 3, 15000, "M-3 on a new connection");
        FleetServer.Message again = ServerLinkTest.framesWith(2, "\"M-3\"").get(2);
        assertNotNull("not the first frame of a connection", again.identity);
        assertArrayEquals(payload, again.payload);

        // ACKed now: the frame leaves the outbox and is not sent any more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Thread.sleep(3000);
        assertEquals(3, ServerLinkTest.framesWith(2, "\"M-3\"").size());
    }
}
