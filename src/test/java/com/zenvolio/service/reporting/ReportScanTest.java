package com.zenvolio.service.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.core.content.pm.PackageInfoBuilder;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.R;
import com.zenvolio.service.reporting.views.QuestionListActivity;
import com.zenvolio.service.reporting.views.QuestionScanActivity;
import com.zenvolio.service.thirdparty.activity.ScangarooScanActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The report's first question is a document scan that the Scangaroo scanner answers (capture
 * off, scan questions shown); the scan is left out of the report, which reaches the server as
 * valid JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportScanTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void reportWithAScanAnswerIsValidJson() throws Exception {
        Driver.set("capture", "paramEnabled", "false");
        Driver.set("reporting", "paramShowScanQuestions", "true");
        Driver.set("thirdparty", "paramShowAllApplications", "true");
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager())
                .installPackage(PackageInfoBuilder.newBuilder().setPackageName("nl.scangaroo.scanimage").build());
        Activity login = AppStart.launch(30000);
        Screens.syncQuestionnaires(Screens.questionPath("QP-LI", "ACTLI", "SUCCEED",
                Screens.question("CMR", "scan", "Scan the CMR", "\"topLevel\":true")));
        Screens.login(login);

        QuestionListActivity list = Screens.open(QuestionListActivity.class, 15000);
        Screens.tapRow(list, R.id.reportingList, 0);
        Screens.open(QuestionScanActivity.class, 5000);
        ScangarooScanActivity scan = Screens.open(ScangarooScanActivity.class, 5000);
        Screens.result(scan, Activity.RESULT_OK, new Intent().putExtra("output", new String[] {"/sdcard/Efficio/scans/cmr.jpg"}));
        Screens.press(list, "validate");

        String trace = Screens.awaitReport("QP-LI", 10000);
        String json = trace.substring(trace.indexOf("{\"questionPathReport\""), trace.lastIndexOf('}') + 1).replace("\\,", ",");
        JSONObject report = new JSONObject(json).getJSONObject("questionPathReport");
        assertEquals("QP-LI", report.getString("qpId"));
        assertFalse(json, report.has("answers"));
    }
}
