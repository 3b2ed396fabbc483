/*
 * Button handler that opens the file chooser through CaptureFragment.selectFile. The result
 * returns under the fragment's file request code.
 */
package com.zenvolio.service.capture.views;

import android.view.View;

class FileClickListener implements View.OnClickListener {

    final CaptureFragment fragment;

    FileClickListener(CaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.selectFile();
    }

}
