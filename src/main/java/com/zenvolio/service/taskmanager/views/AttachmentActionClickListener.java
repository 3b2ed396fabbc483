/*
 * Passes clicks on an attachment row's action button to AttachmentsFragment.openAttachment, which
 * reads the attachment id from the view's tag.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class AttachmentActionClickListener implements View.OnClickListener {

    final AttachmentsFragment fragment;

    AttachmentActionClickListener(AttachmentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openAttachment(v);
    }
}
