/*
 * Lists the entries of one loop question, found through the qId intent extra; if no question
 * matches, the screen finishes at once. Entries come from the controller's answer map, where the
 * loop question maps to a List of Maps and each Map holds that entry's value under the same
 * question. Edit and add tell the controller which entry to work on, reselect the question and
 * close this screen. Back and validate exit the loop and close it, and removal asks for
 * confirmation first.
 */
package com.zenvolio.service.reporting.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.reporting.Question;
import com.zenvolio.service.reporting.ReportingController;
import com.zenvolio.service.service.actions.ImageButtonAction;
import com.zenvolio.service.service.actions.ServiceActionManager;
import com.zenvolio.service.util.widget.ImageStateButton;
import com.zenvolio.service.util.widget.ServiceActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity to display a question loop.
 * Requires a question Id extra to function correctly.
 */
public class QuestionLoopActivity extends Activity {

	Question question;
	/**
	 * Index the newly added entry receives, equal to the list size before createLoop; for example,
	 * two entries give 2. undoAdd removes this index.
	 */
	private int newEntryIndex;
	private ReportingController reportingService;
	private ImageStateButton validateButton;
	private QuestionLoopAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getActionBar() != null) {
			getActionBar().setTitle(R.string.reportingServiceName);
		}

		reportingService = (ReportingController) ((FWController) getApplication()).getQuestionService();
		setContentView(R.layout.reporting_loop);

		TextView title = (TextView) findViewById(R.id.serviceTitle);
		title.setText(R.string.reportingServiceName);
		TextView subTitle = (TextView) findViewById(R.id.serviceSubTitle);
		subTitle.setText(reportingService.getQuestionPathTitle());

		Intent callerIntent = this.getIntent();
		question = reportingService.getQuestion(callerIntent.getStringExtra("qId"));
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.reporting_loopfooter, null);
		// super.onCreate still runs before finishing, because Activity requires it; the early
		// return skips the list setup that needs a question.
		if (question == null) {
			super.onCreate(savedInstanceState);
			finish();
			return;
		}

		TextView questionLabel = (TextView) findViewById(R.id.reportingLoopQuestion);
		questionLabel.setText(question.getLabel(getResources().getConfiguration().locale.getLanguage(), reportingService.getDefaultLanguage()));

		List entries = getLoopEntries();
		adapter = new QuestionLoopAdapter(this, entries);

		ListView questionListView = (ListView) findViewById(R.id.reportingLoopList);
		// The footer is added before setAdapter, and the false flag marks it as not selectable.
		questionListView.addFooterView(layout, null, false);
		questionListView.setOnItemClickListener(new LoopItemClickListener(this));

		questionListView.setAdapter(adapter);
		setupValidateButton();

		super.onCreate(savedInstanceState);
	}

	/**
	 * Puts a validate button into a new action-manager fragment that replaces the overview
	 * container; its clicks reach handleValidate.
	 */
	private void setupValidateButton() {
		ServiceActionManager sam = new ServiceActionManager();
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		validateButton = new ServiceActionButton(getApplicationContext(), "btn_action_complete");
		validateButton.setOnClickListener(new LoopValidateListener(this));

		ImageButtonAction mb = new ImageButtonAction("validate", validateButton);
		sam.addAction(mb);
		ft.replace(R.id.reporting_loop_overview, sam);
		ft.commit();
	}

	/**
	 * Edit loop entry.
	 */
	public void editEntry(int position) {
		// The controller is told which entry to edit before the question is selected again, and
		// then this screen closes.
		this.reportingService.enterLoop(question, position);
		this.reportingService.selectQuestion(question, true);
		this.finish();
	}

	@Override
	public void onBackPressed() {
		this.reportingService.exitLoop();
		this.finish();
	}

	public void handleBack(View v) {
		this.reportingService.exitLoop();
		this.finish();
	}

	public void handleValidate(View v) {
		this.reportingService.exitLoop();
		this.finish();
	}

	public void handleAdd(View v) {
		// The answer list for the question must already exist, or size() throws; its current size
		// becomes the index of the entry createLoop adds.
		newEntryIndex = ((List) this.reportingService.getQuestionAnswers().get(question)).size();
		this.reportingService.createLoop(question);
		this.reportingService.selectQuestion(question, true);
		this.finish();
	}

	public void handleRemove(View v) {
		// Removal waits for confirmation; the clicked view is passed on because its tag carries
		// the entry index.
		AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Dialog));
		alert.setTitle(R.string.confirm);
		alert.setMessage(R.string.confirmDelete).setCancelable(false).setPositiveButton(R.string.yes, new LoopRemoveConfirmListener(this, v))
				.setNegativeButton(R.string.no, new LoopCancelListener(this));
		alert.show();
	}

	/**
	 * Removes the entry at the index recorded by this instance's last handleAdd.
	 */
	public void undoAdd() {
		this.removeEntry(newEntryIndex);
	}

	/**
	 * After removal, the adapter is reloaded from the controller's answers so the rows follow the
	 * new list.
	 */
	final void removeEntry(int index) {
		this.reportingService.removeLoop(question, index);
		adapter.updateItems(getLoopEntries());
	}

	/**
	 * Returns an empty list when there is no answer list yet, and skips entries whose map holds no
	 * value for the question.
	 */
	public List getLoopEntries() {
		List result = new ArrayList();
		List entries = (List) this.reportingService.getQuestionAnswers().get(question);
		if (entries == null) return result;
		for (Map obj : (List<Map>) entries) {
			Object stringValue = obj.get(question);
			if (stringValue != null) result.add(stringValue);
		}
		return result;
	}
}
