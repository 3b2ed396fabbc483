/*
 * Switches the input's keyboard type by cursor position when the question model is "container":
 * capital letters up to position 3, digits beyond it. It runs as a Runnable that first waits 100
 * ms.
 */
package com.zenvolio.service.reporting.views;

import android.text.InputType;

class InputTypeUpdater implements Runnable
{
  final RegexInputWatcher owner;
  InputTypeUpdater(RegexInputWatcher owner)
  {
    this.owner = owner;
  }
  public void run()
  {
    try
    {
      // An interrupted wait is only logged, and the update still runs.
      Thread.sleep(100);
    }catch(InterruptedException ie)
    {
      ie.printStackTrace();
    }

    // Container codes: capital letters for the first characters, digits after
    int cursorPos = owner.activity.input.getSelectionEnd();
    if("container".equals(owner.activity.question.getModel()))
    {
      // For example, a cursor at 2 gives capital text and a cursor at 4 gives numbers, while -1
      // (no selection) leaves the type unchanged.
      if((cursorPos >= 0) && (cursorPos <= 3))
      {
        owner.activity.input.setInputType(
          InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS  |
          InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS  |
          InputType.TYPE_CLASS_TEXT
        );
      } else if(cursorPos > 3)
      {
        owner.activity.input.setInputType(
          InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
          InputType.TYPE_CLASS_NUMBER
        );
      }
    }
  }
}
