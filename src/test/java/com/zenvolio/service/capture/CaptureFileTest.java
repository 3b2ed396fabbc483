package com.zenvolio.service.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.R;
import com.zenvolio.service.capture.views.CaptureFileChooserActivity;
import com.zenvolio.service.messaging.views.CaptureActivity;
import com.zenvolio.service.messaging.views.NewMessageActivity;
import com.zenvolio.service.messaging.views.NewOperatorMessageActivity;
import com.zenvolio.service.reporting.Screens;
import com.zenvolio.service.util.io.FileUtil;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPInputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The driver attaches a file to a new message through Capture > file: the file chooser lists the
 * terminal's files, the driver opens a folder, which lists only its own files, steps back to the
 * root's files, opens the folder again and picks a file; when the message is sent it is uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureFileTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void pickedFileReachesTheServer() throws Exception {
        new File(FileUtil.getPicturesDirectory("Efficio"), "IMG_1.jpg").createNewFile(); // a name without a date
        Activity screen = Driver.openService(Driver.login(AppStart.launch(30000)), "messaging");
        byte[] note = "Delivery note 42".getBytes();
        File folder = new File(FileUtil.getEfficioDirectory(), "docs");
        folder.mkdirs();
        File file = new File(folder, "note.txt");
        Files.write(file.toPath(), note);
        screen.findViewById(R.id.btnNewMessage).performClick();
        Screens.open(NewMessageActivity.class, 5000);
        NewOperatorMessageActivity editor = Screens.open(NewOperatorMessageActivity.class, 5000);
        editor.findViewById(R.id.capture_add_attachments).performClick();
        CaptureActivity capture = Screens.open(CaptureActivity.class, 5000);

        capture.findViewById(R.id.fileAdd).performClick();
        CaptureFileChooserActivity chooser = Screens.open(CaptureFileChooserActivity.class, 5000);
        ListView list = chooser.findViewById(R.id.file_chooser_list);
        List<String> root = AppStart.rows(list);
        Screens.tapRow(chooser, R.id.file_chooser_list, root.indexOf("docs"));
        assertEquals(List.of("note.txt"), AppStart.rows(list));
        chooser.onBackPressed();
        assertEquals(root, AppStart.rows(list));
        Screens.tapRow(chooser, R.id.file_chooser_list, root.indexOf("docs"));
        Screens.tapRow(chooser, R.id.file_chooser_list, 0);
        Screens.result(capture, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        Screens.press(capture, "validate");

        Screens.type(editor, R.id.messagingNewMessageText, "Note attached");
        Screens.press(editor, "validate");
        byte[] upload = CaptureTest.awaitUploads(1, 15000).get(0).body;
        assertArrayEquals(note, new GZIPInputStream(new ByteArrayInputStream(upload)).readAllBytes());
    }
}
