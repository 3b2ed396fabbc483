package com.obsatro.navapp.internals;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.NavAppError;
import com.obsatro.navui.api.ApiMessage;
import com.obsatro.navui.api.IApiServiceCallback;
import com.obsatro.navui.api.IApiSession;
import com.obsatro.navui.api.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RequestClient} over a bound service that hands out an {@link IApiSession}. Requests made
 * before the session is connected wait and are sent once it is. Replies arrive on a Binder thread
 * and are handed to the {@link RequestClient.ClientRequestCallback} on the thread that created
 * this client (the main thread when it has no Looper).
 */
abstract class ServiceClient implements RequestClient {

    private final Context mContext;

    private final ErrorCallback mErrorCallback;

    private final String mTag;

    private final Handler mHandler;

    private final List<ApiMessage> mPendingRequests = new ArrayList<ApiMessage>();

    private RequestClient.ClientRequestCallback mClientRequestCallback;

    private IApiSession mSession;

    private boolean mBound;

    private boolean mClosed;

    /**
     * Set once an error was reported; requests made after it are dropped.
     */
    private boolean mFailed;

    private final IApiServiceCallback.Stub mServiceCallback = new IApiServiceCallback.Stub() {
        @Override
        public void reply(final ApiMessage reply) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    final RequestClient.ClientRequestCallback callback = mClientRequestCallback;
                    if (!mClosed && (callback != null) && (reply != null)) {
                        callback.onReply(reply);
                    }
                }
            });
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (mClosed) {
                return;
            }
            if (Log.D) {
                Log.d(mTag, "API service connected: " + name);
            }
            final IApiSession session = IApiSession.Stub.asInterface(service);
            if (session == null) {
                reportError("The API service of NavApp returned no session");
                return;
            }
            try {
                session.addCallback(mServiceCallback);
            } catch (RemoteException e) {
                reportError("Cannot register with the API service of NavApp: " + e.getMessage());
                return;
            }
            mSession = session;
            final List<ApiMessage> pending = new ArrayList<ApiMessage>(mPendingRequests);
            mPendingRequests.clear();
            for (ApiMessage request : pending) {
                if (mFailed) {
                    break;
                }
                send(request);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mSession = null;
            if (!mClosed) {
                reportError("The API service of NavApp disconnected");
            }
        }
    };

    protected ServiceClient(Context context, ErrorCallback errorCallback, String tag) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mErrorCallback = errorCallback;
        mTag = tag;
        final Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * The intent that binds the API service.
     */
    protected abstract Intent getServiceIntent();

    @Override
    public void init() {
        boolean bound;
        try {
            bound = mContext.bindService(getServiceIntent(), mConnection, Context.BIND_AUTO_CREATE);
            // even a failed bind must be released with unbindService
            mBound = true;
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            reportError("Cannot bind the API service of NavApp - is NavApp installed?");
        }
    }

    @Override
    public void registerClientRequestCallback(RequestClient.ClientRequestCallback callback) {
        mClientRequestCallback = callback;
    }

    @Override
    public void serviceRequest(ApiMessage request) {
        if (mClosed || mFailed) {
            if (Log.W) {
                Log.w(mTag, "serviceRequest after close or error - dropped");
            }
            return;
        }
        if (mSession == null) {
            mPendingRequests.add(request);
        } else {
            send(request);
        }
    }

    private void send(ApiMessage request) {
        try {
            mSession.request(request);
        } catch (RemoteException e) {
            reportError("Request to NavApp failed: " + e.getMessage());
        }
    }

    @Override
    public void close() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        mPendingRequests.clear();
        final IApiSession session = mSession;
        mSession = null;
        if (session != null) {
            try {
                session.close();
            } catch (RemoteException e) {
                if (Log.W) {
                    Log.w(mTag, "close of the API session failed: " + e.getMessage());
                }
            }
        }
        if (mBound) {
            mBound = false;
            try {
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                // not bound any more
            }
        }
    }

    /**
     * Tells the client's ErrorCallback and the request callback that the connection is not usable.
     */
    private void reportError(String message) {
        if (Log.E) {
            Log.e(mTag, message);
        }
        mFailed = true;
        mPendingRequests.clear();
        if (mErrorCallback != null) {
            mErrorCallback.onError(new NavAppError(message));
        }
        final RequestClient.ClientRequestCallback callback = mClientRequestCallback;
        if (callback != null) {
            callback.onError();
        }
    }
}
