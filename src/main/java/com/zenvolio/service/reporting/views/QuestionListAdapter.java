/*
 * Builds one row per Question for the question list. Each row prepares the question through the
 * activity's reporting controller, marks required questions, and picks a status icon and a short
 * answer summary. setItems swaps the backing list and runs a refresh task on the UI thread so the
 * list redraws. Rows read answers from the controller each time they are built, so a redraw shows
 * the current answers.
 */
package com.zenvolio.service.reporting.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.service.R;
import com.zenvolio.service.reporting.Question;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class QuestionListAdapter extends BaseAdapter {
    final QuestionListActivity activity;
    private List items;

    public QuestionListAdapter(QuestionListActivity activity, List items) {
        super();
        this.activity = activity;
        this.items = items;
    }

    /**
     * The list reference changes at once; notifyDataSetChanged runs on the UI thread through
     * QuestionListRefreshTask.
     */
    public void setItems(List items) {
        this.items = items;
        activity.runOnUiThread(new QuestionListRefreshTask(this));
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(QuestionListActivity.LAYOUT_INFLATER_SERVICE);
        View result = inflater.inflate(R.layout.reporting_listitem, null); //NON-NLS
        Question question = (Question) this.getItem(position);

        // The question is prepared by the controller before its answer and validity are read
        // below.
        activity.reportingController.prepareQuestion(question);

        if (question.isRequired()) {
            ImageView img = (ImageView) result.findViewWithTag("questionRequired"); //NON-NLS
            img.setImageResource(R.drawable.important);
        }
        Object answer = activity.reportingController.getAnswer(question);

        // now set the icon
        ImageView statusImg = (ImageView) result.findViewWithTag("questionStatus"); //NON-NLS
        // Loop answers are Lists of entries; a non-empty list gets the selected loop icon.
        if (question.isLoop()) {
            if (answer != null && ((List) answer).size() > 0) {
                statusImg.setImageResource(R.drawable.btn_loop_selected);
            } else {
                statusImg.setImageResource(R.drawable.btn_loop_normal);
            }
        } else if (question.getSelectionModel() == 11) {
            statusImg.setImageResource(R.drawable.btn_info_normal);
            result.setEnabled(false);
        } else {
            // Other questions show the checked icon only when an answer exists and the controller
            // reports the question valid.
            if (answer != null && activity.reportingController.isQuestionValid(question)) {
                statusImg.setImageResource(R.drawable.btn_check_selected);
            } else {
                statusImg.setImageResource(R.drawable.btn_check_normal);
            }
        }

        TextView text = (TextView) result.findViewWithTag("questionText"); //NON-NLS
        // The label is picked using the device locale's language code and the controller's default
        // language.
        text.setText(question.getLabel(activity.getResources().getConfiguration().locale.getLanguage(), activity.reportingController.getDefaultLanguage()));
        String answerText = "";
        if (answer != null) {
            if (question.isLoop()) {
                // Loop summaries show the entry count; for example, three entries give (3).
                answerText = "(" + (((List) answer).size()) + ")";
            } else {
                int type = question.getSelectionModel();

                // A model that is not listed below leaves the summary empty.
                switch (type) {
                    // selection answers: join the selected labels
                    case 2:
                    case 3:
                        // Answers for models 2 and 3 are Maps whose values are labels, joined with
                        // a comma and space in the map's iteration order; for example, values A
                        // and B give "A, B".
                        Iterator it = ((Map) answer).values().iterator();
                        int index = 0;
                        while (it.hasNext()) {
                            String msg = (String) it.next();
                            answerText = answerText + (index != 0 ? ", " : "") + msg;
                            index++;
                        }
                        break;
                    // plain text answers
                    case 0:
                    case 1:
                    case 9:
                    case 11:
                        // These models store the answer as a String, which is shown as it is.
                        answerText = (String) answer;
                        break;
                    // capture answers: show the number of attached files
                    case 4:
                    case 5:
                    case 6:
                    case 10:
                        // Capture answers are a String key given to the capture manager; when
                        // capture is unavailable the summary stays empty.
                        if (activity.reportingController.isCaptureAvailable()) {
                            List items = activity.captureManager.listCaptures((String) answer);
                            if (items == null || items.isEmpty()) {
                                answerText += activity.getResources().getString(R.string.capture_no_attached_files);
                            } else {
                                // One file uses the singular string; more files use the plural
                                // string with the count, so 3 files pass "3".
                                if (items.size() == 1) {
                                    answerText += activity.getResources().getString(R.string.capture_attached_file);
                                } else {
                                    answerText += activity.getResources().getString(R.string.capture_attached_files, "" + (items.size()));
                                }
                            }
                        }
                        break;
                }
            }
        } else {
            // Without an answer, loops still show (0) and all other types stay empty.
            if (question.isLoop()) {
                answerText = "(0)";
            }
        }

        // Summaries longer than 30 characters are cut to 30 and get " ..." appended; for example,
        // a 45-character text becomes its first 30 characters followed by " ...".
        if (answerText.length() > 30) {
            answerText = answerText.substring(0, 30) + " ...";
        }
        text = (TextView) result.findViewWithTag("questionAnswer"); //NON-NLS
        // A trailing space is always added after the summary.
        text.setText(answerText + " ");
        return result;
    }
}
