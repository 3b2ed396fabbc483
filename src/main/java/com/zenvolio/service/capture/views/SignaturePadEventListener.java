/*
 * Keeps the signature screen's clear and save buttons in step with the pad: drawing a signature
 * enables both, clearing the pad disables both, and starting to sign only logs. Each event is
 * logged at debug level through the activity's shared logger.
 */
package com.zenvolio.service.capture.views;

import com.github.gcacace.signaturepad.views.SignaturePad;

class SignaturePadEventListener implements SignaturePad.OnSignedListener {

    final CaptureSignatureActivity signatureActivity;

    SignaturePadEventListener(CaptureSignatureActivity captureTypeListAdapter) {
        this.signatureActivity = captureTypeListAdapter;
    }

    @Override
    public void onStartSigning() {
        CaptureSignatureActivity.LOG.debug("onStartSigning");
    }

    @Override
    public void onSigned() {
        CaptureSignatureActivity.LOG.debug("onSigned");
        this.signatureActivity.clearButton.setEnabled(true);
        this.signatureActivity.saveButton.setEnabled(true);
    }

    @Override
    public void onClear() {
        CaptureSignatureActivity.LOG.debug("onClear");
        this.signatureActivity.clearButton.setEnabled(false);
        this.signatureActivity.saveButton.setEnabled(false);
    }

}
