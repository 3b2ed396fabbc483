package com.zenvolio.service.drivingstyle2;

import static org.junit.Assert.assertEquals;

import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.fms.FmsTest;
import fleet.server.FleetServer;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Driving style 2 uploads the driver's login and the detected events to drivingstyle2.paramServerURL. */
@RunWith(RobolectricTestRunner.class)
public class DrivingStyle2Test {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void loginAndHarshBrakeAreUploaded() throws Exception {
        Driver.set("drivingstyle2", "paramEnabled", "true");
        FmsTest.loginWithSquarellBox(1200);
        Driver.await(() -> uploads().toString().contains("HARSH_BRAKE"), 15000, "harsh brake uploaded");
        JSONObject login = uploads().get(0);
        assertEquals("LOGIN", login.getString("transferReason")); // held back until the box's first record
        assertEquals("D1001", login.getString("userCode"));
    }

    public static List<JSONObject> uploads() throws Exception {
        List<JSONObject> uploads = new ArrayList<>();
        for (FleetServer.Request r : AppStart.server.requests()) {
            if (r.path.startsWith("/drivingstyle2/data?device=")) uploads.add(new JSONObject(new String(r.body)));
        }
        return uploads;
    }
}
