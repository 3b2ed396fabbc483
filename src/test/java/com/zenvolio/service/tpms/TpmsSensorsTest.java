package com.zenvolio.service.tpms;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.R;
import com.zenvolio.service.event.types.RemoteEvent;
import com.zenvolio.service.event.types.SensorUpdateEvent;
import com.zenvolio.service.model.tpms.TpmsData;
import com.zenvolio.service.remote.UnitClientTablet;
import com.zenvolio.service.util.time.Clock;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tyre sensors of the vehicle unit (event 44, source TPMS) on the tyre pressure screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UnitClientTablet.class)
public class TpmsSensorsTest {

    @After
    public void stop() throws Exception {
        AppStart.server.stop();
        UnitClientTablet.unit.stop();
    }

    @Test
    public void pressuresOfTheUnitAreShown() throws Exception {
        Driver.set("application", "paramDisplayableService6", "tpms");
        Activity screen = Driver.openService(UnitClientTablet.pairAndLogin(), "tpms");
        long now = Clock.now();
        UnitClientTablet.unit.send(new RemoteEvent(44, new SensorUpdateEvent("TPMS", new TpmsData[] {
                new TpmsData(1, 1, 8.5f, 31f, now, 0), new TpmsData(1, 2, 8.7f, 32f, now, 0)}, now)));
        View axle = screen.findViewById(R.id.axle1);
        Driver.await(() -> axle.findViewWithTag("tire2").getVisibility() == View.VISIBLE, 15000, "pressures shown");
        assertEquals("8.5", ((TextView) axle.findViewWithTag("tire1")).getText().toString());
        assertEquals("8.7", ((TextView) axle.findViewWithTag("tire2")).getText().toString());
    }
}
