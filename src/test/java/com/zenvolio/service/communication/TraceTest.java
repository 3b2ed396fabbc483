package com.zenvolio.service.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.protocol.trace.BinaryTraceEncoder;
import com.zenvolio.service.util.protocol.TypedBinaryUtil;
import com.zenvolio.service.util.time.Clock;
import fleet.server.FleetServer;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Positions from the GPS reach the server as trace frames (type 0, the text encoding
 * "1;type;longitude;latitude;..."), at the interval that tracing sets.
 */
@RunWith(RobolectricTestRunner.class)
public class TraceTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void gpsPositionsReachTheServerAsTraces() throws Exception {
        // A terminal that traces every 1.5 s while parked (standby).
        ApplicationProvider.getApplicationContext().getSharedPreferences("tracing", Context.MODE_PRIVATE)
                .edit().putString("paramSendFreqStandby", "1500").commit();
        AppStart.launch(30000);

        Gps.fix(50.96315, 5.50412, 0);
        // The first fix is reported at once (trace type 18, GPS active) with its position ...
        Driver.await(() -> !ServerLinkTest.framesWith(0, "1;18;550412;5096315;").isEmpty(), 10000, "GPS active trace");
        // ... and the periodic traces (type 0) carry it from then on.
        int before = ServerLinkTest.framesWith(0, "1;0;550412;5096315;").size();
        Driver.await(() -> ServerLinkTest.framesWith(0, "1;0;550412;5096315;").size() >= before + 2, 6000,
                "two periodic traces with the position");
        assertTrue(ServerLinkTest.framesWith(0, "1;18;").get(0).text().contains("GAT="));
    }

    @Test
    public void binaryTraceFlagsItsGpsMap() throws Exception {
        AppStart.server = new FleetServer(); // not started: nothing for stopServer to stop
        // The compressed encoding of a trace that carries only the GPS state map (S, which the
        // protocol service always adds): the flag byte announces the map (bits 0 and 4).
        byte[] record = new BinaryTraceEncoder().encode((short) 1, (short) 0, null, -1, 0, 0f, 2, 0, -1, 60000,
                Clock.now(), null, null, Map.of("S", "0"), null);
        assertEquals(0x11, record[2]);
        // Numeric text with more digits than a float holds, such as a coordinate, goes as a double.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TypedBinaryUtil.writeValue("52.3702157", out);
        assertEquals(0x38, out.toByteArray()[0]);
        assertEquals(52.3702157, ByteBuffer.wrap(out.toByteArray(), 1, 8).getDouble(), 0);
    }
}
