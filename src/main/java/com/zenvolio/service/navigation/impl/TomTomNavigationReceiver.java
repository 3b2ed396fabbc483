/*
 * Broadcast receiver that answers a token-request action by asking the shared token requester to
 * request a token; any other action is only logged.
 */
package com.zenvolio.service.navigation.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;

public class TomTomNavigationReceiver extends BroadcastReceiver {

    private static final Logger LOG = LogManager.createLogger("navigation.TomTomNavigationReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.debug("Received intent : " + intent.getAction());
        // The singleton is fetched before the action check, so this happens even for intents that
        // are then ignored.
        TomTomTokenRequester tomTomAuthService = TomTomTokenRequester.getInstance();
        // The constant comes first in equals, so an intent with a null action is skipped instead
        // of throwing.
        if ("com.obsatro.authentication.action.REQUEST_TOKEN".equals(intent.getAction())) {
            tomTomAuthService.requestToken();
        }
    }
}
