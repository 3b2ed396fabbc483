package com.zenvolio.service.reporting.views;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.capture.CaptureController;
import com.zenvolio.service.reporting.Question;
import com.zenvolio.service.reporting.ReportingController;
import com.zenvolio.service.service.actions.ImageButtonAction;
import com.zenvolio.service.service.actions.ServiceActionManager;
import com.zenvolio.service.util.widget.ImageStateButton;
import com.zenvolio.service.util.widget.ServiceActionButton;

/**
 * Shows the answers of the current step, with back, cancel and validate buttons whose enabled
 * state follows the controller.
 */
public class QuestionListActivity extends Activity {
	
	// Managers
	CaptureController captureManager;
	ReportingController reportingController;
	QuestionListAdapter listAdapter;

	// Buttons
	private ImageStateButton validateButton;
	private ImageStateButton cancelButton;
	private ImageStateButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (getActionBar() != null) {
			getActionBar().setTitle(R.string.reportingServiceName);
		}

		FWController application = (FWController) getApplication();
		
		// Retrieve the application environment
		captureManager = application.getCaptureService();
		reportingController = (ReportingController) application.getQuestionService();

		// Set the new content
		setContentView(R.layout.reporting_list);

		// Set the title
		((TextView) findViewById( R.id.serviceTitle )).setText( R.string.reportingServiceName );

		// Configure activity chrome
		((TextView) findViewById( R.id.serviceSubTitle )).setText( reportingController.getQuestionPathTitle() );

		// QuestionList
		listAdapter = new QuestionListAdapter(this, reportingController.getStepAnswers());
		ListView listView = (ListView) findViewById( R.id.reportingList );
		listView.setOnItemClickListener( new QuestionListItemClickListener( this ) );
		listView.setAdapter(  listAdapter );

		// Button bar
		setupButtons();

		updateButtons();

		// Standard implementation
		super.onCreate( savedInstanceState );

	}

	private void setupButtons() {

		// Add action buttons
		ServiceActionManager actionManager = new ServiceActionManager();

		// Create fragment transaction
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

		// Back button
		backButton = new ServiceActionButton( getApplicationContext(), "btn_action_back" );
		backButton.setOnClickListener( new QuestionListBackListener( this ) );

		// Cancel button
		cancelButton = new ServiceActionButton( getApplicationContext(), "btn_action_cancel" );
		cancelButton.setOnClickListener( new QuestionListCancelListener( this ) );


		// Next button
		validateButton = new ServiceActionButton( getApplicationContext(), "btn_action_complete" );
		validateButton.setOnClickListener( new QuestionListValidateListener( this ) );

		// Add buttons to fragment
		ImageButtonAction backAction = new ImageButtonAction( "back", backButton );
		actionManager.addAction( backAction );
		ImageButtonAction cancelAction = new ImageButtonAction( "cancel", cancelButton );
		actionManager.addAction( cancelAction );
		ImageButtonAction validateAction = new ImageButtonAction( "validate", validateButton );
		actionManager.addAction( validateAction );

		// Commit fragment transaction
		fragmentTransaction.replace( R.id.reporting_list_overview, actionManager );
		fragmentTransaction.commit();
	}
	
	/**
	 * Goes back one step; finishes when that succeeds and we are not at the start.
	 */
	@Override
	public void onBackPressed() {
	    // Go back
		if ( !reportingController.isAtStart() && reportingController.goBack() ) {
			finish();
		}
	}

	/**
	 * Refreshes the list on a new intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// The activity may be reused for a new intent, so the list and buttons are rebuilt from
		// the controller.
		listAdapter.setItems(reportingController.getStepAnswers());
		updateButtons();
		super.onNewIntent(intent);
	}
	
	/**
	 * Refreshes the list when the activity resumes.
	 */
	@Override
	protected void onResume() {
		listAdapter.setItems(reportingController.getStepAnswers());
		updateButtons();
		super.onResume();
	}

	/**
	 * On select event by Listener. Opens the question and passes control
	 * to the reporting controller.
	 * @param question
	 */
	final void selectQuestion(Question question) {
      // Open the selected question
      reportingController.openQuestion(question);
      // Pass control to reporting (directly, not bubbling lists)
      reportingController.selectQuestion(question, true);
	}

	/**
	 * Update the buttons.
	 */
	private void updateButtons() {
		// Validate
		validateButton.setEnabled( reportingController.allQuestionsValid( reportingController.getStepAnswers() ) );
		// Back/cancel
		if (!reportingController.isAtStart()) {
				cancelButton.setEnabled( false );
				backButton.setEnabled( true );
		}
		else if (reportingController.isCancelAllowed()) {
			cancelButton.setEnabled( true );
			backButton.setEnabled( false );
		}
		else {
			cancelButton.setEnabled( false );
			backButton.setEnabled( false );
		}
	}

	public void handleBack(View view) {
		// Unlike onBackPressed, this does not check isAtStart. It relies on the back button being
		// disabled at the start.
		if (reportingController.goBack()) {
			finish();
		}
	}

	public void handleValidate(View view) {
		// The activity stays open when this returns false.
		if ( reportingController.goBackOrFinish() ) {
			finish();
		}
    }

	public void handleCancel(View view) {
		// The activity finishes only when goBackInLoop returns true.
		if (reportingController.goBackInLoop()) {
			finish();
		}
	}
}
