/*
 * Handles the positive button of the delete confirmation: it asks the attachment service to delete
 * the chosen file, then reloads the fragment's list so the grid and its thumbnails match the
 * remaining files.
 */
package com.zenvolio.service.attachments.views;

import android.content.DialogInterface;

import java.io.File;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener parent;
    final File file;

    ConfirmDeleteListener(DeleteClickListener listener, File file) {
        this.parent = listener;
        // The file is fixed when the dialog is built, so the deletion targets that file even if
        // the list changes while the dialog is open.
        this.file = file;
    }

    @SuppressWarnings("synthetic-access")
    public void onClick(DialogInterface dialog, int id) {
        parent.parent.owner.deleteKeptFile(file);
        parent.parent.refreshList();
    }
}
