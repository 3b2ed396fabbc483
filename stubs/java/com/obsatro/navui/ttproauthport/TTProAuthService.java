/*
 * Stand-in for the auth service of the TomTom GO Fleet navigation app, which the
 * com.obsatro.ttgofleet.authsdk client binds. One client may be connected at a time; it keeps the
 * partner info and the token that the client sends (a configuration is accepted) and reports the
 * authentication status to the client's listener: a non-empty token counts as authorised, no token
 * as "token not set". It has no user login of its own.
 */
package com.obsatro.navui.ttproauthport;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.obsatro.ttgofleet.authsdk.Configuration;
import com.obsatro.ttgofleet.authsdk.IAuthService;
import com.obsatro.ttgofleet.authsdk.IAuthStatusChangedListener;
import com.obsatro.ttgofleet.authsdk.ILifeCycleChangedListener;
import com.obsatro.ttgofleet.authsdk.PartnerInfo;
import com.obsatro.ttgofleet.authsdk.Token;

import java.util.ArrayList;
import java.util.List;

public class TTProAuthService extends Service {

    // Values of ConnectionStatusListener and AuthenticationStatusListener.
    private static final int CONNECTED = 0;
    private static final int DISCONNECTED = 1;
    private static final int ERROR_MULTIPLE_CONNECTIONS = 2;
    private static final int AUTHORIZED = 0;
    private static final int TOKEN_NOT_SET = 1;

    /**
     * Version reported to clients.
     */
    private static final int VERSION = 1;

    /**
     * Life cycle state sent to the listeners when the service goes away.
     */
    private static final int STATE_SERVICE_DESTROY = 0;

    private final Binder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        binder.notifyDestroyed();
        super.onDestroy();
    }

    /**
     * The last token a client sent, or null.
     */
    public String getToken() {
        return binder.token;
    }

    /**
     * The last partner info a client sent, or null.
     */
    public PartnerInfo getPartnerInfo() {
        return binder.partnerInfo;
    }

    private static class Binder extends IAuthService.Stub {

        private IBinder client;
        private PartnerInfo partnerInfo;
        private String token;
        private IAuthStatusChangedListener statusListener;
        private final List<ILifeCycleChangedListener> lifeCycleListeners = new ArrayList<ILifeCycleChangedListener>();

        @Override
        public int getVersion() {
            return VERSION;
        }

        @Override
        public synchronized int connect(IBinder clientBinder) {
            if (client != null && client != clientBinder) {
                return ERROR_MULTIPLE_CONNECTIONS;
            }
            client = clientBinder;
            return CONNECTED;
        }

        @Override
        public synchronized int disconnect() {
            client = null;
            return DISCONNECTED;
        }

        @Override
        public synchronized boolean sendPartnerInfo(PartnerInfo info) {
            if (client == null || info == null) {
                return false;
            }
            partnerInfo = info;
            return true;
        }

        @Override
        public synchronized void setAuthStatusChangedListener(IAuthStatusChangedListener listener) throws RemoteException {
            statusListener = listener;
            notifyStatus();
        }

        @Override
        public synchronized void removeAuthStatusChangedListener() {
            statusListener = null;
        }

        @Override
        public synchronized void addLifecycleListener(ILifeCycleChangedListener listener) {
            if (listener != null) {
                lifeCycleListeners.add(listener);
            }
        }

        @Override
        public boolean requestUserLogin() {
            return false;
        }

        @Override
        public synchronized boolean sendToken(Token newToken) throws RemoteException {
            if (client == null || newToken == null) {
                return false;
            }
            token = newToken.getToken().length() == 0 ? null : newToken.getToken();
            notifyStatus();
            return true;
        }

        @Override
        public synchronized boolean sendConfiguration(Configuration newConfiguration) {
            return client != null && newConfiguration != null;
        }

        private void notifyStatus() throws RemoteException {
            if (statusListener != null) {
                statusListener.onAuthStatusChanged(token != null ? AUTHORIZED : TOKEN_NOT_SET);
            }
        }

        synchronized void notifyDestroyed() {
            for (ILifeCycleChangedListener listener : lifeCycleListeners) {
                try {
                    listener.onLifeCycleChanged(STATE_SERVICE_DESTROY);
                } catch (RemoteException e) {
                    // the client is gone
                }
            }
            lifeCycleListeners.clear();
        }
    }
}
