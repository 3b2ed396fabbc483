/*
 * Forwards a click on a document row's view icon to onViewDocumentClick, which queues a show_pdf
 * intent for that document.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class ViewDocumentClickListener implements View.OnClickListener {

    final TaskDetailFragment fragment;

    ViewDocumentClickListener(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onViewDocumentClick(v);
    }
}
