/*
 * Runnable that tells a question list adapter its data changed; QuestionListAdapter.setItems runs
 * it on the UI thread.
 */
package com.zenvolio.service.reporting.views;

class QuestionListRefreshTask implements Runnable {

    final QuestionListAdapter adapter;

    QuestionListRefreshTask(QuestionListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
