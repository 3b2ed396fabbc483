/*
 * Button handler that opens CaptureSignatureActivity through CaptureFragment.captureSignature. The
 * signature's file path comes back in the result extra.
 */
package com.zenvolio.service.capture.views;

import android.view.View;

class SignatureClickListener implements View.OnClickListener {

    final CaptureFragment fragment;

    SignatureClickListener(CaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.captureSignature();
    }

}
