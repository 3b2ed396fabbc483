/*
 * Submits the typed answer when the keyboard sends Done or Enter, but only if the trimmed text
 * matches the activity's pattern or is empty.
 */
package com.zenvolio.service.reporting.views;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class RegexEditorActionListener implements TextView.OnEditorActionListener
{
  final QuestionRegexInputActivity activity;
  RegexEditorActionListener(QuestionRegexInputActivity activity)
  {
    this.activity = activity;
  }
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
  {
    // With IME_NULL the key event may be null, so it is checked before its key code is read.
    if(actionId == EditorInfo.IME_ACTION_DONE || (actionId == EditorInfo.IME_NULL && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
    {
      String value = activity.input.getEditableText().toString().trim();
      if(activity.matchesRegex(value) || value.isEmpty())
      {
        ((InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
        activity.submitInput();
      }
      // The action is consumed even when the text is rejected.
      return true;
    }
    return false;
  }
}
