/*
 * Opens the file behind a tapped thumbnail. It reads the row position from the R.id.indicator tag
 * and fetches the file from the fragment's adapter. PDFs go to the PDF opener and every other file
 * to the capture image opener, both given the application context.
 */
package com.zenvolio.service.attachments.views;

import android.view.View;

import com.zenvolio.service.R;
import com.zenvolio.service.util.intent.IntentUtil;

import java.io.File;

class OpenFileListener implements View.OnClickListener {

    final AttachmentKeepFragment parent;

    OpenFileListener(AttachmentKeepFragment owner) {
        this.parent = owner;
    }

    @SuppressWarnings("synthetic-access")
    public void onClick(View view) {
        int idx = (Integer) view.getTag(R.id.indicator);

        File selectedFile = (File) parent.adapter.getItem(idx);
        if (selectedFile != null) {
            // The type is decided by the .pdf suffix alone, the same test AttachmentAdapter uses
            // to show the PDF icon.
            if (selectedFile.getName().endsWith(".pdf")) {
                IntentUtil.openPdf(parent.getActivity().getApplicationContext(), selectedFile);
            } else {
                IntentUtil.openCaptureImage(parent.getActivity().getApplicationContext(), selectedFile);
            }
        }
    }

}
