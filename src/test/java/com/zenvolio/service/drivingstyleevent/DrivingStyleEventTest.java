package com.zenvolio.service.drivingstyleevent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.drivingstyle2.DrivingStyle2Test;
import com.zenvolio.service.event.types.CanFmsEvent;
import com.zenvolio.service.event.types.DrivingBehaviorEvent;
import com.zenvolio.service.event.types.RemoteEvent;
import com.zenvolio.service.remote.UnitClientTablet;
import com.zenvolio.service.util.time.Clock;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A harsh brake of the vehicle unit's accelerometer (event 43) on the driving-style event screen,
 * and driving style 2's upload of it as EMERGENCY_BRAKE, with the unit's CAN FMS data (event 34).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UnitClientTablet.class)
public class DrivingStyleEventTest {

    @After
    public void stop() throws Exception {
        AppStart.server.stop();
        UnitClientTablet.unit.stop();
    }

    @Test
    public void harshBrakeIsShownAndUploaded() throws Exception {
        Driver.set("drivingstyle2", "paramEnabled", "true");
        Driver.set("application", "paramDisplayableService6", "drivingstyleevent");
        Activity screen = Driver.openService(UnitClientTablet.pairAndLogin(), "drivingstyleevent");
        Map<String, Object> fms = new HashMap<>();
        fms.put("odo", 125420.5);
        UnitClientTablet.unit.send(new RemoteEvent(34, new CanFmsEvent(fms)));
        Object[] acc = new Object[21];
        for (int i = 0; i < acc.length; i++) acc[i] = i < 11 ? 0 : -0.5;
        acc[20] = 850;
        UnitClientTablet.unit.send(new RemoteEvent(43, new DrivingBehaviorEvent(115, "ACC", acc, Clock.now())));
        Driver.await(() -> AppStart.texts(screen.getWindow().getDecorView()).toString()
                .contains("id=115 type=Harsh deceleration elapsed time=850"), 15000, "harsh brake shown");
        Driver.await(() -> DrivingStyle2Test.uploads().toString().contains("EMERGENCY_BRAKE"), 15000, "emergency brake uploaded");
        JSONObject upload = DrivingStyle2Test.uploads().stream().filter(u -> u.toString().contains("EMERGENCY_BRAKE")).findFirst().get();
        assertEquals("115", upload.getJSONArray("events").getJSONObject(0).getString("linkid"));
        assertEquals("VU-4711", upload.getString("screenIdentifier")); // the unit's name from the pairing
    }
}
