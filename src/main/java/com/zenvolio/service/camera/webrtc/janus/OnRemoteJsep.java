/*
 * Callback delivering a remote JSEP object with the handle it belongs to.
 */
package com.zenvolio.service.camera.webrtc.janus;

import org.json.JSONObject;

interface OnRemoteJsep {
    void onRemoteJsep(final JanusHandle jh, final JSONObject jsep);
}
