/*
 * Forwards a click on a contact's phone button to onCallClick, which reads the number from the
 * clicked view's tag.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class CallClickListener implements View.OnClickListener {
    final LocationDetailFragment fragment;

    CallClickListener(LocationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onCallClick(v);
    }
}
