package com.zenvolio.service.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import com.arthenica.ffmpegkit.FFprobeKit;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.util.time.Clock;
import fleet.server.FleetServer;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * On the car-recorder board, camera 1 records while the ignition (the FMS box's engine speed) is
 * on; the segment goes to the loop as an MP4 when it ends, and a harsh brake asks for a picture and
 * a clip of camera 1, cut from the loop and uploaded to the driving style server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoopFootageTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void harshBrakeUploadsPictureAndClipOfTheLoop() throws Exception {
        ShadowBuild.setManufacturer("galrenex");
        ShadowBuild.setDevice("msm8916_64"); // a board with a Linux serial port, for the box
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the board's SD card, 4 GiB free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        File port = File.createTempFile("ttyS", null);
        port.deleteOnExit();
        Driver.set("adapter", "paramUseFms", "true");
        Driver.set("fms", "paramFmsType", "squarell-rs232");
        Driver.set("fms", "paramSerialPort", port.getPath());
        Driver.set("drivingstyle", "paramEventDelay", "500");
        Driver.set("camera", "paramDisplayCameraMask", "1");
        Driver.set("camera", "paramRecordCameraMask", "1");
        Driver.set("drivingstyle2", "paramEnabled", "true");
        Driver.set("drivingstyle2", "paramEventCameraMask", String.valueOf((1 | 1 << 5) << 10)); // harsh brake: picture, clip
        Driver.set("drivingstyle2", "paramVideoDurationBeforeEvent", "2");
        Driver.set("drivingstyle2", "paramVideoDurationAfterEvent", "2");
        Driver.login(AppStart.launch(30000));
        Driver.await(() -> new String(Files.readAllBytes(port.toPath())).equals("check,1\r\n"), 15000, "box checked");

        box(port, "$Version,1,120\r\n$FMS3,1,0,0,0,1,0,0,0,0,0,0,0,0,D1001CARD,0\r\n" + cycles(1, 5, 1200, 0));
        Driver.await(() -> CameraTest.recorded(0, 0) > 0, 15000, "recording with the ignition on");
        Thread.sleep(3000);
        // the app's clock runs on the device's uptime, which Robolectric moves only when asked: it catches up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - Clock.now()));
        box(port, cycles(6, 1, 1200, 1)); // a harsh brake
        Driver.await(() -> !uploads("/drivingstyle2/data?", "HARSH_BRAKE").isEmpty(), 15000, "harsh brake");
        Thread.sleep(4000);
        box(port, cycles(7, 1, 0, 1)); // ignition off: the segment ends

        Driver.await(() -> uploads("/drivingstyle2/media?", "mediaType=").size() == 2, 60000, "picture and clip uploaded");
        byte[] clip = uploads("/drivingstyle2/media?", "mediaType=1").get(0).body;
        assertEquals("ftyp", new String(clip, 4, 4));
        byte[] picture = uploads("/drivingstyle2/media?", "mediaType=0").get(0).body;
        assertEquals(0xd8ff, (picture[0] & 0xff) | (picture[1] & 0xff) << 8); // a JPEG
        File[] loop = new File(Environment.getExternalStorageDirectory(), "loop").listFiles();
        assertEquals(1, loop.length);
        assertNotNull(FFprobeKit.getMediaInformation(loop[0].getPath()).getMediaInformation().getDuration());
    }

    /** Cycles of the box's records (FMS1, FMS4, FMSX) at the engine speed and harsh brake count. */
    static String cycles(int first, int count, int rpm, int harshBrakes) {
        StringBuilder box = new StringBuilder();
        for (int i = first; i < first + count; i++) {
            box.append("$FMS1,").append(43750 + i).append(",125420.5,2856.65,80,").append(rpm)
                    .append(",30,1,52,0,0,0,0,13.2,0,1.3,1254.5,0,0,0,0\r\n$FMS4,").append(100 * i).append(",0,")
                    .append(10 * i).append(",0.3,0,0,66,").append(harshBrakes).append(",75,5,0,1.9,0,25\r\n")
                    .append("$FMSX,10,0.5,20,1.5,30,2.5,40,3.5\r\n");
        }
        return box.toString();
    }

    static void box(File port, String lines) throws Exception {
        try (FileOutputStream out = new FileOutputStream(port, true)) {
            out.write(lines.getBytes());
        }
    }

    static List<FleetServer.Request> uploads(String path, String text) {
        List<FleetServer.Request> found = new ArrayList<>();
        for (FleetServer.Request r : AppStart.server.requests()) {
            if (r.path.startsWith(path) && (r.path + new String(r.body)).contains(text)) found.add(r);
        }
        return found;
    }
}
