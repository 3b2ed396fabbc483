package com.zenvolio.service.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.R;
import com.zenvolio.service.reporting.Screens;
import com.zenvolio.service.taskmanager.views.ChooseEndStateActivity;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tasks from the fleet server (type 1 operation frames): shown in the task list, worked through
 * by the driver (trip started, location arrived, task started and finished), each state reported
 * to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    /** A trip with one location holding one task, as the server sends it in operation id. */
    static String trip(String id, String trip, String task) {
        return "{\"operation\":{\"id\":\"" + id + "\",\"upd\":{\"trips\":{\"trip\":{\"code\":\"" + trip + "\",\"name\":\"Trip "
                + trip + "\",\"locs\":{\"location\":[{\"code\":\"L" + trip + "\",\"name\":\"Harbour\",\"tasks\":{\"task\":{\"code\":\""
                + task + "\",\"name\":\"Load\"}}}]}}}}}}";
    }

    /** Waits for the device's type 1 frame that contains all the texts. */
    static void awaitFrame(String... texts) throws Exception {
        Driver.await(() -> AppStart.server.messages().stream().anyMatch(m -> m.type == 1
                && List.of(texts).stream().allMatch(m.text()::contains)), 10000, String.join(" ", texts));
    }

    static String state(String code, String state) {
        return "{\"code\":\"" + code + "\",\"states\":{\"state\":{\"stateValue\":\"" + state + "\"";
    }

    /**
     * Presses the screen's "action" button, waits until the server has the state report and the
     * screen shows the view next (0: none).
     */
    static void act(Activity screen, String code, String state, int next) throws Exception {
        Screens.press(screen, "action");
        awaitFrame(state(code, state));
        Driver.await(() -> next == 0 || screen.findViewById(next) != null, 5000, "next view after " + state);
    }

    /**
     * The server sends trip T1 with task K1; the driver opens it, starts trip, location and task
     * and presses the action button: returns the end state chooser.
     */
    static ChooseEndStateActivity startTask() throws Exception {
        Activity switcher = Driver.login(AppStart.launch(30000));
        AppStart.server.send(1, trip("OP-1", "T1", "K1"));
        awaitFrame("\"operRes\":{\"id\":\"OP-1\",\"result\":\"OK\"");
        awaitFrame(state("K1", "ACCEPTED"));

        Activity screen = Driver.openService(switcher, "taskmanager");
        AdapterView<?> trips = (AdapterView<?>) ((ViewGroup) screen.findViewById(R.id.trip_list_container)).getChildAt(0);
        assertEquals(List.of("Trip T1", "Accepted"), AppStart.texts(trips.getChildAt(0)));
        trips.performItemClick(trips.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        act(screen, "T1", "STARTED", R.id.textLocationName);
        act(screen, "LT1", "ARRIVED", R.id.textTaskName);
        act(screen, "K1", "STARTED", 0);
        Screens.press(screen, "action");
        return Screens.open(ChooseEndStateActivity.class, 5000);
    }

    @Test
    public void taskFromServerIsShownAndWorkedThrough() throws Exception {
        Screens.tapRow(startTask(), R.id.taskmanagerEndStateList, 0);
        awaitFrame(state("K1", "SUCCEEDED"));
    }
}
