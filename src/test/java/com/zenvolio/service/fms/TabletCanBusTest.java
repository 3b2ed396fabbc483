package com.zenvolio.service.fms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.R;
import com.zenvolio.service.canbus.CanBusDataDefinition;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import tablet.Cradle;

/**
 * The FMS source "canbus" on a 3R tablet: the cradle's CAN controller (the stand-in {@link Cradle})
 * receives the vehicle's FMS frames, decoded with the CAN bus definition from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TabletCanBusTest {

    /** FMS PGNs: distance (5 m), wheel speed (1/256 km/h), engine speed (0.125 rpm), fuel used (0.5 l), engine hours (0.05 h). */
    static final String DEFINITION = "{\"protocol\":1,\"version\":1,\"name\":\"fms\",\"fms\":true,\"ids\":["
            + "{\"id\":\"FEC1\",\"data\":[{\"key\":2,\"startByte\":1,\"startBit\":1,\"bitLength\":32,\"unit\":5}]},"
            + "{\"id\":\"FEF1\",\"data\":[{\"key\":4,\"startByte\":2,\"startBit\":1,\"bitLength\":16,\"unit\":0.10850694}]},"
            + "{\"id\":\"F004\",\"data\":[{\"key\":512,\"startByte\":4,\"startBit\":1,\"bitLength\":16,\"unit\":0.125}]},"
            + "{\"id\":\"FEE9\",\"data\":[{\"key\":32,\"startByte\":5,\"startBit\":1,\"bitLength\":32,\"unit\":500}]},"
            + "{\"id\":\"FEE5\",\"data\":[{\"key\":256,\"startByte\":1,\"startBit\":1,\"bitLength\":32,\"unit\":0.05}]}]}";

    @After
    public void stopServer() throws Exception {
        AppStart.prepare = null;
        AppStart.server.stop();
    }

    @Test
    public void canFramesOfTheCradleReachFmsDataCanbusScreenAndServer() throws Exception {
        ShadowBuild.setDevice("rietveld_VT7Pro"); // the 3R tablet whose cradle wires the ignition
        ShadowBuild.setManufacturer("3Rtablet");
        assertEquals(186.0, field(5, 8).getValue(new int[] {0xA0, 0x0B}), 0); // bits 5-12: the 2nd byte's low nibble counts
        assertEquals(127.0, field(3, 14).getValue(new int[] {0xFC, 0x01}), 0); // the 2nd byte follows the 6 bits of the 1st
        Driver.set("application", "paramDisplayableService8", "diagnostics");
        Driver.set("canbus", "paramEnabled", "true");
        Driver.set("canbus", "paramCanBusFile", "fms");
        Driver.set("fms", "paramFmsType", "canbus");
        Driver.set("fms", "paramUseTacho", "false");
        Driver.set("fms", "paramLogInterval", "1000");
        AppStart.prepare = s -> s.put("/canbus/fms.json", DEFINITION);
        Activity switcher = Driver.login(AppStart.launch(30000));
        FmsService fms = FmsService.getInstance();
        Cradle.get().ignition = true;
        Driver.await(fms::isIgnitionOn, 10000, "ignition of the cradle");

        // The first distance frame sets the start; the 4th counted after it makes the first record.
        drive(0, 80, 1200);
        Driver.await(() -> FmsLogTest.post() != null, 30000, "first set posted");
        JSONObject record = new JSONObject(new String(FmsLogTest.post().body));
        assertEquals(43750.08, record.getDouble("odo"), 0);
        assertEquals(4.0, record.getDouble("totalFuelUsed"), 0);
        assertEquals(80.0, fms.getFmsDataOrEmpty().get("speed"));

        Activity diagnostics = Driver.openService(switcher, "diagnostics");
        diagnostics.findViewById(R.id.switchCanbus).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the Canbus tab shows and waits for data
        drive(5, 50, 900);
        List<String> shown = List.of("Odometer", "43750.18", "Speed", "50", "Engine speed (rpm)", "900");
        Driver.await(() -> Collections.indexOfSubList(AppStart.rows(diagnostics.findViewById(R.id.diagnosticsList)), shown) >= 0, 15000, "second set on the Canbus screen");
    }

    /** Five cycles of the frames at the speed and engine speed, 20 m and 1 l on per cycle. */
    private static void drive(int from, int kmh, int rpm) {
        for (int i = from; i < from + 5; i++) {
            Cradle.get().send(0x18FEF100, frame(1, kmh * 256, 2));
            Cradle.get().send(0x0CF00400, frame(3, rpm * 8, 2));
            Cradle.get().send(0x18FEE900, frame(4, (1000 + i) * 2, 4));
            Cradle.get().send(0x18FEE500, frame(0, 4000 * 20, 4));
            Cradle.get().send(0x18FEC100, frame(0, (43750000 + 20 * i) / 5, 4));
        }
    }

    private static CanBusDataDefinition field(int startBit, int bitLength) {
        CanBusDataDefinition def = new CanBusDataDefinition();
        def.startByte = 1;
        def.startBit = startBit;
        def.bitLength = bitLength;
        def.unit = 1;
        return def;
    }

    private static byte[] frame(int at, int value, int bytes) {
        byte[] data = new byte[8];
        for (int i = 0; i < bytes; i++) data[at + i] = (byte) (value >> 8 * i);
        return data;
    }
}
