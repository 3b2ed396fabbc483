/*
 * Answers a barcode question in the reporting flow. onCreate looks up the question from the qId
 * extra, makes sure the scanner SDK is initialised, and starts its single-scan screen for a
 * result. onActivityResult then either stores the first scanned text as the answer and validates
 * it, or cancels the question. In every path it finishes the activity, using the controller and
 * question fields that onCreate set.
 */
package com.zenvolio.service.reporting.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenvolio.service.FWController;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.reporting.Question;
import com.zenvolio.service.reporting.ReportingController;

import io.gallero.sdk.GalleroSDKInitializer;
import io.gallero.sdk.ui_v2.barcode.BarcodeScannerActivity;
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration;
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiItem;
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeUseCase;
import io.gallero.sdk.ui_v2.common.Palette;
import io.gallero.sdk.ui_v2.common.GalleroColor;

import java.util.List;

public class QuestionBarcodeActivity extends Activity {
    /**
     * onActivityResult matches this code to tell the scanner's reply apart from any other result.
     */
    private static final int REQUEST_CODE_BARCODE = 1;

    private static final Logger LOG = LogManager.createLogger("reporting.views.QuestionBarcodeActivity");

    private ReportingController reportingManager;

    private Question question;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.debug("onActivityResult : requestCode=" + requestCode + " ; resultCode=" + resultCode);
        // Another request code skips both answering and cancelling, and goes straight to
        // finish(). A null intent for the scanner request cancels the question.
        if (requestCode == REQUEST_CODE_BARCODE && data != null) {
            // The result is extracted before resultCode is checked, so its status flags are also
            // available for the not-OK log below.
            BarcodeScannerActivity.Result result = BarcodeScannerActivity.Companion.extractResult(resultCode, data);

            if (resultCode == RESULT_OK) {
                LOG.debug("Gallero result : OK");
                List<BarcodeScannerUiItem> barcodeItems = result.getResult().getItems();
                if (barcodeItems != null && !barcodeItems.isEmpty()) {
                    // Only the first item's text becomes the answer, and any further items are
                    // ignored.
                    String barcodeText = barcodeItems.get(0).getBarcode().getText();
                    LOG.debug("Barcode = " + barcodeText);

                    reportingManager.updateAnswer(question, barcodeText);
                    reportingManager.validateInput(question, question.getQuestionOptions(), true);
                } else {
                    LOG.warn("No barcode items");
                    reportingManager.cancelQuestion();
                }
            } else {
                // The SDK flag is negated, so "sdk = true" in this log means the SDK was
                // initialised.
                LOG.warn("Gallero result not OK : " + resultCode
                        + " ; sdk = " + !result.getSdkIsNotInitialized()
                        + " ; license = " + result.isLicenseInvalid()
                        + " ; timeout = " + result.isAutoCancelledByTimeout()
                );
                reportingManager.cancelQuestion();
            }
        } else if (requestCode == REQUEST_CODE_BARCODE) {
            LOG.warn("Gallero result without data : " + resultCode);
            reportingManager.cancelQuestion();
        }
        // finish() runs for every request code, including unrecognised ones, and before the super
        // call.
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        FWController fwController = (FWController) getApplication();
        reportingManager = (ReportingController) fwController.getQuestionService();

        // The scanner intent is built on the application singleton rather than on this activity.
        Context context = FWController.getInstance();
        String qId = getIntent().getStringExtra("qId");
        question = reportingManager.getQuestion(qId);

        // The SDK's screens end at once unless it was initialised (no licence key is set).
        if (!GalleroSDKInitializer.isInitialized()) new GalleroSDKInitializer().initialize(getApplication());

        BarcodeScannerScreenConfiguration configuration = new BarcodeScannerScreenConfiguration();
        configuration.setUseCase(BarcodeUseCase.singleScanningMode());
        Palette palette = configuration.getPalette();
        palette.setSbColorPrimary(new GalleroColor("#113264"));
        palette.setSbColorSecondary(new GalleroColor("#3C6395"));
        Intent intent = BarcodeScannerActivity.newIntent(context, configuration);
        // The scanner is launched only on a fresh create. A recreated activity, for example after
        // rotation, already has a scan pending, and launching here again would open a second
        // scanner.
        if (savedInstanceState == null) {
            startActivityForResult(intent, REQUEST_CODE_BARCODE);
        }

        super.onCreate(savedInstanceState);
    }


}
