/*
 * Click handler that delegates to the signature activity's saveSignature, so the saving itself
 * stays in that activity.
 */
package com.zenvolio.service.capture.views;

import android.view.View;

class SignatureSaveClickListener implements View.OnClickListener {

    final CaptureSignatureActivity signatureActivity;

    SignatureSaveClickListener(CaptureSignatureActivity captureTypeListAdapter) {
        this.signatureActivity = captureTypeListAdapter;
    }

    @Override
    public void onClick(View v) {
        this.signatureActivity.saveSignature();
    }
}
