/*
 * Starts the document flow, a camera photo that then goes to a scanner app. If preparing the photo
 * file throws IOException, the error is logged and the host activity is finished.
 */
package com.zenvolio.service.capture.views;

import android.view.View;

import java.io.IOException;

class DocumentCameraClickListener implements View.OnClickListener {

    final CaptureFragment fragment;

    DocumentCameraClickListener(CaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            fragment.documentFromCamera();
        } catch (IOException exc) {
            CaptureFragment.LOG.error("Document from camera IOException : " + exc.getMessage(), exc);
            fragment.getActivity().finish();
        }
    }
}
