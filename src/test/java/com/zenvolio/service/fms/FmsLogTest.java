package com.zenvolio.service.fms;

import static org.junit.Assert.assertEquals;

import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import fleet.server.FleetServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FMS records with the driving-style summary go to the fleet server (fms.paramServerURL). */
@RunWith(RobolectricTestRunner.class)
public class FmsLogTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    /** The login's summary waits for the box's data, then goes out as a trip start. */
    @Test
    public void loginSummaryIsPostedWithTheRecord() throws Exception {
        FmsTest.loginWithSquarellBox(1200);
        Driver.await(() -> post() != null, 15000, "FMS record posted");
        JSONObject record = new JSONObject(new String(post().body));
        assertEquals("D1001", record.getString("DriverNumber"));
        assertEquals("FMS", record.getString("ds_source"));
        assertEquals(true, record.getBoolean("ds_tripStart"));
        assertEquals(1.0, record.getDouble("sqc_brake"), 0); // the brake threshold in use
        assertEquals(43755, record.getInt("odo"));
    }

    static FleetServer.Request post() {
        for (FleetServer.Request r : AppStart.server.requests()) {
            if (r.method.equals("POST") && r.path.equals("/fms")) return r;
        }
        return null;
    }
}
