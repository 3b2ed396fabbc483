package com.zenvolio.service.reporting.views;

/**
 * notifyDataSetChanged must run on the UI thread, so updateItems posts this through runOnUiThread.
 */
class LoopAdapterRefresher implements Runnable
{
  final QuestionLoopAdapter adapter;
  LoopAdapterRefresher(QuestionLoopAdapter adapter)
  {
    this.adapter = adapter;
  }
  public void run()
  {
    adapter.notifyDataSetChanged();
  }
}
