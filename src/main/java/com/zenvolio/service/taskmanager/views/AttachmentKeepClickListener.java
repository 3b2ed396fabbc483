/*
 * Passes clicks on an attachment row's keep button to AttachmentsFragment.removeAttachment, which
 * marks that attachment kept and hides the button.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class AttachmentKeepClickListener implements View.OnClickListener {

    final AttachmentsFragment fragment;

    AttachmentKeepClickListener(AttachmentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.removeAttachment(v);
    }
}
