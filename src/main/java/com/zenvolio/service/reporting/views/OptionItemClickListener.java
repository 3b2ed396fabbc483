/*
 * Turns a tap on a row of the option list into a toggle of the option at that position, which it
 * fetches from the activity's adapter.
 */
package com.zenvolio.service.reporting.views;

import android.view.View;
import android.widget.AdapterView;

import com.zenvolio.service.reporting.QuestionOption;

class OptionItemClickListener implements AdapterView.OnItemClickListener
{
  final QuestionSelectActivity activity;
  OptionItemClickListener(QuestionSelectActivity activity)
  {
    this.activity = activity;
  }
  public void onItemClick(AdapterView parent, View v, int position, long id)
  {
    activity.toggleOption((QuestionOption)activity.adapter.getItem(position));
  }
}
