package com.zenvolio.service.messaging;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.AdapterView;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import fleet.server.FleetServer;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An attachment that the server announces (type 9 frame) is fetched from the attachment URL and
 * listed with the message that refers to it.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void attachmentIsFetchedAndShownWithItsMessage() throws Exception {
        // An attachment left from an earlier run whose metadata was cut short, e.g. by a power loss.
        File left = new File(ApplicationProvider.getApplicationContext().getFilesDir(), "attachments/downloads/R-0");
        left.mkdirs();
        Files.write(new File(left, "metadata").toPath(), new byte[] { 1 });
        Activity screen = Driver.openService(Driver.login(AppStart.launch(30000)), "messaging");
        FleetServer server = AppStart.server;
        server.put("/attachments", "Gate code 4711".getBytes());
        server.send(9, "{\"operation\":{\"id\":\"A-1\",\"upd\":{\"refAtt\":{\"ref\":\"R-1\",\"fileName\":\"note\","
                + "\"fileType\":\"txt\",\"uniqueId\":\"U-1\",\"mimeType\":\"text/plain\"}}}}");
        server.send(2, "{\"text-message\":{\"messageId\":\"M-1\",\"content\":\"See note\",\"sent\":\"2026-01-01 08:00:00\","
                + "\"sender\":{\"id\":\"OPS\"},\"numberOfAttachments\":1,\"attRefs\":{\"attRef\":\"R-1\"}}}");
        Driver.await(() -> server.messages().stream().anyMatch(m -> m.type == 9
                && m.text().contains("\"operRes\":{\"id\":\"A-1\",\"result\":\"OK\"")), 10000, "result of A-1");
        Driver.await(() -> FWController.getInstance().getAttachmentService().hasDownloadedFiles("R-1"), 10000, "R-1 fetched");

        screen.findViewById(R.id.btnInbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> inbox = screen.getWindow().getDecorView().findViewWithTag("messagingInboxList");
        inbox.performItemClick(inbox.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppStart.texts(screen.findViewById(R.id.attachmentsListLayout)).contains("note.txt"));
    }
}
