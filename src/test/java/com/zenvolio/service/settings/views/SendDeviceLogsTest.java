package com.zenvolio.service.settings.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import fleet.server.FleetServer;
import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Send device logs" in the settings rotates the log file and uploads the rotated file, gzipped, to the log server. */
@RunWith(RobolectricTestRunner.class)
public class SendDeviceLogsTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
        AppStart.prepare = null;
    }

    @Test
    public void sendsRotatedLog() throws Exception {
        AppStart.prepare = s -> s.put("/logs", "ok");
        SettingsTest.tap(Driver.openService(Driver.login(AppStart.launch(30000)), "settings"), "send_device_logs");

        Driver.await(() -> AppStart.server.requests().stream().anyMatch(r -> "/logs".equals(r.path)), 15000, "log uploaded");
        FleetServer.Request post = AppStart.server.requests().stream().filter(r -> "/logs".equals(r.path)).findFirst().get();
        assertTrue(post.headers.getFirst("file-name").startsWith("efficio.log."));
        assertEquals(FWController.getInstance().getDeviceAdapter().getDeviceInfo().getDeviceId(), post.headers.getFirst("device-id"));
        String log = new String(new GZIPInputStream(new ByteArrayInputStream(post.body)).readAllBytes());
        assertTrue(log.contains("Forcing log rotation"));
    }
}
