/*
 * Asks for confirmation before a capture is deleted from the fragment's grid. The clicked view's
 * position tag picks the capture from the adapter. A dialog then passes it to
 * CaptureDeleteConfirmListener on yes, or to CancelDeleteClickListener on no.
 */
package com.zenvolio.service.capture.views;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.zenvolio.service.R;
import com.zenvolio.service.capture.Capture;

class DeleteItemClickListener implements View.OnClickListener {

    final CaptureFragment fragment;

    DeleteItemClickListener(CaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final Capture capture = (Capture) fragment.adapter
                .getItem(((Integer) v.getTag(R.id.indicator)).intValue());
        if (capture != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(fragment.getActivity(), R.style.Theme_Dialog));
            builder.setTitle(R.string.confirm);
            // With setCancelable(false), back or a tap outside cannot dismiss the dialog. Only the
            // two buttons close it.
            builder.setMessage(R.string.confirmDelete)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new CaptureDeleteConfirmListener(this, capture))
                    .setNegativeButton(R.string.no, new CancelDeleteClickListener(this));

            builder.show();
        }
    }

}
