package com.zenvolio.service.settings.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The installer's "Software updates" page lists a newer device version; tapping it downloads that version's APK. */
@RunWith(RobolectricTestRunner.class)
public class SoftwareUpdatesTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void installerForcesDeviceUpdate() throws Exception {
        Activity switcher = Driver.login(AppStart.launch(30000), "25566", "acme", "s3rvice-7");
        String now = "" + FWController.getInstance().getVersionNumber(), next = "" + (Integer.parseInt(now) + 1);
        Map<String, String> device = new HashMap<>();
        device.put("current_software_version", now);
        device.put("latest_software_version", next);
        Map<String, Object> versions = new HashMap<>();
        versions.put("device", device);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(b)) {
            out.writeInt(0);
            out.writeObject(versions);
        }
        AppStart.server.put("/versions", b.toByteArray());

        Activity settings = SettingsTest.tap(Driver.openService(switcher, "settings"), "software_updates");
        ListView list = settings.findViewById(R.id.software_updates_settings_list);
        Driver.await(() -> list.getAdapter().getCount() == 1, 10000, "device update offered");
        b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeUTF("com.zenvolio.service");
        out.writeInt(Integer.parseInt(next));
        out.writeUTF("");
        out.writeUTF("127.0.0.1");
        out.writeInt(8080);
        out.writeUTF("/apk?");
        AppStart.server.put("/update", b.toByteArray());
        AppStart.server.put("/apk", "APK v" + next);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        File apk = new File(ApplicationProvider.getApplicationContext().getFilesDir(),
                "updates/efficio_com.zenvolio.service_" + next + "_update.apk");
        Driver.await(apk::exists, 15000, "update APK downloaded");
        assertEquals("APK v" + next, Files.readString(apk.toPath()));
        Driver.await(() -> AppStart.server.requests().stream().anyMatch(r -> r.path.startsWith("/update?")
                && r.path.endsWith("&force=true")), 1000, "forced update check");
    }
}
