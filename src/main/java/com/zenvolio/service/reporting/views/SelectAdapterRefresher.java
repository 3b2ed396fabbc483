/*
 * Tells the activity's adapter that its data changed, so the option rows are redrawn.
 */
package com.zenvolio.service.reporting.views;

class SelectAdapterRefresher implements Runnable
{
  final QuestionSelectActivity activity;
  SelectAdapterRefresher(QuestionSelectActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    activity.adapter.notifyDataSetChanged();
  }
}
