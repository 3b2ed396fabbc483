/*
 * Callback receiving a transaction's error reply as a JSON object.
 */
package com.zenvolio.service.camera.webrtc.janus;

import org.json.JSONObject;

interface TransactionCallbackError {
    void error(final JSONObject error);
}
