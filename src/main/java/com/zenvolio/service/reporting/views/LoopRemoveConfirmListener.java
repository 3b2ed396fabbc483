/*
 * Positive-button handler for the removal confirmation: it reads the entry index stored as the
 * clicked view's tag and has the loop activity remove that entry.
 */
package com.zenvolio.service.reporting.views;

import android.content.DialogInterface;
import android.view.View;

class LoopRemoveConfirmListener implements DialogInterface.OnClickListener {
    final QuestionLoopActivity activity;
    final View view;

    LoopRemoveConfirmListener(QuestionLoopActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The tag must hold an Integer; a null tag fails when it is unboxed.
        int position = (Integer) view.getTag();
        activity.removeEntry(position);
    }
}
