package com.zenvolio.service.reporting.views;

import android.view.View;

/**
 * Taps never leave the cursor in the middle of the text, so editing always happens at the end.
 */
class InputCursorClickListener implements View.OnClickListener
{
  final QuestionRegexInputActivity activity;
  InputCursorClickListener(QuestionRegexInputActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    // Move the cursor to the end of the input
    activity.input.setSelection(activity.input.getText().length());
  }
}
