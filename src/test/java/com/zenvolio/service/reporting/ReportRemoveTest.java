package com.zenvolio.service.reporting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.R;
import com.zenvolio.service.reporting.views.QuestionGetListActivity;
import com.zenvolio.service.reporting.views.QuestionKeyboardActivity;
import com.zenvolio.service.reporting.views.QuestionListActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A question that removes a stored key ("remove") and adds its answer to a list ("storelist"). */
@RunWith(RobolectricTestRunner.class)
public class ReportRemoveTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void removeActionKeepsTheAnswerStoredInTheList() throws Exception {
        Activity login = AppStart.launch(30000);
        Screens.syncQuestionnaires(
                Screens.questionPath("QP-LI", "ACTLI", "SUCCEED",
                        Screens.question("SEAL", "text", "Seal", "\"topLevel\":true,\"actions\":{\"action\":["
                                + "{\"type\":\"remove\",\"value\":\"old_seal\"},{\"type\":\"storelist\",\"value\":\"seals\"}]}")),
                Screens.questionPath("QP-UN", "ACTUN", "START",
                        Screens.question("SEAL_SEEN", "text", "Seal seen", "\"topLevel\":true,"
                                + "\"actions\":{\"action\":[{\"type\":\"getlist\",\"value\":\"seals\"}]}")));
        Screens.login(login);

        Screens.tapRow(Screens.open(QuestionListActivity.class, 15000), R.id.reportingList, 0);
        Screens.type(Screens.open(QuestionKeyboardActivity.class, 5000), R.id.reportingKeyboardText, "S-7781");
        Screens.press(Screens.open(QuestionListActivity.class, 5000), "validate");

        // the next report offers the seal typed, not the absent value that the remove action looked up
        Screens.tapRow(Screens.open(QuestionListActivity.class, 10000), R.id.reportingList, 0);
        QuestionGetListActivity seals = Screens.open(QuestionGetListActivity.class, 5000);
        assertEquals("S-7781", ((ListView) seals.findViewById(R.id.reportingSelect)).getAdapter().getItem(0));
    }
}
