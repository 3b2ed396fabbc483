/*
 * Callback receiving a transaction's successful reply as a JSON object.
 */
package com.zenvolio.service.camera.webrtc.janus;

import org.json.JSONObject;

interface TransactionCallbackSuccess {
    void success(final JSONObject success);
}
