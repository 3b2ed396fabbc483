package com.zenvolio.service.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.IOInputEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * On the car-recorder board, the app records the cameras of paramRecordCameraMask to the board's SD
 * card, and its camera service shows one pane per camera of paramDisplayCameraMask; a tap on a
 * pane shows that camera alone, a tap on it goes back. An IO input shows its camera in the overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    static void set(String key, String value) {
        ApplicationProvider.getApplicationContext().getSharedPreferences("camera", Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    static List<SurfaceView> panes(View v, List<SurfaceView> out) {
        if (v instanceof SurfaceView && v.isShown()) out.add((SurfaceView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) panes(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Bytes recorded so far (segments being written) for the camera at CSI port csi, channel ch. */
    static long recorded(int csi, int ch) {
        File[] files = new File(Environment.getExternalStorageDirectory(), "tmp").listFiles();
        long n = 0;
        for (File f : files == null ? new File[0] : files) if (f.getName().startsWith("main_" + csi + "_" + ch + "_")) n += f.length();
        return n;
    }

    @Test
    public void boardRecordsAndCameraScreenShowsItsCameras() throws Exception {
        ShadowBuild.setManufacturer("galrenex");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the board's SD card
        set("paramDisplayCameraMask", "3");
        set("paramRecordCameraMask", "1");
        set("paramAlwaysRecord", "true");
        set("paramCamera2IO", "3");
        set("paramCamera2HideDelay", "400");
        Activity shown = Driver.login(AppStart.launch(30000));
        Driver.await(() -> recorded(0, 0) > 50000, 20000, "camera 1 recorded to the SD card");
        long sofar = recorded(0, 0);
        Driver.await(() -> recorded(0, 0) > sofar, 5000, "recording goes on");
        assertEquals(0, recorded(0, 1));
        CameraService cameras = FWController.getInstance().getCameraService();
        assertFalse(cameras.getCamera(2).isRecording());

        Activity screen = Driver.openService(shown, "multicamera");
        View root = screen.getWindow().getDecorView();
        List<SurfaceView> panes = panes(root, new ArrayList<>());
        assertEquals(2, panes.size());
        panes.get(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        panes = panes(root, new ArrayList<>());
        assertEquals(1, panes.size());
        panes.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, panes(root, new ArrayList<>()).size());

        // IO input 3 (reversing) shows camera 2 in the overlay; off, it goes after its hide delay
        List<List<?>> overlay = new ArrayList<>();
        cameras.registerOverlayCameraListener(new OverlayCameraListener() {
            public void overlayCamerasChanged(List shown, boolean ranked) { overlay.add(shown); }
            public void clearedOverlayCameras() { }
        });
        EventService events = FWController.getInstance().getEventService();
        events.postEvent(1, new IOInputEvent(3, true));
        Driver.await(() -> overlay.size() == 1, 5000, "camera 2 shown");
        assertEquals(cameras.getCamera(2), overlay.get(0).get(0));
        events.postEvent(1, new IOInputEvent(3, false));
        Thread.sleep(200);
        assertEquals(1, overlay.size());
        Driver.await(() -> overlay.size() == 2 && overlay.get(1).isEmpty(), 5000, "camera 2 hidden");
    }
}
