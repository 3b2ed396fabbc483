package com.zenvolio.service.activitymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.reporting.Screens;
import com.zenvolio.service.reporting.views.QuestionKeyboardActivity;
import com.zenvolio.service.reporting.views.QuestionListActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The driver ends an activity that has SUCCEED questions: it runs on until he has answered them,
 * then its report reaches the server and the activity is over (undefined follows).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityEndTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void endWaitsForTheReport() throws Exception {
        Activity login = AppStart.launch(30000);
        Screens.syncQuestionnaires(Screens.questionPath("QP-LOAD", "ACTLOAD", "SUCCEED",
                Screens.question("SEAL", "text", "Seal", "\"required\":true,\"topLevel\":true")));
        Activity switcher = Driver.login(login);
        ActivityTest.choose(switcher, "ACTLOAD");
        Screens.press(Driver.openService(switcher, "activitymanager"), "end");
        QuestionListActivity list = Screens.open(QuestionListActivity.class, 5000);
        ActivityManager2 activities = FWController.getInstance().getActivityManager();
        assertEquals("ACTLOAD", activities.getCurrentActivity().getActivityId());

        Screens.tapRow(list, R.id.reportingList, 0);
        Screens.type(Screens.open(QuestionKeyboardActivity.class, 5000), R.id.reportingKeyboardText, "S-1");
        Screens.press(Screens.open(QuestionListActivity.class, 5000), "validate");
        assertTrue(Screens.awaitReport("QP-LOAD", 10000).contains("AID=ACTLOAD"));
        assertEquals("ACTUN", activities.getCurrentActivity().getActivityId());
    }
}
