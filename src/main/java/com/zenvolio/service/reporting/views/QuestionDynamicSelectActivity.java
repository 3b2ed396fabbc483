/*
 * Shows a selection question whose options come from a stored id-to-label map, which the
 * question's getidlist action names, not from the question's own options. The user taps rows to
 * toggle them. In single-select mode one tap replaces the selection and submits at once, while
 * multi-select waits for the complete button that a fragment adds. The working selection is a copy
 * of any earlier answer, keyed by option id. Submitting stores it as the answer only if it
 * changed, then builds one option per selected entry, validates and finishes. Back cancels the
 * question.
 */
package com.zenvolio.service.reporting.views;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.service.DrawableResources;
import com.zenvolio.service.FWController;
import com.zenvolio.service.LayoutIds;
import com.zenvolio.service.StringResourceIds;
import com.zenvolio.service.ViewIds;
import com.zenvolio.service.reporting.Question;
import com.zenvolio.service.reporting.QuestionOption;
import com.zenvolio.service.reporting.ReportingController;
import com.zenvolio.service.service.actions.ImageButtonAction;
import com.zenvolio.service.service.actions.ServiceActionManager;
import com.zenvolio.service.util.widget.ImageStateButton;
import com.zenvolio.service.util.widget.ServiceActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionDynamicSelectActivity extends Activity {
    private OptionAdapter adapter;
    /**
     * Maps option id to display label and stays null until an earlier answer or the first toggle
     * fills it. A row counts as selected when its id maps to a non-null label.
     */
    private HashMap<String, String> selectedOptions;
    private ReportingController reportingManager;
    private boolean multiSelect;
    private Question question;
    private ImageStateButton completeButton;
    /**
     * Set by every toggle. submitSelection rewrites the answer only when this is true, so
     * confirming an unchanged earlier answer does not store it again.
     */
    private boolean changed;

    /**
     * Backs the list with the options built in onCreate. Each getView reads selectedOptions to
     * decide whether a row is shown as selected.
     */
    private class OptionAdapter extends BaseAdapter {
        private List<QuestionOption> options;

        public OptionAdapter(List<QuestionOption> questionOptions) {
            options = questionOptions;
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call and convertView is ignored, so no reused row
            // can keep a stale selected icon. Only the selected state sets an image; the
            // unselected look comes from the layout.
            LinearLayout optionRow = (LinearLayout) inflater.inflate(LayoutIds.reporting_selectitem, null);
            QuestionOption option = (QuestionOption) getItem(position);
            if (selectedOptions != null && selectedOptions.get(option.getId()) != null) {
                ImageView imgView = optionRow.findViewWithTag("optionStatus");
                imgView.setImageResource(DrawableResources.btn_question_selected);
            }
            TextView optionTextView = optionRow.findViewWithTag("optionText");
            // Options built in onCreate carry a label only under the default language, which
            // getLabel receives alongside the device language.
            optionTextView.setText(
                    option.getLabel(getResources().getConfiguration().locale.getLanguage(), reportingManager.getDefaultLanguage())
            );
            return optionRow;
        }
    }

    private void toggleOption(QuestionOption option) {
        changed = true;
        if (selectedOptions == null) {
            selectedOptions = new HashMap<>();
        }
        // Tapping an already selected row deselects it, in either mode.
        if (selectedOptions.get(option.getId()) != null) {
            selectedOptions.remove(option.getId());
        }
        else {
            if (multiSelect) {
                selectedOptions.put(option.getId(), option.getLabel(getResources().getConfiguration().locale.getLanguage(), reportingManager.getDefaultLanguage()));
            }
            else {
                // Clearing first keeps at most one entry. The pick is then submitted straight
                // away, and the return skips the button and list refresh because submitSelection
                // has already finished the activity.
                selectedOptions.clear();
                selectedOptions.put(option.getId(), option.getLabel(getResources().getConfiguration().locale.getLanguage(), reportingManager.getDefaultLanguage()));
                submitSelection();
                return;
            }
        }
        updateCompleteButton();
        // When called from the list's click listener this is already the UI thread, so the refresh
        // runs immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void addValidateFragment() {
        ServiceActionManager fragment = new ServiceActionManager();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // This local button shadows the field and is copied into it only at the end.
        // updateCompleteButton needs that field, which is why onCreate calls this method before
        // updateCompleteButton.
        ImageStateButton completeButton = new ServiceActionButton(getApplicationContext(), "btn_action_complete");
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleValidate(v);
            }
        });
        fragment.addAction(new ImageButtonAction("validate", completeButton));
        // The fragment goes into the reporting_select_overview container, replacing any fragment
        // already there.
        fragmentTransaction.replace(ViewIds.reporting_select_overview, fragment);
        fragmentTransaction.commit();
        this.completeButton = completeButton;
    }

    private void updateCompleteButton() {
        // The button is enabled only when at least one option is selected. Example: selecting A
        // then deselecting A leaves an empty map, so the button is disabled.
        completeButton.setEnabled(selectedOptions != null && selectedOptions.size() != 0);
    }

    private void submitSelection() {
        // The option list for validation is built whether or not the answer was rewritten.
        if (changed) {
            reportingManager.updateAnswer(question, selectedOptions);
        }
        List<QuestionOption> options = new ArrayList<>();
        int index = 0;

        // HashMap iteration order is not defined, so which selected entry comes first is not tied
        // to tap order or list order. Example: with A and B selected, one option gets
        // question.getNextQuestionId() and the other gets null.
        for (Map.Entry<String, String> e : selectedOptions.entrySet()) {

            Map<String, String> optionLabels = new HashMap<>();
            // Each rebuilt option carries a single label under the default language, reusing the
            // label that was stored when the row was selected.
            optionLabels.put(reportingManager.getDefaultLanguage(), e.getValue());

            // only the first selected option links to the next question
            if(index == 0) {
                options.add(new QuestionOption(e.getKey(), true, optionLabels, question.getNextQuestionId()));
            } else {
                options.add(new QuestionOption(e.getKey(), true, optionLabels, null));
            }

            index++;
        }

        // validateInput receives the rebuilt options, each marked true, rather than the question's
        // own option list.
        reportingManager.validateInput(question, options, true);
        finish();
    }

    public void handleValidate(View v) {
        submitSelection();
    }

    @Override
    public void onBackPressed() {
        // The question is cancelled before the default back handling closes the activity.
        reportingManager.cancelQuestion();
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        if (getActionBar() != null) {
            getActionBar().setTitle(StringResourceIds.reportingServiceName);
        }
        FWController fwController = (FWController) getApplication();
        reportingManager = (ReportingController) fwController.getQuestionService();
        Intent intent = getIntent();
        question = reportingManager.getQuestion(intent.getStringExtra("qId"));
        // The stored answer is copied, so toggles leave the controller's copy untouched until
        // submitSelection calls updateAnswer.
        selectedOptions = (HashMap<String, String>) reportingManager.getAnswer(question);
        if (selectedOptions != null) {
            selectedOptions = new HashMap<>(selectedOptions);
        }
        // Without the extra, the activity behaves as single-select and the first tap submits.
        multiSelect = intent.getBooleanExtra("multi", false);

        setContentView(LayoutIds.reporting_select);

        TextView titleView = (TextView) this.findViewById(ViewIds.serviceTitle);
        titleView.setText(StringResourceIds.reportingServiceName);

        TextView subTitleView = (TextView) this.findViewById(ViewIds.serviceSubTitle);
        subTitleView.setText(reportingManager.getQuestionPathTitle());

        TextView questionView = (TextView) this.findViewById(ViewIds.reportingSelectQuestion);
        questionView.setText(question.getLabel(getResources().getConfiguration().locale.getLanguage(), reportingManager.getDefaultLanguage()));
        List<QuestionOption> options = new ArrayList<>();

        // The getidlist action names a stored value that is cast to an id-to-label map. If that
        // value is null, the list stays empty.
        Map<String, String> idList = (Map<String, String>) reportingManager.getStoredValue(question.getActions().get("getidlist"));


        if (idList != null) {
            for (Map.Entry<String, String> e : idList.entrySet()) {
                Map<String, String> optionLabels = new HashMap<>();
                optionLabels.put(reportingManager.getDefaultLanguage(), e.getValue());

                // Every option starts unselected and without a next-question id, because the
                // selection is tracked in selectedOptions and the link is added only when
                // submitting.
                options.add(new QuestionOption(e.getKey(), false, optionLabels, null));
            }
        }

        adapter = new OptionAdapter(options);
        ListView selectView = findViewById(ViewIds.reportingSelect);
        selectView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        toggleOption((QuestionOption) adapter.getItem(position));
                    }
                }
        );
        selectView.setAdapter(adapter);

        addValidateFragment();

        // Sets the button's initial state from any earlier answer. This call must come after
        // addValidateFragment, which assigns completeButton.
        updateCompleteButton();

        super.onCreate(savedInstanceState);
    }
}
