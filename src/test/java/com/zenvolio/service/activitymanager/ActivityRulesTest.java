package com.zenvolio.service.activitymanager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The activities offered come from the server's ACTIVITIES list: only the visible ones and never
 * the current one; a list with a broken entry is refused whole and the bundled list comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityRulesTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void offeredActivitiesFollowTheServersList() throws Exception {
        Activity login = AppStart.launch(30000);
        Driver.syncList("ACTIVITIES", "{\"activity\":[" + activity("ACTUN", false) + "," + activity("ACTLI", false) + ","
                + activity("ACTLOAD", true) + "," + activity("ACTREST", true) + "]}");
        Activity switcher = Driver.login(login);
        assertEquals(Arrays.asList("ACTLOAD", "ACTREST"), ActivityTest.ids(ActivityTest.offered(switcher)));
        ActivityTest.choose(switcher, "ACTLOAD");
        assertEquals(Arrays.asList("ACTREST"), ActivityTest.ids(ActivityTest.offered(switcher)));

        Driver.syncList("ACTIVITIES", "{\"activity\":[" + activity("ACTREST", true) + ",{\"visible\":true}]}");
        assertEquals(56, ActivityTest.offered(switcher).getCount());
    }

    private static String activity(String id, boolean visible) {
        return "{\"id\":\"" + id + "\",\"version\":2,\"visible\":" + visible + ",\"labels\":{\"label\":[{\"lang\":\"en\",\"value\":\"" + id + "\"}]}}";
    }
}
