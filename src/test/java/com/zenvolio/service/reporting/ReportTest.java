package com.zenvolio.service.reporting;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.R;
import com.zenvolio.service.reporting.views.QuestionKeyboardActivity;
import com.zenvolio.service.reporting.views.QuestionListActivity;
import com.zenvolio.service.reporting.views.QuestionSelectActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The driver answers the report that the server's QUESTIONNAIRES list asks at the end of the
 * login activity: a select question whose option leads to a text question; the report reaches
 * the server in the activity report trace.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void driverAnswersTheLoginReport() throws Exception {
        Activity login = AppStart.launch(30000);
        Screens.syncQuestionnaires(Screens.questionPath("QP-LI", "ACTLI", "SUCCEED",
                Screens.question("CHECK", "single", "Vehicle check", "\"required\":true,\"topLevel\":true,"
                        + Screens.options("OK", "All good", null, "DEFECT", "Defect", "DEFECT_TEXT")),
                Screens.question("DEFECT_TEXT", "text", "Describe the defect", "\"required\":true")));
        Screens.login(login);

        QuestionListActivity list = Screens.open(QuestionListActivity.class, 15000);
        Screens.tapRow(list, R.id.reportingList, 0);
        Screens.tapRow(Screens.open(QuestionSelectActivity.class, 5000), R.id.reportingSelect, 1);
        Screens.tapRow(Screens.open(QuestionListActivity.class, 5000), R.id.reportingList, 0);
        Screens.type(Screens.open(QuestionKeyboardActivity.class, 5000), R.id.reportingKeyboardText, "Left mirror, broken");
        Screens.press(Screens.open(QuestionListActivity.class, 5000), "validate");
        Screens.press(Screens.open(QuestionListActivity.class, 5000), "validate");

        String report = Screens.awaitTrace(13, 10000);
        assertTrue(report, report.contains("AID=ACTLI"));
        assertTrue(report, report.contains("\"qpId\":\"QP-LI\""));
        assertTrue(report, report.contains("{\"qId\":\"CHECK\"\\,\"results\":{\"result\":[{\"oId\":\"DEFECT\"}]}}"));
        assertTrue(report, report.contains("{\"qId\":\"DEFECT_TEXT\"\\,\"results\":{\"result\":[{\"value\":\"Left mirror\\, broken\"}]}}"));
    }
}
