package com.zenvolio.service.fms;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * A Squarell FMS box on the terminal's serial port (its device file: a temp file that the
 * SerialPort stand-in opens; the app's commands land in it, the box's lines are appended).
 */
@RunWith(RobolectricTestRunner.class)
public class FmsTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }


    /**
     * Logs in the driver with a Squarell box on the serial port; the box sends 6 cycles of records
     * at the given engine speed (the 6th with a harsh brake); returns the screen shown after the login once FmsService holds
     * the last record.
     */
    public static Activity loginWithSquarellBox(int rpm) throws Exception {
        File port = squarellBox();
        Activity shown = Driver.login(AppStart.launch(30000));
        awaitCheck(port);

        // Records go out once the box's cycle of data types (FMS1, FMS4, FMSX) repeated 3 times.
        StringBuilder box = new StringBuilder(HELLO);
        for (int i = 1; i <= 6; i++) box.append(cycles(i, 1, rpm, i / 3));
        box(port, box.toString());
        FmsService fms = FmsService.getInstance();
        Driver.await(() -> Double.valueOf(43756).equals(fms.getFmsDataOrEmpty().get("odo")), 15000, "last FMS record");
        return shown;
    }

    /** The box's version and its driver record, which it sends first. */
    public static final String HELLO = "$Version,1,120\r\n$FMS3,1,0,0,0,1,0,0,0,0,0,0,0,0,D1001CARD,0\r\n";

    /**
     * Settings before the start for a Squarell box on a board's serial port; returns the port's
     * device file.
     */
    public static File squarellBox() throws Exception {
        File port = File.createTempFile("ttyS", null);
        port.deleteOnExit();
        ShadowBuild.setDevice("msm8916_64"); // a board with a Linux serial port
        Driver.set("fms", "paramFmsType", "squarell-rs232");
        Driver.set("fms", "paramSerialPort", port.getPath());
        Driver.set("drivingstyle", "paramEventDelay", "500");
        return port;
    }

    /** Waits for the app's check of the box. */
    public static void awaitCheck(File port) throws Exception {
        Driver.await(() -> new String(Files.readAllBytes(port.toPath())).equals("check,1\r\n"), 15000, "box checked");
    }

    /** Cycles of the box's records (FMS1, FMS4, FMSX) at the engine speed and harsh brake count. */
    public static String cycles(int first, int count, int rpm, int harshBrakes) {
        StringBuilder box = new StringBuilder();
        for (int i = first; i < first + count; i++) {
            box.append("$FMS1,").append(43750 + i).append(",125420.5,2856.65,80,").append(rpm)
                    .append(",30,1,52,0,0,0,0,13.2,0,1.3,1254.5,0,0,0,0\r\n$FMS4,").append(100 * i).append(",0,")
                    .append(10 * i).append(",0.3,0,0,66,").append(harshBrakes).append(",75,5,0,1.9,0,25\r\n")
                    .append("$FMSX,10,0.5,20,1.5,30,2.5,40,3.5\r\n");
        }
        return box.toString();
    }

    /** The box sends the lines. */
    public static void box(File port, String lines) throws Exception {
        try (FileOutputStream out = new FileOutputStream(port, true)) {
            out.write(lines.getBytes());
        }
    }

    /** Box data reaches FmsService, the driving-style figures (a harsh brake) and their screen. */
    @Test
    public void squarellDataReachesFmsServiceAndDrivingStyleScreen() throws Exception {
        Activity shown = loginWithSquarellBox(1200);
        FmsService fms = FmsService.getInstance();
        assertEquals("D1001CARD", fms.getFirstDriverId());
        Driver.await(() -> String.valueOf(FWController.getInstance().getDrivingStyleUiService().getSummaries()
                .get("BEGIN_DAY")).contains("harshBrakes=1,"), 15000, "harsh brake of the 6th record");

        Activity screen = Driver.openService(shown, "drivingstyle");
        assertEquals("8.8", ((TextView) screen.findViewById(R.id.totalScore)).getText().toString());

        // The over-speed counter rises by 40 s, over the 30 s threshold: that counts as over-speed time.
        File port = new File(ApplicationProvider.getApplicationContext().getSharedPreferences("fms", Context.MODE_PRIVATE).getString("paramSerialPort", null));
        box(port, cycles(7, 1, 1200, 2).replace(",1.9,", ",41,"));
        Driver.await(() -> String.valueOf(FWController.getInstance().getDrivingStyleUiService().getSummaries()
                .get("BEGIN_DAY")).contains("overSpeedTime=40,"), 15000, "over-speed of the 7th record");
    }
}
