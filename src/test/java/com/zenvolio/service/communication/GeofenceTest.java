package com.zenvolio.service.communication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Fences from the server (geofence.paramUpdateURL): entering and leaving one is reported to the
 * server as a message (state.paramGeofenceMessage), as its alerts (1 enter, 2 leave) ask.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }


    @Test
    public void enteringAndLeavingAFenceIsReported() throws Exception {
        Driver.set("state", "paramGeofenceMessage", "true");
        AppStart.launch(30000);
        AppStart.server.put("/geofences", "{\"geofences\":[{\"id\":1,\"name\":\"Depot\",\"lat\":50.96315,"
                + "\"lon\":5.50412,\"radius\":100},{\"id\":2,\"name\":\"Yard\",\"alerts\":2,\"lat\":50.96315,"
                + "\"lon\":5.50412,\"radius\":300}]}");
        Driver.set("geofence", "paramUpdateURL", "http://127.0.0.1:8080/geofences");
        Driver.await(() -> AppStart.server.requests().stream().anyMatch(r -> r.path.equals("/geofences")
                && r.method.equals("GET")), 15000, "fences fetched");

        // the GPS gives a fix at the depot each second, each newer than the last (the app takes
        // no fix that isn't); one after the fences are loaded enters it
        Driver.await(() -> {
            Gps.fix(50.96315, 5.50412, 0);
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !ServerLinkTest.framesWith(2, "entered Depot").isEmpty();
        }, 15000, "enter of Depot");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Gps.fix(50.97, 5.52, 15); // driving away, 10 s later
        Driver.await(() -> !ServerLinkTest.framesWith(2, "left Depot").isEmpty(), 15000, "leave of Depot");
        Driver.await(() -> !ServerLinkTest.framesWith(2, "left Yard").isEmpty(), 15000, "leave of Yard");
        // Yard asks for leave alerts only.
        assertEquals(0, messages("entered Yard"));
        assertEquals(1, messages("entered Depot"));
    }

    /** Messages with the text that the server received; a frame the device sent again (its ACK late) counts once. */
    private static long messages(String text) {
        return ServerLinkTest.framesWith(2, text).stream().map(m -> m.text().replaceAll("(?s).*\"messageId\":\"([^\"]*)\".*", "$1")).distinct().count();
    }
}
