/*
 * Responds to a row's delete button by looking up the file at the position stored under
 * R.id.indicator. It asks for confirmation in a themed dialog and leaves the actual deletion to
 * ConfirmDeleteListener.
 */
package com.zenvolio.service.attachments.views;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.zenvolio.service.R;

import java.io.File;

class DeleteClickListener implements View.OnClickListener {

    final AttachmentKeepFragment parent;

    DeleteClickListener(AttachmentKeepFragment owner) {
        this.parent = owner;
    }

    @SuppressWarnings("synthetic-access")
    public void onClick(View view) {
        // AttachmentAdapter.getView sets this tag on every delete button. The unboxing assumes the
        // tag is present.
        int idx = (Integer) view.getTag(R.id.indicator);

        File selectedFile = (File) parent.adapter.getItem(idx);
        if (selectedFile != null) {
            final File toDelete = selectedFile;

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(parent.getActivity(), R.style.Theme_Dialog));
            builder.setTitle(R.string.confirm);
            // setCancelable(false) stops the back key from dismissing the dialog, so only Yes or
            // No close it.
            builder.setMessage(R.string.confirmDelete).setCancelable(false).setPositiveButton(
                    R.string.yes, new ConfirmDeleteListener(this, toDelete)).setNegativeButton(
                    R.string.no, new CancelDeleteListener(this));
            builder.show();
        }
    }

}
