package com.zenvolio.service.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.R;
import com.zenvolio.service.reporting.views.QuestionKeyboardActivity;
import com.zenvolio.service.reporting.views.QuestionListActivity;
import com.zenvolio.service.reporting.views.QuestionLoopActivity;
import com.zenvolio.service.reporting.views.QuestionRegexInputActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules a report's answers rest on: a required question keeps the report from being
 * completed, a regex question refuses an answer that does not match (a date question's answer is
 * reported in ISO form), and a loop question collects one entry per pass, each reported.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void requiredRegexAndLoopQuestions() throws Exception {
        Activity login = AppStart.launch(30000);
        Screens.syncQuestionnaires(Screens.questionPath("QP-LI", "ACTLI", "SUCCEED",
                Screens.question("INSPECTED", "date", "Last inspection", "\"required\":true,\"topLevel\":true"),
                Screens.question("TRAILER", "text", "Trailers", "\"loop\":true,\"topLevel\":true")));
        Screens.login(login);

        // required: the report cannot be completed while the date is unanswered
        QuestionListActivity list = Screens.open(QuestionListActivity.class, 15000);
        assertFalse(Screens.button(list, "validate").isEnabled());

        // regex: an incomplete date is refused, the screen stays; a full one is taken
        Screens.tapRow(list, R.id.reportingList, 0);
        QuestionRegexInputActivity date = Screens.open(QuestionRegexInputActivity.class, 5000);
        Screens.type(date, R.id.reportingKeyboardText, "12-03-20");
        assertFalse(date.isFinishing());
        // a digit typed in the middle (the month's missing 0) lands where the cursor is
        EditText field = date.findViewById(R.id.reportingKeyboardText);
        field.setText("12-3-2024");
        field.getText().insert(3, "0");
        assertEquals("12-03-2024", field.getText().toString());
        Screens.type(date, R.id.reportingKeyboardText, "12-03-2024");
        assertTrue(date.isFinishing());
        list = Screens.open(QuestionListActivity.class, 5000);
        assertTrue(Screens.button(list, "validate").isEnabled());

        // loop: two trailers, the second added from the loop screen
        Screens.tapRow(list, R.id.reportingList, 1);
        Screens.type(Screens.open(QuestionKeyboardActivity.class, 5000), R.id.reportingKeyboardText, "TR-1");
        QuestionLoopActivity loop = Screens.open(QuestionLoopActivity.class, 5000);
        ListView entries = loop.findViewById(R.id.reportingLoopList);
        ViewGroup footer = (ViewGroup) entries.getAdapter().getView(1, null, entries);
        footer.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.type(Screens.open(QuestionKeyboardActivity.class, 5000), R.id.reportingKeyboardText, "TR-2");
        loop = Screens.open(QuestionLoopActivity.class, 5000);
        assertEquals(2, ((ListView) loop.findViewById(R.id.reportingLoopList)).getAdapter().getCount() - 1);
        Screens.press(loop, "validate");
        Screens.press(Screens.open(QuestionListActivity.class, 5000), "validate");

        String report = Screens.awaitTrace(13, 10000);
        assertTrue(report, report.contains("{\"qId\":\"INSPECTED\"\\,\"results\":{\"result\":[{\"value\":\"2024-03-12"));
        assertTrue(report, report.contains("{\"qId\":\"TRAILER\"\\, \"loops\":{ \"loop\":[{\"answers\":{ \"answer\":[{\"qId\":\"TRAILER\"\\,\"results\":{\"result\":[{\"value\":\"TR-1\"}]}}]}}"
                + "\\,{\"answers\":{ \"answer\":[{\"qId\":\"TRAILER\"\\,\"results\":{\"result\":[{\"value\":\"TR-2\"}]}}]}}]}}"));
    }
}
