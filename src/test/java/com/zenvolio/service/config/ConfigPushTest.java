package com.zenvolio.service.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.settings.views.SettingsTest;
import com.zenvolio.service.thirdparty.activity.WebViewActivity;
import fleet.server.FleetServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A configuration that the server pushes (fetched when the driver has settings synchronise) is
 * applied: here it points the properties service at a URL, whose web link then shows among the apps.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigPushTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
        AppStart.prepare = null;
    }

    /** The software update answer: this very package and version, so up to date. */
    static byte[] upToDate() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeUTF("com.zenvolio.service");
        out.writeInt(FWController.getInstance().getVersionNumber());
        return b.toByteArray();
    }

    /** The configuration answer: up to date (null) or an update of these services' values; no further actions. */
    static byte[] config(Map<String, Map<String, String>> update) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(b);
        out.writeInt(update == null ? 0 : 1);
        if (update != null) {
            out.writeLong(1767254400000L);
            out.writeObject(new HashMap<>(update));
        }
        for (int i = 0; i < 4; i++) out.writeInt(0);
        out.close();
        return b.toByteArray();
    }

    @Test
    public void pushedConfigurationIsApplied() throws Exception {
        AppStart.prepare = s -> {
            try {
                s.put("/update", upToDate());
                s.put("/config", config(null));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        };
        Activity switcher = Driver.login(AppStart.launch(30000));
        Application app = ApplicationProvider.getApplicationContext();
        Driver.await(() -> "true".equals(app.getSharedPreferences("provisioning", 0).getString("paramInitialConfiguration", null)),
                15000, "initial configuration received");
        FleetServer server = AppStart.server;
        server.put("/properties", "{\"extra-properties\":{\"properties\":["
                + "{\"key\":\"web.label\",\"type\":\"string\",\"value\":\"Portal\",\"groupKey\":\"WEBURL_1\"},"
                + "{\"key\":\"web.url\",\"type\":\"string\",\"value\":\"http://127.0.0.1:8080/portal\",\"groupKey\":\"WEBURL_1\"}]}}");
        Map<String, String> properties = new HashMap<>();
        properties.put("paramUpdateURL", "http://127.0.0.1:8080/properties");
        Map<String, Map<String, String>> update = new HashMap<>();
        update.put("properties", properties);
        server.put("/config", config(update));

        Activity settings = Driver.openService(switcher, "settings");
        // A driver gets no parameters nor device settings: those stay behind the installer's login.
        assertFalse(SettingsTest.items(settings).contains("parameters") || SettingsTest.items(settings).contains("system"));
        SettingsTest.tap(settings, "provisioning");
        Driver.await(() -> FWController.getInstance().getThirdPartyService().getWebApps() != null, 15000, "properties fetched");

        Activity apps = Driver.openService(switcher, "thirdparty");
        Driver.await(() -> apps.findViewById(R.id.selectAppLayout) != null, 5000, "app grid");
        GridView grid = apps.findViewById(R.id.selectAppLayout);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/portal", web.getStringExtra(WebViewActivity.urlExtra));
    }
}
