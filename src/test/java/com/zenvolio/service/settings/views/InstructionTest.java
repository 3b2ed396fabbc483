package com.zenvolio.service.settings.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.VideoView;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.R;
import java.io.File;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings > Instruction: the file chooser lists the installed instruction files, and a video opens in the player. */
@RunWith(RobolectricTestRunner.class)
public class InstructionTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void driverOpensInstructionVideo() throws Exception {
        Activity login = AppStart.launch(30000);
        File root = new File(InstructionFragment.INSTRUCTION_PATH);
        root.mkdirs();
        new File(root, "manual.pdf").createNewFile();
        new File(root, "safety.mp4").createNewFile();

        Activity settings = SettingsTest.tap(Driver.openService(Driver.login(login), "settings"), "instruction");
        ListView list = settings.findViewById(R.id.file_chooser_list);
        List<String> shown = AppStart.rows(list);
        assertEquals(List.of("manual", "safety"), shown);

        int video = shown.indexOf("safety");
        list.performItemClick(list.getAdapter().getView(video, null, list), video, video);
        Activity player = Driver.follow(settings, 3000);
        assertTrue(player instanceof InstructionVideoActivity);
        assertTrue(((LinearLayout) player.findViewById(R.id.video_container)).getChildAt(0) instanceof VideoView);
    }
}
