package com.zenvolio.service.reporting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import fleet.server.FleetServer;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The screens of the reporting, capture, third-party and diagnostics tests: opens the activities
 * that the app starts, as Android would, and drives their views as the driver does.
 */
public final class Screens {

    /** The activities opened, with their lifecycle controllers. */
    private static final Map<Activity, ActivityController<? extends Activity>> shown = new HashMap<>();

    private Screens() {
    }

    /** The driver logs in (Driver's server sync of the credentials, then the Login screen). */
    public static void login(Activity loginScreen) throws Exception {
        Driver.syncUser(Driver.USER_ID, Driver.USERNAME, Driver.PASSWORD);
        Driver.typeAndPressLogin(loginScreen, Driver.USERNAME, Driver.PASSWORD);
    }

    /**
     * Waits up to timeoutMillis for the app to start an activity of the given class and creates
     * it; the activities started before it are passed over (they stay behind it).
     */
    public static <T extends Activity> T open(Class<T> type, long timeoutMillis) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        List<String> passed = new ArrayList<>();
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                if (next != null) passed.add(next.toString());
                Thread.sleep(50);
            } else if (next.getComponent().getClassName().equals(type.getName())) {
                ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
                shown.put(controller.get(), controller);
                shadowOf(Looper.getMainLooper()).idle();
                return controller.get();
            } else {
                passed.add(next.getComponent().getClassName());
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " started; started instead: " + passed);
    }

    /** Taps the row at position of the list with the given id. */
    public static void tapRow(Activity screen, int listId, int position) {
        AdapterView<?> list = screen.findViewById(listId);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text into the field and presses the keyboard's Done key. */
    public static void type(Activity screen, int fieldId, String text) {
        EditText field = screen.findViewById(fieldId);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The action button (tag "validate", "back", "cancel") of the screen's button bar. */
    public static View button(Activity screen, String action) {
        return screen.getWindow().getDecorView().findViewWithTag(action);
    }

    /** Taps the action button of the screen's button bar. */
    public static void press(Activity screen, String action) {
        View button = button(screen, action);
        if (button == null) throw new AssertionError("no button " + action + " on " + screen);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A question path for activity actId at eventId ("START"/"SUCCEED"), with the given questions. */
    public static String questionPath(String qpId, String actId, String eventId, String... questions) {
        return "{\"qpId\":\"" + qpId + "\",\"actId\":\"" + actId + "\",\"eventId\":\"" + eventId
                + "\",\"defaultLang\":\"en\",\"qpVersion\":\"1\",\"questions\":{\"question\":["
                + String.join(",", questions) + "]}}";
    }

    /** The server's QUESTIONNAIRES list holding these question paths, synced to the device. */
    public static void syncQuestionnaires(String... paths) throws Exception {
        Driver.syncList("QUESTIONNAIRES", "{\"questionPath\":[" + String.join(",", paths) + "]}");
    }

    /** A question; more holds further JSON members (e.g. "\"required\":true"), or is empty. */
    public static String question(String id, String model, String label, String more) {
        return "{\"qId\":\"" + id + "\",\"model\":\"" + model + "\",\"labels\":{\"label\":[{\"lang\":\"en\",\"value\":\""
                + label + "\"}]}" + (more.isEmpty() ? "" : "," + more) + "}";
    }

    /** The options member of a select question: id, label, next question id (or null) per option. */
    public static String options(String... idLabelNext) {
        StringBuilder json = new StringBuilder("\"options\":{\"option\":[");
        for (int i = 0; i < idLabelNext.length; i += 3) {
            if (i > 0) json.append(',');
            json.append("{\"oId\":\"").append(idLabelNext[i]).append("\",");
            if (idLabelNext[i + 2] != null) json.append("\"nextQuestion\":\"").append(idLabelNext[i + 2]).append("\",");
            json.append("\"labels\":{\"label\":[{\"lang\":\"en\",\"value\":\"").append(idLabelNext[i + 1]).append("\"}]}}");
        }
        return json.append("]}").toString();
    }

    /**
     * Waits for the trace (type 0 frame) of the given trace code that the device sends to the
     * server; returns its text.
     */
    public static String awaitTrace(int code, long timeoutMillis) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        do {
            for (FleetServer.Message m : AppStart.server.messages()) {
                if (m.type == 0 && m.text().split(";")[1].equals(Integer.toString(code))) return m.text();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < deadline);
        throw new AssertionError("no trace " + code + " reached the server");
    }

    /** Waits for the activity report trace (code 13) that carries the report of question path qpId. */
    public static String awaitReport(String qpId, long timeoutMillis) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        do {
            for (FleetServer.Message m : AppStart.server.messages()) {
                if (m.type == 0 && m.text().split(";")[1].equals("13") && m.text().contains("\"qpId\":\"" + qpId + "\"")) return m.text();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < deadline);
        throw new AssertionError("no report " + qpId + " reached the server");
    }

    /**
     * The screen gets back the result of the activity it started for a result (the next one in
     * its list of such requests): it pauses while the other one is shown, receives the result,
     * and resumes.
     */
    public static void result(Activity screen, int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        if (request == null) throw new AssertionError(screen + " started no activity for a result");
        ActivityController<? extends Activity> controller = shown.get(screen);
        controller.pause();
        shadowOf(screen).receiveResult(request.intent, resultCode, data);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the screen started for a result, without taking it from the list. */
    public static Intent requested(Activity screen) {
        ShadowActivity.IntentForResult request = shadowOf(screen).peekNextStartedActivityForResult();
        return request == null ? null : request.intent;
    }
}
