package com.zenvolio.service.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.reporting.views.QuestionBarcodeActivity;
import com.zenvolio.service.reporting.views.QuestionListActivity;
import io.gallero.sdk.ui_v2.barcode.BarcodeScannerActivity;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A barcode question hands over to the scanning SDK's barcode scanner; its licence check refuses
 * (no key is had), so the scanner ends with the licence error and the question stays unanswered.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportBarcodeTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void barcodeQuestionEndsAtTheLicenceError() throws Exception {
        Activity login = AppStart.launch(30000);
        Screens.syncQuestionnaires(Screens.questionPath("QP-LI", "ACTLI", "SUCCEED",
                Screens.question("PALLET", "barcode", "Pallet label", "\"required\":true,\"topLevel\":true")));
        Screens.login(login);

        QuestionListActivity list = Screens.open(QuestionListActivity.class, 15000);
        Screens.tapRow(list, R.id.reportingList, 0);
        QuestionBarcodeActivity question = Screens.open(QuestionBarcodeActivity.class, 5000);
        BarcodeScannerActivity scanner = Screens.open(BarcodeScannerActivity.class, 5000);
        long deadline = System.currentTimeMillis() + 30000;
        while (!scanner.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        ShadowActivity result = shadowOf(scanner);
        assertEquals(501, result.getResultCode());
        assertTrue(BarcodeScannerActivity.Companion.extractResult(result.getResultCode(), result.getResultIntent()).isLicenseInvalid());

        // the driver is back at the question list, the barcode question unanswered
        shadowOf(question).receiveResult(scanner.getIntent(), result.getResultCode(), result.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(question.isFinishing());
        ReportingController reporting = (ReportingController) FWController.getInstance().getQuestionService();
        assertNull(reporting.getAnswer(reporting.getQuestion("PALLET")));
    }
}
