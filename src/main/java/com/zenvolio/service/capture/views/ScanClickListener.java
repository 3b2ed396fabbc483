/*
 * Button handler that starts the scanner app through CaptureFragment.scanDocuments. Its results
 * return to the fragment's onActivityResult.
 */
package com.zenvolio.service.capture.views;

import android.view.View;

class ScanClickListener implements View.OnClickListener {

    final CaptureFragment fragment;

    ScanClickListener(CaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.scanDocuments();
    }
}
