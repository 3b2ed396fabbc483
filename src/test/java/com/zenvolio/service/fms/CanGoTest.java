package com.zenvolio.service.fms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** A CanGo FMS box on the serial port (as in {@link FmsTest}: a temp file as its device file). */
@RunWith(RobolectricTestRunner.class)
public class CanGoTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void cangoBoxIsSetUpAndItsDataReachesFmsService() throws Exception {
        File port = File.createTempFile("ttyS", null);
        port.deleteOnExit();
        Files.write(port.toPath(), "ver,SW:CG-2.1,HW:3\r\n".getBytes());
        ShadowBuild.setDevice("msm8916_64");
        Driver.set("fms", "paramFmsType", "cango");
        Driver.set("fms", "paramSerialPort", port.getPath());
        AppStart.launch(30000);
        // The box's first line has the app configure it (VIN, prefix, timers, thresholds) and reset it.
        Driver.await(() -> new String(Files.readAllBytes(port.toPath())).endsWith("#CFG\r\n#reset\r\n"), 15000, "box set up");
        assertTrue(new String(Files.readAllBytes(port.toPath())).contains("\r\n#VI\r\n#CFG\r\n#pfx,CG,\r\n#sint,0,0,5,5,5,0,5,0,0,0\r\n"));
        FmsService fms = FmsService.getInstance();
        Driver.await(() -> "CG-2.1".equals(fms.getVersionInfo().getDcf()), 15000, "box version");

        // Records go out once the cycle of line types (T1, T2, T7) repeated 3 times.
        StringBuilder box = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            box.append("CG,T1,80,1200,0,52").append(",0".repeat(22)).append("\r\nCG,T2,").append(43750 + i)
                    .append(",1500,0,1200").append(",1".repeat(22)).append("\r\nCG,T7").append(",1".repeat(19)).append("\r\n");
        }
        try (FileOutputStream out = new FileOutputStream(port, true)) {
            out.write(box.toString().getBytes());
        }
        Driver.await(() -> Double.valueOf(43755).equals(fms.getFmsDataOrEmpty().get("odo")), 15000, "last CanGo record");
        assertEquals("cango", fms.getFmsDataOrEmpty().get("canbusType"));
        assertEquals(80.0, fms.getFmsDataOrEmpty().get("speed"));
    }
}
