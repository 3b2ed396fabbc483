/*
 * Starts a camera capture through CaptureFragment.takePicture. If the temporary output file cannot
 * be created, the IOException is logged and the host activity is finished.
 */
package com.zenvolio.service.capture.views;

import android.view.View;

import java.io.IOException;

class TakePictureClickListener implements View.OnClickListener {

    final CaptureFragment fragment;

    TakePictureClickListener(CaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            fragment.takePicture();
        } catch (IOException exc) {
            CaptureFragment.LOG.error("Take picture IOException : " + exc.getMessage(), exc);
            fragment.getActivity().finish();
        }
    }
}
