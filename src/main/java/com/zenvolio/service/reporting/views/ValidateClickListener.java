/*
 * Passes a click, together with the clicked view, on to the activity's handleValidate.
 */
package com.zenvolio.service.reporting.views;

import android.view.View;

class ValidateClickListener implements View.OnClickListener
{
  final QuestionSelectActivity activity;
  ValidateClickListener(QuestionSelectActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    activity.handleValidate(v);
  }
}
