package com.zenvolio.service.reporting.views;

import java.util.List;

/**
 * The list swap and notifyDataSetChanged must run together on the UI thread, so updateItems posts
 * this through runOnUiThread.
 */
class LoopAdapterRefresher implements Runnable
{
  final QuestionLoopAdapter adapter;
  final List items;
  LoopAdapterRefresher(QuestionLoopAdapter adapter, List items)
  {
    this.adapter = adapter;
    this.items = items;
  }
  public void run()
  {
    adapter.items = items;
    adapter.notifyDataSetChanged();
  }
}
