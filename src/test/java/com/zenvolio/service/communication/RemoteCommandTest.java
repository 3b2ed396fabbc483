package com.zenvolio.service.communication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.PowerManager;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.remote.interfaces.SerialRemoteInterface;
import com.zenvolio.service.util.time.Clock;
import fleet.server.FleetServer;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Remote commands from the server (type 10 frames): a CUSTOM command is carried out as an SMS
 * command would be (a setting changed, a reboot); commands for another device, or too old, are not.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommandTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    /** The command's timestamp is written in the server's zone (Europe/Amsterdam). */
    static String command(String id, String deviceId, String content, long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Europe/Amsterdam"));
        return "{\"remote-command\":{\"commandId\":\"" + id + "\",\"deviceId\":\"" + deviceId
                + "\",\"command-type\":\"CUSTOM\",\"command-content\":\"" + content + "\",\"timestamp\":\""
                + format.format(new Date(time)) + "\"}}";
    }

    static String setting(String section, String key) {
        return ApplicationProvider.getApplicationContext().getSharedPreferences(section, Context.MODE_PRIVATE)
                .getString(key, null);
    }

    /** Sends the command and waits until the device has received it (ACK) and handled it. */
    static void send(String json) throws Exception {
        FleetServer server = AppStart.server;
        int seq = server.send(10, json);
        Driver.await(() -> server.acks().contains(seq), 10000, "ACK of command " + seq);
        Thread.sleep(500);
    }

    @Test
    public void remoteCommandsAreCarriedOut() throws Exception {
        // A timed read on the remote link's empty pipe gets the byte written meanwhile.
        Constructor<?> pipe = Class.forName("com.zenvolio.service.remote.interfaces.TimeoutPipedInputStream")
                .getDeclaredConstructor(SerialRemoteInterface.class, PipedOutputStream.class);
        pipe.setAccessible(true);
        PipedOutputStream writer = new PipedOutputStream();
        InputStream reader = (InputStream) pipe.newInstance(new SerialRemoteInterface(1, true), writer);
        new Thread(() -> { try { Thread.sleep(200); writer.write(7); } catch (Exception e) { } }).start();
        assertEquals(7, reader.read());

        AppStart.launch(30000);
        Driver.await(AppStart.server::isDeviceConnected, 15000, "connected");
        String me = "ANDROID_" + FWController.getInstance().getDeviceAdapter().getDeviceInfo().getDeviceId();
        String set = "set,tracing.paramSendFreqStandby,600000";

        send(command("C-1", "ANDROID_0000000000000001", set, Clock.now()));
        assertEquals("for another device", "900000", setting("tracing", "paramSendFreqStandby"));
        send(command("C-2", me, set, Clock.now() - 10 * 60 * 1000));
        assertEquals("10 minutes old", "900000", setting("tracing", "paramSendFreqStandby"));

        send(command("C-3", me, set, Clock.now()));
        Driver.await(() -> "600000".equals(setting("tracing", "paramSendFreqStandby")), 10000, "setting changed");

        PowerManager power = (PowerManager) ApplicationProvider.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        send(command("C-4", me, "reboot", Clock.now()));
        Driver.await(() -> shadowOf(power).getTimesRebooted() == 1, 10000, "device rebooted");
    }
}
