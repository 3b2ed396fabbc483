package com.zenvolio.service.activitymanager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.R;
import com.zenvolio.service.reporting.Screens;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The driver changes his activity on the activity screen: the change is reported to the server
 * (activity start trace) and the screen then shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void driverChangesActivity() throws Exception {
        Activity switcher = Driver.login(AppStart.launch(30000));
        choose(switcher, "ACTBORDER");
        Driver.await(() -> AppStart.server.messages().stream().anyMatch(m -> m.type == 0
                && m.text().startsWith("1;10;") && m.text().contains("AID=ACTBORDER")), 10000, "start of ACTBORDER reported");
        Activity screen = Driver.openService(switcher, "activitymanager");
        assertEquals("Border crossing", ((TextView) screen.findViewById(R.id.textActivity)).getText().toString());
    }

    /** Opens the activity screen and presses change: the grid of the activities offered. */
    static GridView offered(Activity switcher) throws Exception {
        Activity screen = Driver.openService(switcher, "activitymanager");
        Screens.press(screen, "change");
        return screen.findViewById(R.id.selectActivityLayout);
    }

    static List<String> ids(GridView grid) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) ids.add(((com.zenvolio.service.activitymanager.Activity) grid.getItemAtPosition(i)).getActivityId());
        return ids;
    }

    /** The driver changes to the activity with this id on the activity screen. */
    static void choose(Activity switcher, String id) throws Exception {
        GridView grid = offered(switcher);
        grid.getAdapter().getView(ids(grid).indexOf(id), null, grid).findViewWithTag(id).performClick();
    }
}
