package com.zenvolio.service.capture.views;

import android.view.View;

/**
 * Click handler that calls signaturePad.clear() on the signature activity it was built with.
 */
class SignatureClearClickListener implements View.OnClickListener {

    final CaptureSignatureActivity signatureActivity;

    SignatureClearClickListener(CaptureSignatureActivity captureTypeListAdapter) {
       this.signatureActivity = captureTypeListAdapter;
    }

    @Override
    public void onClick(View v) {
        this.signatureActivity.signaturePad.clear();
    }
}
