/*
 * Forwards a click on the sign-all button to onSignAllClick, which queues one signing intent
 * covering every freight document.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class SignAllClickListener implements View.OnClickListener {

    final TaskDetailFragment fragment;

    SignAllClickListener(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onSignAllClick(v);
    }
}
