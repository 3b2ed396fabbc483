package com.zenvolio.service.reporting.views;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.capture.CaptureController;
import com.zenvolio.service.capture.CaptureListener;
import com.zenvolio.service.capture.views.CaptureFragment;
import com.zenvolio.service.reporting.Question;
import com.zenvolio.service.reporting.ReportingController;
import com.zenvolio.service.service.actions.ImageButtonAction;
import com.zenvolio.service.service.actions.ServiceActionManager;
import com.zenvolio.service.util.widget.ImageStateButton;
import com.zenvolio.service.util.widget.ServiceActionButton;

import java.util.List;

/**
 * Captures pictures, signatures, scans or documents as the answer to a single question.
 */
public class QuestionCaptureActivity extends Activity implements CaptureListener {

    public static final String PICTURE_TYPE = "picture";
    public static final String SIGNATURE_TYPE = "signature";
    public static final String SCAN_TYPE = "scan";
    public static final String DOCUMENT_TYPE = "document";

    public static final String QUESTION_ID_KEY = "qId";
    public static final String STORE_ID_KEY = "storeId";
    public static final String CAPTURE_TYPE_KEY = "captureType";

    // Managers
    private CaptureController captureManager;
    private ReportingController reportingController;

    // Buttons
    private ImageStateButton captureButton;

    // The id of the current question (intent)
    private String questionId;

    private String captureType;

    // The current question
    private Question question;

    // The current store id
    private String storeId;

    /**
     * questionId and storeId come from saved state first, then from the intent or the current
     * answer. captureType is always read from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.reportingServiceName);
        }

        // Retrieve the application environment
        FWController application = FWController.getInstance();
        captureManager = application.getCaptureService();
        reportingController = (ReportingController) application.getQuestionService();


        // Retrieve the id of the question of which we capture the pictures
        if (savedInstanceState != null) {
            String tmp = savedInstanceState.getString(QUESTION_ID_KEY);
            if (tmp != null) {
                questionId = tmp;
            }

            tmp = savedInstanceState.getString(STORE_ID_KEY);
            if (tmp != null) {
                storeId = tmp;
            }
        }

        Intent intent = getIntent();

        captureType = intent.getStringExtra(CAPTURE_TYPE_KEY);


        if (questionId == null) {
            questionId = intent.getStringExtra(QUESTION_ID_KEY);
        }

        question = reportingController.getQuestion(questionId);

        // Retrieve the store id from the current answer
        if (storeId == null) {
            // The current answer must be a String or null, because it is cast to String here.
            storeId = (String) reportingController.getAnswer(question);
        }

        // Create UI components
        setContentView(R.layout.reporting_picture);

        // Configure activity chrome
        ((TextView) findViewById(R.id.serviceTitle)).setText(R.string.reportingServiceName);
        ((TextView) findViewById(R.id.serviceSubTitle)).setText(reportingController.getQuestionPathTitle());
        ((TextView) findViewById(R.id.reportingPictureQuestion)).setText(question.getLabel(getResources().getConfiguration().locale.getLanguage(), reportingController.getDefaultLanguage()));

        // This must run before updateViewControls, which dereferences captureButton.
        addActionButtons();
        updateViewControls();

        // Capture starts only on the first creation. After recreation the restored storeId is
        // reused and no new capture is started.
        if (savedInstanceState == null) {
            // Pass control to the capture manager to handle the capture process
            boolean started = captureManager.startCapture(storeId, this);
            if (!started) {
                // The capture could not be started -> cancel it
                captureManager.onCaptureCancelled();
            }
        }

        super.onCreate(savedInstanceState);
    }

    private void addActionButtons() {

        // Add action buttons
        ServiceActionManager actionManager = new ServiceActionManager();

        // Create fragment transaction
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();


        // Next button
        captureButton = new ServiceActionButton(getApplicationContext(), "btn_action_complete");
        captureButton.setOnClickListener(new QuestionCaptureClickListener(this));

        // Add button to fragment
        ImageButtonAction validateAction = new ImageButtonAction("validate", captureButton);
        actionManager.addAction(validateAction);
        fragmentTransaction.replace( R.id.reporting_picture_overview, actionManager );

        // Commit changes
        fragmentTransaction.commit();
    }

    /**
     * Cancels the capture and the current question.
     */
    @Override
    public void onBackPressed() {

        // Cancel all started capture processes
        captureManager.onCaptureCancelled();

        // No capture was added -> clear the store id and the answer
        if (storeId != null) {
           // The answer is cleared only when no capture remains. Otherwise both storeId and the
           // stored answer are kept.
           List captures = captureManager.listCaptures(storeId);
           if (captures == null || captures.isEmpty()) {
               storeId = null;
               reportingController.updateAnswer(question, null);
           }

        }


        // Cancel current question processing
        reportingController.cancelQuestion();

        super.onBackPressed();

        finish();
    }

    @Override
    protected void onResume() {

        // Update the UI
        updateViewControls();

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // With no question id nothing is written, not even the superclass state.
        if (questionId == null) return;

        // Save the question id for later use
        outState.putString(QUESTION_ID_KEY, questionId);

        // Save the store id
        outState.putString(STORE_ID_KEY, storeId);

        super.onSaveInstanceState(outState);
    }

    public void handleValidate(View view) {
        completeQuestion();
    }

    /**
     * Updates the controls of the activity (enabled status)
     */
    private void updateViewControls() {

        // Get the cached pictures for the current question
        List captures = captureManager.listCaptures(storeId);

        System.out.println("QuestionPictureActivity.updateViewControls() : Captures = " + captures + " ; store id =  " + storeId + " ; question = " +
                question);

        // We can not do anything if we do not have any captures...
        captureButton.setEnabled(captures != null && !captures.isEmpty());
    }

    /**
     * Completes the handling of this question.
     */
    private void completeQuestion() {

        // Handled ok !
        captureManager.onCaptureCompleted();

        // The answer to a capture question is the store id, not the captured content.
        reportingController.updateAnswer(question, storeId);

        // Pass control to reporting controller
        reportingController.validateInput(question, question.getQuestionOptions(), true);

        finish();
    }

    @Override
    public void onCaptureAdded(String storeId) {
        // The store id is remembered even when no capture type is set and no fragment is added.
        this.storeId = storeId;

        if (captureType == null) return;


        String[] captureIntents = null;

        // Pictures offer two sources, camera and selection. Any other type than the four listed
        // adds no fragment.
        if (PICTURE_TYPE.equals(captureType)) {
            captureIntents = new String[]{"camera", "selectPicture"};
        }
        else if (SIGNATURE_TYPE.equals(captureType)) {
            captureIntents = new String[]{"signature"};
        }
        else if (SCAN_TYPE.equals(captureType)) {
            captureIntents = new String[]{"scan"};
        }
        else if (DOCUMENT_TYPE.equals(captureType)) {
            captureIntents = new String[]{"document"};
        }


        if (captureIntents == null) return;

        // Each call adds another fragment to the container.
        CaptureFragment captureFragment = new CaptureFragment(storeId,  captureIntents);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.reporting_pictures_container, captureFragment);
        transaction.commit();
    }

    @Override
    public void onCaptureRemoved(String storeId) {
        this.storeId = storeId;
        // Only removal refreshes the button state here. Adding a capture does not.
        updateViewControls();
    }

}
