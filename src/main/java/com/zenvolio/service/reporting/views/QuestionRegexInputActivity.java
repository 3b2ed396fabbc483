/*
 * One-line text input for the question named by the qId extra, limited by a regex input filter.
 * The pattern is the question's own regex when it has one; otherwise a built-in pattern is picked
 * by the question model, and the keyboard type follows the same choice. An explicit inputType
 * extra from the caller overrides that keyboard type. The stored answer fills the field, with
 * commas turned into points for decimal keyboards, and submitInput reverses this before giving the
 * trimmed text to the controller. Back cancels the question, and the soft keyboard is hidden on
 * pause and on destroy.
 */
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
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.reporting.Question;
import com.zenvolio.service.reporting.ReportingController;
import com.zenvolio.service.util.text.RegexInputFilter;

/**
 * One line keyboard with regex support for input
 */
public class QuestionRegexInputActivity extends Activity {

    /**
     * Intent extra holding an exact InputType; when present, it overrides every type chosen from
     * the question.
     */
    public static final String INPUT_TYPE_EXTRA = "inputType";
    private static final Logger LOG = LogManager.createLogger("reporting.views.QuestionRegexInputActivity");

    /**
     * Three letters, then one of u, j or z in either case, then seven digits; for example,
     * ABCU1234567 matches.
     */
    private static String CONTAINER_REGEX = "^[a-zA-Z]{3}[uUjJzZ]{1}[0-9]{7}$"; //NON-NLS
    /**
     * Day 1 to 31 and month 1 to 12, each with an optional leading zero, followed by four year
     * digits, all separated by dashes.
     */
    private static String DATE_REGEX = "^(0?[1-9]|1[0-9]|2[0-9]|3(0|1))\\-(0?[1-9]|1[0-2])\\-\\d{4}$"; //NON-NLS
    /**
     * The same date form, followed by one space and a 24-hour time with hour 0 to 23 and two-digit
     * minutes.
     */
    private static String DATETIME_REGEX = "^(0?[1-9]|1[0-9]|2[0-9]|3(0|1))\\-(0?[1-9]|1[0-2])\\-\\d{4}[ ](0?[0-9]|1[0-9]|2[0-3]):[0-5][0-9]$"; //NON-NLS
    /**
     * 24-hour time: 9:05 and 23:59 match, while 24:00 does not.
     */
    private static String TIME_REGEX = "^(0?[0-9]|1[0-9]|2[0-3]):[0-5][0-9]$"; //NON-NLS
    /**
     * 0, or one to three digits without a leading zero, so the range is 0 to 999.
     */
    private static String DURATION_REGEX = "^(?:0|[1-9]\\d{0,2})$"; //NON-NLS
    /**
     * Zero, or optional minus with no leading zero: "0" and "-42" match, "042" does not.
     */
    private static String NUMERIC_INTEGER_REGEX = "^(?:0|-?[1-9]\\d*)$"; //NON-NLS

    Question question;
    EditText input;
    private ReportingController reportingService;
    private boolean saveOnSubmit = true;
    /**
     * Set only by applyFilter; it stays null when no regex branch applies, and matchesRegex needs
     * it to be set.
     */
    private RegexInputFilter regexFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.reportingServiceName);
        }

        reportingService = (ReportingController) ((FWController) getApplication()).getQuestionService();

        setContentView(R.layout.reporting_regex);
        Intent callerIntent = this.getIntent();
        // The question is used without a null check, so the qId extra must name an existing
        // question.
        question = reportingService.getQuestion(callerIntent.getStringExtra("qId"));
        TextView title = (TextView) findViewById(R.id.serviceTitle);
        title.setText(R.string.reportingServiceName);
        TextView subTitle = (TextView) findViewById(R.id.serviceSubTitle);
        subTitle.setText(reportingService.getQuestionPathTitle());

        TextView questionLabel = (TextView) findViewById(R.id.reportingKeyboardQuestion);
        questionLabel.setText(question.getLabel(getResources().getConfiguration().locale.getLanguage(), reportingService.getDefaultLanguage()));

        input = (EditText) findViewById(R.id.reportingKeyboardText);
        // Read here, but written into the field only at the end, once the final input type and its
        // decimal flag are known.
        String answer = (String) this.reportingService.getAnswer(question);
        input.setOnEditorActionListener(new RegexEditorActionListener(this));

        input.addTextChangedListener(new RegexInputWatcher(this));
        input.setOnClickListener(new InputCursorClickListener(this));

        // A custom regex takes priority over the model; its keyboard is the question's keyboard
        // string parsed as an integer InputType.
        if (question.getRegex() != null) {
            LOG.debug("Using custom regex '" + question.getRegex() + "'");
            applyFilter(new RegexInputFilter(question.getRegex()));
            if (question.getHint() != null) {
                input.setHint(question.getHint());
            }
            if (question.getKeyboard() != null) {
                try {
                    int inputType = Integer.parseInt(question.getKeyboard());
                    input.setInputType(inputType);
                } catch (NumberFormatException e) {
                    LOG.warn("Unable to parse keyboard input type : '" + question.getKeyboard() + "'");
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                }
            } else {
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            }
        } else if ("container".equals(question.getModel())) {
            applyFilter(new RegexInputFilter(CONTAINER_REGEX));
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        } else if ("date".equals(question.getModel())) {
            applyFilter(new RegexInputFilter(DATE_REGEX));
            input.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
            input.setHint("DD-MM-YYYY"); //NON-NLS
        } else if ("datetime".equals(question.getModel())) {
            applyFilter(new RegexInputFilter(DATETIME_REGEX));
            input.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_NORMAL);
            input.setHint("DD-MM-YYYY HH:MM"); //NON-NLS
        } else if ("time".equals(question.getModel())) {
            applyFilter(new RegexInputFilter(TIME_REGEX));
            input.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
            input.setHint("HH:MM"); //NON-NLS
        } else if ("duration".equals(question.getModel())) {
            applyFilter(new RegexInputFilter(DURATION_REGEX));
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("numeric_integer".equals(question.getModel())) {
            applyFilter(new RegexInputFilter(NUMERIC_INTEGER_REGEX));
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        // if the calling intent has an exact keyboard type defined, override
        // whatever we had before.
        int inputType = getIntent().getIntExtra(INPUT_TYPE_EXTRA, -1);
        // -1 is the default returned when the extra is absent, so an absent extra keeps the type
        // chosen above.
        if (inputType != -1) {
            input.setInputType(inputType);
        }

        LOG.debug("Using keyboard input type = " + input.getInputType());

        // we want to disable suggestions
        int type = input.getInputType();
        // The no-suggestions flag is ORed in after any override, so it is also added to a type the
        // caller passed.
        type = type | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        input.setInputType(type);
        // Read back after setInputType so that the decimal check below sees the final type.
        int keyboardType = input.getInputType();

        if (answer != null) {
            // if the field contains a number, make it point for comma
            if ((keyboardType & InputType.TYPE_NUMBER_FLAG_DECIMAL) == InputType.TYPE_NUMBER_FLAG_DECIMAL) {
                // we present numbers with a , but the edit fields uses . -> replace
                answer = answer.replace(",", "."); //NON-NLS
            }
            input.setText(answer);
            // Puts the cursor at the end of the prefilled text.
            input.setSelection(input.getText().length());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // The controller is told the question was cancelled before the default back handling
        // closes the screen.
        this.reportingService.cancelQuestion();
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onPause() {
        // Hidden on pause as well as on destroy, so the keyboard is dismissed whenever this screen
        // leaves the foreground.
        hideKeyboard();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        hideKeyboard();
        super.onDestroy();
    }

    /**
     * Keeps the filter for matchesRegex and makes it the field's only input filter, replacing any
     * filters set by the layout.
     */
    private void applyFilter(RegexInputFilter f) {
        this.regexFilter = f;
        this.input.setFilters(new InputFilter[]{f});
    }

    /**
     * Delegates to the active filter, so applyFilter must have run first.
     */
    boolean matchesRegex(String value) {
        return regexFilter.matchesPattern(value);
    }

    /**
     * Called from submit button, hide keyboard and notify service
     */
    public void submitInput() {
        String answer = null;
        if (saveOnSubmit) {
            String input_text = this.input.getEditableText().toString();
            // Blank or whitespace-only text counts as no answer; the question is then cancelled
            // and the screen closes without validating.
            if ("".equals(input_text.trim())) {
                answer = null;
            } else {
                // The trimmed text is stored; with a decimal keyboard, 3.5 is saved as 3,5,
                // matching the conversion used for the prefill.
                answer = input_text.trim();

                if ((this.input.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) == InputType.TYPE_NUMBER_FLAG_DECIMAL) {
                    // we present numbers with a , but the edit fields uses . -> replace
                    answer = answer.replace(".", ","); //NON-NLS
                }
            }

            // parseAnswer runs only for a non-empty answer, before validateInput below.
            if (answer != null)
                this.reportingService.parseAnswer(question, answer);
            
            if (answer == null) {
                this.reportingService.cancelQuestion();
                finish();
                return;
            }
        }
        // Validation uses the question's own options, and the screen then closes.
        this.reportingService.validateInput(this.question, this.question.getQuestionOptions(), true);
        finish();
    }

    /**
     * Uses the input field's window token, so input must have been assigned in onCreate.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
