/*
 * Option picker for the question named by the qId extra, in single or multi mode depending on the
 * multi extra. It edits a copy of the stored answer, a map from option id to label, so changes
 * stay local until submit. In single mode a tap replaces the selection and submits at once. In
 * multi mode, taps toggle options and the validate button submits; the button is enabled only
 * while something is selected. Submitting stores the map only if it changed, then validates with
 * the matching option objects and closes the screen.
 */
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
import com.zenvolio.service.reporting.Question;
import com.zenvolio.service.reporting.QuestionOption;
import com.zenvolio.service.reporting.ReportingController;
import com.zenvolio.service.service.actions.ImageButtonAction;
import com.zenvolio.service.service.actions.ServiceActionManager;
import com.zenvolio.service.util.widget.ImageStateButton;
import com.zenvolio.service.util.widget.ServiceActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * (Multi) select options
 */
public class QuestionSelectActivity extends Activity {
	QuestionSelectAdapter adapter;
	ReportingController reportingService;
	/**
	 * Maps option id to label in the device language; it stays null until there is a stored answer
	 * or an option is toggled.
	 */
	HashMap selected;
	private Question question;
	private ImageStateButton validateButton;
	private boolean changed;
	private boolean multi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getActionBar() != null) {
			getActionBar().setTitle(R.string.reportingServiceName);
		}

		reportingService = (ReportingController) ((FWController) getApplication()).getQuestionService();
		Intent callerIntent = this.getIntent();
		question = reportingService.getQuestion(callerIntent.getStringExtra("qId"));
		selected = (HashMap) this.reportingService.getAnswer(question);
		if (selected != null) {
			// Copied so that toggles change this copy rather than the map returned by the
			// controller.
			selected = new HashMap(selected);
		}
		multi = callerIntent.getBooleanExtra("multi", false);
		setContentView(R.layout.reporting_select);

		TextView title = (TextView) findViewById(R.id.serviceTitle);
		title.setText(R.string.reportingServiceName);
		TextView subTitle = (TextView) findViewById(R.id.serviceSubTitle);
		subTitle.setText(reportingService.getQuestionPathTitle());

		TextView questionLabel = (TextView) findViewById(R.id.reportingSelectQuestion);
		questionLabel.setText(question.getLabel(getResources().getConfiguration().locale.getLanguage(), reportingService.getDefaultLanguage()));

		adapter = new QuestionSelectAdapter(this, question.getQuestionOptions());
		ListView questionListView = (ListView) findViewById(R.id.reportingSelect);
		questionListView.setOnItemClickListener(new OptionItemClickListener(this));
		questionListView.setAdapter(adapter);
		// setupValidateButton must run first, because updateValidateButton uses the button it
		// creates.
		setupValidateButton();

		updateValidateButton();

		super.onCreate(savedInstanceState);
	}

	private void setupValidateButton() {
		ServiceActionManager sam = new ServiceActionManager();
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		validateButton = new ServiceActionButton(getApplicationContext(), "btn_action_complete");
		validateButton.setOnClickListener(new ValidateClickListener(this));

		ImageButtonAction mb = new ImageButtonAction("validate", validateButton);
		sam.addAction(mb);
		ft.replace(R.id.reporting_select_overview, sam);
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		// The controller is told the question was cancelled before the default back handling
		// closes the screen.
		this.reportingService.cancelQuestion();
		super.onBackPressed();
		this.finish();
	}

	public void handleValidate(View v) {
		this.submitSelection();
	}

	final void toggleOption(QuestionOption option) {
		changed = true;
		// Creates the map on the first toggle when there was no stored answer.
		if (selected == null) {
			selected = new HashMap();
		}
		Object key = selected.get(option.getId());
		// Tapping an option that is already selected removes it in both modes, and the button
		// state and list refresh follow.
		if (key != null) {
			// selected -> unselect
			selected.remove(option.getId());
		} else {
			// Single mode clears the old choice, stores the new one and submits at once, so no
			// button update is needed.
			if (!multi) {
				selected.clear();
				selected.put(option.getId(), option.getLabel(getResources().getConfiguration().locale.getLanguage(), reportingService.getDefaultLanguage()));
				submitSelection();
				return;
			} else {
				selected.put(option.getId(), option.getLabel(getResources().getConfiguration().locale.getLanguage(), reportingService.getDefaultLanguage()));
			}
		}
		this.updateValidateButton();
		this.runOnUiThread(new SelectAdapterRefresher(this));
	}

	private void updateValidateButton() {
		validateButton.setEnabled(selected != null && selected.size() != 0);
	}

	private void submitSelection() {
		// The answer is stored only after a toggle; otherwise the existing answer stays. The
		// validate button is enabled only for a non-empty selection, which keeps selected non-null
		// here.
		if (changed) reportingService.updateAnswer(question, selected);
		List options = new ArrayList();
		Iterator it = selected.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			// Each selected id is mapped back to its option object, in the map's key iteration
			// order.
			QuestionOption op = question.getQuestionOptionById(key);
			options.add(op);
		}
		this.reportingService.validateInput(question, options, true);
		finish();
	}
}
