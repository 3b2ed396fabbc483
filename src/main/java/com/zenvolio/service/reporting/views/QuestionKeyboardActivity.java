package com.zenvolio.service.reporting.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.reporting.Question;
import com.zenvolio.service.reporting.ReportingController;

/**
 * The QuestionKeyboardActivity is responsible to handle input of values of numeric or text questions.
 */
public class QuestionKeyboardActivity extends Activity {

    public static final String INPUT_TYPE_KEY               = "inputType";

    // Managers
    private ReportingController reportingController;

    // Question
    private Question question;

    // Controls
    private EditText inputField;

    private boolean saveOnSubmit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.reportingServiceName);
        }

        FWController application = (FWController) getApplication();

        // Retrieve the application environment
        reportingController = (ReportingController) application.getQuestionService();

        // Create UI components
        setContentView(R.layout.reporting_keyboard);

        // Retrieve the id of the question of which we enter the text or number
        Intent intent = getIntent();

        String questionId = intent.getStringExtra(QuestionCaptureActivity.QUESTION_ID_KEY);

        // Retrieve the current question
        question = reportingController.getQuestion(questionId);

        // Configure activity chrome

        ((TextView) findViewById(R.id.serviceTitle)).setText(R.string.reportingServiceName);
        ((TextView) findViewById(R.id.serviceSubTitle)).setText(reportingController.getQuestionPathTitle());

        ((TextView) findViewById(R.id.reportingKeyboardQuestion)).setText( question.getLabel( getResources().getConfiguration().locale.getLanguage(), reportingController.getDefaultLanguage() ) );

        inputField = (EditText) findViewById(R.id.reportingKeyboardText);


        // -1 means no extra was given, so the input type from the layout is kept.
        int inputType = getIntent().getIntExtra(INPUT_TYPE_KEY, -1);

        if (inputType != -1) {
            inputField.setInputType(inputType);
        }

        // When there is a current answer to the question, tell the
        // user...
        String tmp = (String) reportingController.getAnswer(question);
        if (tmp != null) {

            // Numeric
            if ( (inputField.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) == InputType.TYPE_NUMBER_FLAG_DECIMAL) {
                tmp = tmp.replace(",", ".");
            }

            inputField.setText(tmp);
        }

        inputField.setOnEditorActionListener(new KeyboardDoneListener(this));
        // Set after the current answer is shown, so that text is not cut to 255 characters. The
        // limit applies to later input.
        inputField.setFilters( new InputFilter[] {new InputFilter.LengthFilter( 255 ) } );
        inputField.requestFocus();

        super.onCreate(savedInstanceState);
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

    @Override
    protected void onPause() {
        // The keyboard is hidden on both pause and destroy, so it does not stay on screen after
        // leaving.
        hideKeyboard();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        hideKeyboard();
        super.onDestroy();
    }

    /**
     * This method gets called from the KeyboardDoneListener when the user is
     * done inputting ...
     */
    public void submitAnswer() {
        // When saveOnSubmit is false, the stored answer is left as it is and goes straight to
        // validation.
        if ( saveOnSubmit ) {
        		String answer = inputField.getEditableText().toString();
        		// Whitespace-only input counts as no answer. That cancels the question and leaves
        		// any earlier answer unchanged, rather than clearing it.
        		if ( "".equals( answer.trim() ) ) {
        			answer = null;
        		} 
        		else {
        			// Trim
        			answer = answer.trim();
        			// Numeric
        			if ( (inputField.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) == InputType.TYPE_NUMBER_FLAG_DECIMAL) {
        				// A dot is turned into a comma, so "3.5" is saved as "3,5".
        				answer = answer.replace(".", ",");
        			}
        		}
        		// Update answer
        		if ( answer != null ) {
        			reportingController.updateAnswer( question, answer );
        		}
        		// Cancel the input when there is no answer
        		if ( answer == null ) {
        			reportingController.cancelQuestion();
        			finish();
        			return;
        		}
        }

        // Pass control to evaluation engine
        reportingController.validateInput( question, question.getQuestionOptions(), true );
        finish();
    }

    /**
     * Force hiding the keyboard (shown in case you go back...)
     */
    private void hideKeyboard() {

        InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }
}
