package com.zenvolio.service.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import com.arthenica.ffmpegkit.FFprobeKit;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.drivingstyle2.DrivingStyle2Test;
import com.zenvolio.service.fms.FmsTest;
import com.zenvolio.service.util.time.Clock;
import fleet.server.FleetServer;
import java.io.File;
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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the board's SD card, 4 GiB free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        File port = FmsTest.squarellBox();
        Driver.set("adapter", "paramUseFms", "true");
        Driver.set("camera", "paramDisplayCameraMask", "1");
        Driver.set("camera", "paramRecordCameraMask", "1");
        Driver.set("drivingstyle2", "paramEnabled", "true");
        Driver.set("drivingstyle2", "paramEventCameraMask", String.valueOf((1 | 1 << 5) << 10)); // harsh brake: picture, clip
        Driver.set("drivingstyle2", "paramVideoDurationBeforeEvent", "2");
        Driver.set("drivingstyle2", "paramVideoDurationAfterEvent", "2");
        Driver.login(AppStart.launch(30000));
        FmsTest.awaitCheck(port);

        FmsTest.box(port, FmsTest.HELLO + FmsTest.cycles(1, 5, 1200, 0));
        Driver.await(() -> CameraTest.recorded(0, 0) > 0, 15000, "recording with the ignition on");
        Thread.sleep(3000);
        // the app's clock runs on the device's uptime, which Robolectric moves only when asked: it catches up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - Clock.now()));
        FmsTest.box(port, FmsTest.cycles(6, 1, 1200, 1)); // a harsh brake
        Driver.await(() -> DrivingStyle2Test.uploads().toString().contains("HARSH_BRAKE"), 15000, "harsh brake");
        Thread.sleep(4000);
        FmsTest.box(port, FmsTest.cycles(7, 1, 0, 1)); // ignition off: the segment ends

        Driver.await(() -> uploads("/drivingstyle2/media?", "mediaType=").size() == 2, 60000, "picture and clip uploaded");
        byte[] clip = uploads("/drivingstyle2/media?", "mediaType=1").get(0).body;
        assertEquals("ftyp", new String(clip, 4, 4));
        byte[] picture = uploads("/drivingstyle2/media?", "mediaType=0").get(0).body;
        assertEquals(0xd8ff, (picture[0] & 0xff) | (picture[1] & 0xff) << 8); // a JPEG
        File[] loop = new File(Environment.getExternalStorageDirectory(), "loop").listFiles();
        assertEquals(1, loop.length);
        assertNotNull(FFprobeKit.getMediaInformation(loop[0].getPath()).getMediaInformation().getDuration());
    }

    static List<FleetServer.Request> uploads(String path, String text) {
        List<FleetServer.Request> found = new ArrayList<>();
        for (FleetServer.Request r : AppStart.server.requests()) {
            if (r.path.startsWith(path) && (r.path + new String(r.body)).contains(text)) found.add(r);
        }
        return found;
    }
}
