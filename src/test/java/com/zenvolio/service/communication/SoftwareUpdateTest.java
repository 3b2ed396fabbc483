package com.zenvolio.service.communication;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Software update asked for by SMS ("r_pud"): the update server (provisioning.paramUpdateURL)
 * names a newer version, the device downloads its delta (provisioning.paramDeltaSoftwareUpdate)
 * and patches its current APK into the update APK (libnative's bspatch).
 */
@RunWith(RobolectricTestRunner.class)
public class SoftwareUpdateTest {

    /** bsdiff of "APK v15: driver app build fifteen\n" to "APK v16: driver app build sixteen\n". */
    static final String PATCH = "QlNESUZGNDAtAAAAAAAAAC4AAAAAAAAAIgAAAAAAAABCWmg5MUFZJlNZC56KjAAABdBAUggQAEAAIAAhgAwB1k1bcXckU4"
            + "UJALnoqMBCWmg5MUFZJlNZMD1OdQAAAOAAcAKQACAAMMAEpkxWPgiiqMLuSKcKEgYHqc6gQlpoORdyRThQkAAAAAA=";

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void updateByDeltaPatch() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        app.getSharedPreferences("provisioning", Context.MODE_PRIVATE).edit()
                .putString("paramDeltaSoftwareUpdate", "true").commit();
        File updates = new File(app.getFilesDir(), "updates");
        updates.mkdirs();
        Files.writeString(new File(updates, "efficio_com.zenvolio.service_15_current.apk").toPath(),
                "APK v15: driver app build fifteen\n");
        AppStart.launch(30000);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(answer);
        out.writeUTF("com.zenvolio.service");
        out.writeInt(16);
        out.writeUTF("");
        out.writeUTF("127.0.0.1");
        out.writeInt(8080);
        out.writeUTF("/apk?");
        AppStart.server.put("/update", answer.toByteArray());
        AppStart.server.put("/apk", Base64.getDecoder().decode(PATCH));

        SmsCommandTest.receive(SmsCommandTest.SENDER, "r_pud");
        File apk = new File(updates, "efficio_com.zenvolio.service_16_update.apk");
        Driver.await(apk::exists, 15000, "update APK");
        Driver.await(() -> !new File(updates, "efficio_com.zenvolio.service_16_update-delta.dat").exists(), 5000,
                "delta removed after patching");
        assertEquals("APK v16: driver app build sixteen\n", Files.readString(apk.toPath()));
        assertEquals(1, AppStart.server.requests().stream().filter(r -> r.path.startsWith("/apk?")
                && r.path.contains("&delta=true&oldversion=15")).count());

        // A delta that does not patch falls back to the full download (here the same path).
        apk.delete();
        answer.reset();
        out.writeUTF("com.zenvolio.service");
        out.writeInt(17);
        out.writeUTF("");
        out.writeUTF("127.0.0.1");
        out.writeInt(8080);
        out.writeUTF("/apk?");
        AppStart.server.put("/update", answer.toByteArray());
        AppStart.server.put("/apk", "APK v17 in full\n");
        SmsCommandTest.receive(SmsCommandTest.SENDER, "r_pud");
        File full = new File(updates, "efficio_com.zenvolio.service_17_update.apk");
        Driver.await(() -> full.exists() && full.length() > 0, 20000, "full update APK");
        assertEquals("APK v17 in full\n", Files.readString(full.toPath()));
    }
}
