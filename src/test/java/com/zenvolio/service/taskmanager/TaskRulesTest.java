package com.zenvolio.service.taskmanager;

import static com.zenvolio.service.taskmanager.TaskJobsTest.awaitFrame;
import static com.zenvolio.service.taskmanager.TaskJobsTest.state;
import static com.zenvolio.service.taskmanager.TaskJobsTest.trip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.taskmanager.configuration.TaskManagerConfiguration;
import com.zenvolio.service.taskmanager.data.DataException;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.taskmanager.dialogs.InactiveTripWarningDialog;
import com.zenvolio.service.taskmanager.rules.LocationStateRule;
import com.zenvolio.service.taskmanager.rules.StateException;
import com.zenvolio.service.taskmanager.rules.StateRule;
import com.zenvolio.service.taskmanager.rules.TaskStateRule;
import com.zenvolio.service.taskmanager.rules.TripStateRules;
import com.zenvolio.service.taskmanager.state.EntityStateListener;
import com.zenvolio.service.taskmanager.state.EntityStateManager;
import com.zenvolio.service.taskmanager.state.StateManager;
import com.zenvolio.service.util.dialog.BasicDialogActivity;
import fleet.server.FleetServer;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The state rules that the task jobs rest on, and the server's operations that they refuse. */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void stateChangesAgainstTheRulesAreRefused() throws Exception {
        Driver.login(AppStart.launch(30000));
        FleetServer server = AppStart.server;
        server.send(1, trip("OP-1", "T1", "K1"));
        server.send(1, trip("OP-2", "T2", "K2"));
        awaitFrame(state("K2", "ACCEPTED"));
        TaskManagerComponents tasks = FWController.getInstance().getTaskManager();
        EntityStateManager states = tasks.getStateManager();
        Map<String, Integer> refused = new ConcurrentHashMap<>();
        states.addStateListener(new EntityStateListener() {
            public void onEntityChanged(Entity entity, int from, int to) { }
            public void onEntityError(Entity entity, int from, int to, StateException e) { refused.put(entity.getId(), e.getErrorCode()); }
            public void onReset() { }
            public void onComplete() { }
        });
        Entity t1 = tasks.getDataManager().findEntity(0, "T1");

        // No arrival before the trip is started, no task finished before it is started, one trip at a time.
        states.setState(tasks.getDataManager().findEntity(1, "LT1"), Location.ARRIVED);
        states.setState(tasks.getDataManager().findEntity(2, "K1"), Task.SUCCEEDED);
        states.setState(t1, Trip.STARTED);
        awaitFrame(state("T1", "STARTED"));
        states.setState(tasks.getDataManager().findEntity(0, "T2"), Trip.STARTED);
        Driver.await(() -> refused.keySet().containsAll(List.of("LT1", "K1", "T2")), 10000, "three changes refused");
        assertEquals(List.of(-5, -3, -7), List.of(refused.get("LT1"), refused.get("K1"), refused.get("T2")));
        assertEquals(Location.ACCEPTED, tasks.getDataManager().findEntity(1, "LT1").getStateId());

        // The server may not delete a trip under way: it stays, and the server learns why.
        server.send(1, "{\"operation\":{\"id\":\"OP-3\",\"del\":{\"trip\":{\"code\":\"T1\"}}}}");
        awaitFrame("\"operRes\":{\"id\":\"OP-3\"", "\"exception\"");
        assertTrue(tasks.getDataManager().findEntity(0, "T1") != null);

        // A second transaction waits until the first one is committed, and then begins.
        DataManagerContract data = tasks.getDataManager();
        data.beginTransaction(false, false);
        Thread second = new Thread(() -> data.beginTransaction(false, false));
        second.setDaemon(true);
        second.start();
        Driver.await(() -> second.getState() == Thread.State.WAITING, 5000, "second transaction waits");
        Thread commit = new Thread(() -> { try { data.commitTransaction(); } catch (DataException e) { } });
        commit.setDaemon(true);
        commit.start();
        commit.join(5000);
        second.join(5000);
        assertTrue("both transactions went on", !commit.isAlive() && !second.isAlive());
        data.rollbackTransaction();

        // A state that the entity does not define is refused as such, also when entities run in sequence.
        TaskManagerConfiguration config = tasks.getConfiguration();
        config.configurationUpdated(Map.of("paramExecuteTripsInSequence", "true",
                "paramExecuteLocationsInSequence", "true", "paramExecuteTasksInSequence", "true"));
        Map<String, Integer> undefined = new HashMap<>();
        Map<StateRule, Entity> entityOfRule = Map.of(new TripStateRules(states, config, data), t1,
                new LocationStateRule(states, config, data), data.findEntity(1, "LT1"),
                new TaskStateRule(states, config, data), data.findEntity(2, "K1"));
        for (Map.Entry<StateRule, Entity> rule : entityOfRule.entrySet()) {
            try { rule.getKey().checkEntity(rule.getValue(), 99); } catch (StateException e) { undefined.put(rule.getValue().getId(), e.getErrorCode()); }
        }
        assertEquals(Map.of("T1", -1, "LT1", -1, "K1", -1), undefined);

        // The inactive trip warning listens for state changes while shown, and no longer once closed.
        Field listeners = StateManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        Set<?> stateListeners = (Set<?>) listeners.get(states);
        ActivityController<BasicDialogActivity> warning = Robolectric.buildActivity(BasicDialogActivity.class,
                new Intent().putExtra(BasicDialogActivity.EXTRA_FRAGMENT_CLASS, InactiveTripWarningDialog.class.getName())).setup();
        assertTrue(stateListeners.stream().anyMatch(InactiveTripWarningDialog.class::isInstance));
        warning.destroy();
        assertTrue(stateListeners.stream().noneMatch(InactiveTripWarningDialog.class::isInstance));
    }
}
