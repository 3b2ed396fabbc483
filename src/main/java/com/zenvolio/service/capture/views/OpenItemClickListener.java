/*
 * Opens a tapped capture in a viewer. The view's Integer tag under R.id.indicator gives the
 * adapter position, and the capture's absolute path is passed to IntentUtil.
 */
package com.zenvolio.service.capture.views;

import android.view.View;

import com.zenvolio.service.R;
import com.zenvolio.service.capture.Capture;
import com.zenvolio.service.util.intent.IntentUtil;

import java.io.File;

class OpenItemClickListener implements View.OnClickListener {

    final CaptureFragment fragment;

    OpenItemClickListener(CaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Capture capture = (Capture) fragment.adapter
                .getItem(((Integer) v.getTag(R.id.indicator)).intValue());
        if (capture != null) {
            // The choice rests only on the case-sensitive file name suffix. A name ending in
            // ".pdf" goes to the PDF opener, and anything else, such as "scan.PDF", opens as an
            // image.
            if (capture.getFilename().endsWith(".pdf")) {
                IntentUtil.openPdf(fragment.getActivity().getApplicationContext(),
                        new File(capture.getAbsolutePath()));
            } else {
                IntentUtil.openCaptureImage(fragment.getActivity().getApplicationContext(),
                        new File(capture.getAbsolutePath()));
            }
        }
    }

}
