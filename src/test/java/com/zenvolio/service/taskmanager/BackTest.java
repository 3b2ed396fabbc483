package com.zenvolio.service.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.R;
import com.zenvolio.service.reporting.Screens;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Back inside the task manager steps one level up: from a task's detail to its stop's task list,
 * where the navigator's back button stays enabled.
 */
@RunWith(RobolectricTestRunner.class)
public class BackTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    /** Taps row position of the list with the given tag. */
    static void tap(Activity screen, String list, int position) {
        AdapterView<?> view = screen.getWindow().getDecorView().findViewWithTag(list);
        view.performItemClick(view.getAdapter().getView(position, null, view), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backLeavesTheDetail() throws Exception {
        Activity switcher = Driver.login(AppStart.launch(30000));
        AppStart.server.send(1, TaskJobsTest.trip("OP-1", "T1", "K1").replace("}}}]",
                "}}},{\"code\":\"L2\",\"name\":\"Depot\",\"tasks\":{\"task\":{\"code\":\"K2\",\"name\":\"Unload\"}}}]"));
        TaskJobsTest.awaitFrame(TaskJobsTest.state("K2", "ACCEPTED"));
        Activity screen = Driver.openService(switcher, "taskmanager");
        AdapterView<?> trips = (AdapterView<?>) ((ViewGroup) screen.findViewById(R.id.trip_list_container)).getChildAt(0);
        trips.performItemClick(trips.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.press(screen, "list");
        tap(screen, "taskmanagerLocationList", 1); // Depot, Harbour: stop Harbour
        Screens.press(screen, "list");
        tap(screen, "taskmanagerTaskList", 0);
        assertNotNull(screen.findViewById(R.id.textTaskName));
        View back = screen.findViewById(R.id.service_navigator_back);
        assertTrue(back.isEnabled());
        back.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.findViewById(R.id.textTaskName));
        View tasks = screen.getWindow().getDecorView().findViewWithTag("taskmanagerTaskList");
        assertEquals(List.of("Load", "Accepted"), AppStart.texts(tasks));
        assertTrue(back.isEnabled());
    }
}
