/*
 * Click handler that finishes the detail activity it was built with, which closes that screen.
 */
package com.zenvolio.service.capture.views;

import android.view.View;

class CaptureDetailCloseListener implements View.OnClickListener {

    final CaptureImageDetailActivity detailActivity;

    CaptureDetailCloseListener(CaptureImageDetailActivity detailActivity) {
        this.detailActivity = detailActivity;
    }

    @Override
    public void onClick(View v) {
        this.detailActivity.finish();
    }

}
