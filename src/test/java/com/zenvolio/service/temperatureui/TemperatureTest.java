package com.zenvolio.service.temperatureui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.event.types.RemoteEvent;
import com.zenvolio.service.event.types.SensorUpdateEvent;
import com.zenvolio.service.model.temperature.TemperatureData;
import com.zenvolio.service.remote.UnitClientTablet;
import com.zenvolio.service.util.time.Clock;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The vehicle unit's temperature sensors (event 44, source TEMP) on the temperature screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UnitClientTablet.class)
public class TemperatureTest {

    @After
    public void stop() throws Exception {
        AppStart.server.stop();
        UnitClientTablet.unit.stop();
    }

    @Test
    public void readingsOfTheUnitAreShown() throws Exception {
        Driver.set("application", "paramDisplayableService6", "temperature");
        Activity screen = Driver.openService(UnitClientTablet.pairAndLogin(), "temperature");
        long now = Clock.now();
        UnitClientTablet.unit.send(new RemoteEvent(44, new SensorUpdateEvent("TEMP", new Object[] {
                new TemperatureData(1, -18.5f, now, true), new TemperatureData(2, 3.5f, now, true)}, now)));
        Driver.await(() -> AppStart.texts(screen.getWindow().getDecorView()).contains("3.5 \u00baC"), 15000, "readings shown");
        List<String> texts = AppStart.texts(screen.getWindow().getDecorView());
        assertTrue(texts.containsAll(List.of("Temperature sensor 1", "-18.5 \u00baC", "Temperature sensor 2")));
    }
}
