package com.zenvolio.service.reporting.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.reporting.Question;
import com.zenvolio.service.reporting.ReportingController;

import java.util.HashMap;
import java.util.List;

/**
 * Lets the user pick the answer to a question from a stored list of values.
 */
public class QuestionGetListActivity extends Activity {
	
	// Managers
	private ReportingController reportingController;

	// Question
	private HashMap selectedValues;
	private Question question;
	QuestionGetListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (getActionBar() != null) {
			getActionBar().setTitle(R.string.reportingServiceName);
		}

		FWController application = (FWController) getApplication();
		// Retrieve the application environment
		reportingController = (ReportingController) application.getQuestionService();

		// Retrieve the id of the question to answer
		Intent intent = getIntent();
		String questionId = intent.getStringExtra( QuestionCaptureActivity.QUESTION_ID_KEY );

		// Retrive the question
		question = reportingController.getQuestion( questionId );
		// Create UI components
		setContentView( R.layout.reporting_select );
		// Configure activity chrome
		((TextView) findViewById( R.id.serviceTitle ) ).setText(R.string.reportingServiceName);
		((TextView) findViewById( R.id.serviceSubTitle ) ).setText (reportingController.getQuestionPathTitle());
		((TextView) findViewById( R.id.reportingSelectQuestion ) ).setText( question.getLabel( getResources().getConfiguration().locale.getLanguage(), reportingController.getDefaultLanguage() ) );
		// Populate the question options
		Object getListAction = question.getActions().get("getlist");
		// The "getlist" action value is used as the key for a stored value, which must be a List.
		List items = (List) reportingController.getStoredValue(getListAction);
		adapter = new QuestionGetListAdapter( this, items );
		ListView listView = (ListView) findViewById( R.id.reportingSelect );
		listView.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
		listView.setOnItemClickListener( new QuestionGetListItemClickListener( this ) );
		listView.setAdapter( adapter );
		super.onCreate( savedInstanceState );
	}

	/**
	 * Cancels the current question.
	 */
	@Override
	public void onBackPressed() {
		// Cancel current question processing
		reportingController.cancelQuestion();
		super.onBackPressed();
		finish();
	}

	/**
	 * On select event by Listener
	 * @param value
	 * @param index
	 */
	final void onValueSelected(String value, int index ) {
		selectedValues = new HashMap();
		selectedValues.put( new Integer(0), value );
		submitSelection();
	}

	private void submitSelection() {
      // For single and multi select models, update question with the value map
      if ( question.getSelectionModel() == 2 || question.getSelectionModel() == 3 ) {
          reportingController.updateAnswer( question, selectedValues );
      }
      // Other models: update question with the first value
      else {
          reportingController.updateAnswer( question, (String) selectedValues.get( new Integer( 0 ) ) );
      }
      // Pass control back to the reporting controller (no input needed anymore here)
      reportingController.selectQuestion( question, false );
      finish();
	}
}
