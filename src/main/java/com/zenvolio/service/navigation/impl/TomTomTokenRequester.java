package com.zenvolio.service.navigation.impl;

import android.content.Context;

import com.obsatro.ttgofleet.authsdk.AuthenticationManager;
import com.obsatro.ttgofleet.authsdk.ConnectionStatusListener;
import com.obsatro.ttgofleet.authsdk.PartnerInfo;
import com.obsatro.ttgofleet.authsdk.TomTomGoFleetClient;
import com.zenvolio.service.FWController;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

/**
 * Answers the token requests of the TomTom GO Fleet app: it connects to the app through the auth
 * SDK and hands it the service token of the setting adapter.paramTomTomToken.
 */
public class TomTomTokenRequester implements ConnectionStatusListener {

    private static final Logger LOG = LogManager.createLogger("navigation.impl.TomTomTokenRequester");

    private static final String PREFERENCES = "adapter";
    private static final String TOKEN_KEY = "paramTomTomToken";

    private static TomTomTokenRequester instance;

    /**
     * The token waiting for the connection to come up.
     */
    private String pendingToken;

    private TomTomTokenRequester() {
    }

    public static synchronized TomTomTokenRequester getInstance() {
        if (instance == null) {
            instance = new TomTomTokenRequester();
        }
        return instance;
    }

    public synchronized void requestToken() {
        Context context = FWController.getInstance();
        String token = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(TOKEN_KEY, "");
        if (token == null || token.length() == 0) {
            LOG.warn("TomTom token requested, but no token is configured");
            return;
        }
        pendingToken = token;

        TomTomGoFleetClient client = TomTomGoFleetClient.getClient(context);
        // A connected client is not called back again, so the token goes out at once.
        if (client.getAuthenticationManager() != null) {
            sendToken(client);
        } else {
            client.connect(new PartnerInfo(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()), this);
        }
    }

    @Override
    public synchronized void onConnectionStatusChanged(int status) {
        LOG.debug("TomTom GO Fleet connection status : " + status);
        if (status == CONNECTED) {
            sendToken(TomTomGoFleetClient.getClient(FWController.getInstance()));
        }
    }

    private void sendToken(TomTomGoFleetClient client) {
        AuthenticationManager authenticationManager = client.getAuthenticationManager();
        if (pendingToken == null || authenticationManager == null) {
            return;
        }
        boolean accepted = authenticationManager.setToken(pendingToken);
        pendingToken = null;
        LOG.info("TomTom token handed to GO Fleet : " + (accepted ? "accepted" : "refused"));
    }
}
