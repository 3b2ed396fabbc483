/*
 * Shows each option of a select question as a row with a status icon and a label in the device's
 * language. The activity's selected map, keyed by option id, decides which rows get the selected
 * icon.
 */
package com.zenvolio.service.reporting.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.service.R;
import com.zenvolio.service.reporting.QuestionOption;

import java.util.List;

class QuestionSelectAdapter extends BaseAdapter
{
  final QuestionSelectActivity activity;
  private List items;
  public QuestionSelectAdapter(QuestionSelectActivity activity, List items)
  {
    this.activity = activity;
    this.items = items;
  }
  public int getCount() {return items.size();}
  public Object getItem(int position) {return items.get(position);}
  public long getItemId(int position) {return position;}
  public View getView(int position, View convertView, ViewGroup parent)
  {
    LinearLayout row = (LinearLayout)
      ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.reporting_selectitem, null);

    QuestionOption option = (QuestionOption) getItem(position);
    // A null map, or no entry for this id, leaves the layout's default icon.
    if((activity.selected != null) && (activity.selected.get(option.getId()) != null))
      ((ImageView)row.findViewWithTag("optionStatus")).setImageResource(R.drawable.btn_question_selected);

    // The locale's language code picks the label, and the service's default language is passed as
    // the second choice.
    String localeLanguage = activity.getResources().getConfiguration().locale.getLanguage();
    ((TextView)row.findViewWithTag("optionText")).setText(option.getLabel(localeLanguage, activity.reportingService.getDefaultLanguage()));
    return row;
  }
}
