package com.zenvolio.service.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.R;
import com.zenvolio.service.reporting.views.QuestionDynamicSelectActivity;
import com.zenvolio.service.reporting.views.QuestionGetListActivity;
import com.zenvolio.service.reporting.views.QuestionKeyboardActivity;
import com.zenvolio.service.reporting.views.QuestionListActivity;
import com.zenvolio.service.reporting.views.QuestionSelectActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Answers kept by one report feed the next: the login report stores the trailers chosen ("store")
 * and adds the seal number to a list ("storelist"); the report that follows offers those trailers
 * as the options of a dynamic select ("getidlist") and the seal numbers as a list to pick from
 * ("getlist").
 */
@RunWith(RobolectricTestRunner.class)
public class ReportListsTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void storedAnswersAreOfferedByTheNextReport() throws Exception {
        Activity login = AppStart.launch(30000);
        Screens.syncQuestionnaires(
                Screens.questionPath("QP-LI", "ACTLI", "SUCCEED",
                        Screens.question("TRAILERS", "multi", "Trailers", "\"topLevel\":true,"
                                + "\"actions\":{\"action\":[{\"type\":\"store\",\"value\":\"trailers\"}]},"
                                + Screens.options("T1", "Trailer one", null, "T2", "Trailer two", null, "T3", "Trailer three", null)),
                        Screens.question("SEAL", "text", "Seal", "\"topLevel\":true,"
                                + "\"actions\":{\"action\":[{\"type\":\"storelist\",\"value\":\"seals\"}]}")),
                Screens.questionPath("QP-UN", "ACTUN", "START",
                        Screens.question("COUPLED", "single", "Coupled trailer", "\"topLevel\":true,"
                                + "\"actions\":{\"action\":[{\"type\":\"getidlist\",\"value\":\"trailers\"}]}"),
                        Screens.question("SEAL_SEEN", "text", "Seal seen", "\"topLevel\":true,"
                                + "\"actions\":{\"action\":[{\"type\":\"getlist\",\"value\":\"seals\"}]}")));
        Screens.login(login);

        QuestionListActivity list = Screens.open(QuestionListActivity.class, 15000);
        Screens.tapRow(list, R.id.reportingList, 0);
        QuestionSelectActivity trailers = Screens.open(QuestionSelectActivity.class, 5000);
        Screens.tapRow(trailers, R.id.reportingSelect, 0);
        Screens.tapRow(trailers, R.id.reportingSelect, 2);
        Screens.press(trailers, "validate");
        Screens.tapRow(Screens.open(QuestionListActivity.class, 5000), R.id.reportingList, 1);
        Screens.type(Screens.open(QuestionKeyboardActivity.class, 5000), R.id.reportingKeyboardText, "S-7781");
        Screens.press(Screens.open(QuestionListActivity.class, 5000), "validate");

        // the next report: the trailers stored are the options, the seal is offered from the list
        list = Screens.open(QuestionListActivity.class, 10000);
        Screens.tapRow(list, R.id.reportingList, 0);
        QuestionDynamicSelectActivity coupled = Screens.open(QuestionDynamicSelectActivity.class, 5000);
        ListView options = coupled.findViewById(R.id.reportingSelect);
        assertEquals(2, options.getAdapter().getCount());
        Screens.tapRow(coupled, R.id.reportingSelect, 0);
        Screens.tapRow(Screens.open(QuestionListActivity.class, 5000), R.id.reportingList, 1);
        QuestionGetListActivity seals = Screens.open(QuestionGetListActivity.class, 5000);
        assertEquals("S-7781", ((ListView) seals.findViewById(R.id.reportingSelect)).getAdapter().getItem(0));
        Screens.tapRow(seals, R.id.reportingSelect, 0);
        QuestionKeyboardActivity seal = Screens.open(QuestionKeyboardActivity.class, 5000);
        Screens.type(seal, R.id.reportingKeyboardText, "S-7781");
        Screens.press(Screens.open(QuestionListActivity.class, 5000), "validate");

        String report = Screens.awaitReport("QP-UN", 10000);
        assertTrue(report, report.matches(".*\\{\"qId\":\"COUPLED\"\\\\,\"results\":\\{\"result\":\\[\\{\"oId\":\"T[13]\"}]}}.*"));
        assertTrue(report, report.contains("{\"qId\":\"SEAL_SEEN\"\\,\"results\":{\"result\":[{\"value\":\"S-7781\"}]}}"));
    }
}
