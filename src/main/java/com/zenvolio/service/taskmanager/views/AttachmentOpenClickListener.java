/*
 * Passes clicks on an attachment's description text to AttachmentsFragment.openAttachment, which
 * opens the file once it has been downloaded.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class AttachmentOpenClickListener implements View.OnClickListener {

    final AttachmentsFragment fragment;

    AttachmentOpenClickListener(AttachmentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openAttachment(v);
    }
}
