package com.zenvolio.service.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import fleet.server.FleetServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The diagnostics screen's "push to server" button posts the system report to the diagnostics server. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsPushTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void pushSendsSystemReport() throws Exception {
        ApplicationProvider.getApplicationContext().getSharedPreferences("application", 0).edit()
                .putString("paramDisplayableService8", "diagnostics").commit();
        Activity switcher = Driver.login(AppStart.launch(30000));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(b)) {
            out.writeInt(0);
            Map<String, String> device = new HashMap<>();
            device.put("current_software_version", "" + FWController.getInstance().getVersionNumber());
            device.put("customer_name", "Acme Freight");
            out.writeObject(new HashMap<>(Map.of("device", device)));
        }
        AppStart.server.put("/versions", b.toByteArray());
        AppStart.server.put("/diagnostics", "ok");
        Activity diagnostics = Driver.openService(switcher, "diagnostics");
        Driver.await(() -> diagnostics.findViewById(R.id.pushToServerButton) != null, 5000, "push button");
        diagnostics.findViewById(R.id.pushToServerButton).performClick();

        Driver.await(() -> AppStart.server.requests().stream().anyMatch(r -> "/diagnostics".equals(r.path)), 15000, "report posted");
        FleetServer.Request post = AppStart.server.requests().stream().filter(r -> "/diagnostics".equals(r.path)).findFirst().get();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(post.body));
        assertEquals(FWController.getInstance().getDeviceAdapter().getDeviceInfo().getDeviceId(), in.readUTF());
        in.readLong();
        assertEquals("SYSTEM", in.readUTF());
        String report = in.readObject().toString();
        assertTrue(report.contains("Acme Freight") && report.contains(Driver.USER_ID));
    }
}
