/*
 * Forwards a click on a document row's sign icon to onSignDocumentClick; the clicked view's tag
 * carries the document.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class SignDocumentClickListener implements View.OnClickListener {

    final TaskDetailFragment fragment;

    SignDocumentClickListener(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onSignDocumentClick(v);
    }
}
