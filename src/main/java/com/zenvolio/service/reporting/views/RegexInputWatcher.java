package com.zenvolio.service.reporting.views;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the regex input field. After each change it hands an InputTypeUpdater to the field's
 * UI queue, which switches the keyboard for container codes once the cursor has moved.
 */
class RegexInputWatcher implements TextWatcher
{
  final QuestionRegexInputActivity activity;

  RegexInputWatcher(QuestionRegexInputActivity activity)
  {
    this.activity = activity;
  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }

  public void afterTextChanged(Editable s)
  {
    activity.input.post(new InputTypeUpdater(this));
  }
}
