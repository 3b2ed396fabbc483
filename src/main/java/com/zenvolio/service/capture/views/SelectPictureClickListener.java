/*
 * Button handler that starts image picking through CaptureFragment.selectPicture, which chooses
 * the picker intent by Android version.
 */
package com.zenvolio.service.capture.views;

import android.view.View;

class SelectPictureClickListener implements View.OnClickListener {

    final CaptureFragment fragment;

    SelectPictureClickListener(CaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.selectPicture();
    }
}
