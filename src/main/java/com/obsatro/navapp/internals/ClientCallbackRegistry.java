package com.obsatro.navapp.internals;

import android.annotation.SuppressLint;

import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry for all the callbacks. It stores the callbacks, assigns them a requestId and allows their
 * retrieval by looking them up by their requestId.
 */
@SuppressLint("UseSparseArrays")
public class ClientCallbackRegistry {

    private static final String TAG = "ClientCallbackRegistry";

    private static int sRequestId = 0;

    // Returns the next requestId, skipping 0 which means "no callback"
    private static int getNewRequestId() {
        ++sRequestId;
        if (sRequestId == 0) {
            ++sRequestId;
        }
        return sRequestId;
    }

    private final Map<Integer, Callback> mCallbacks = new HashMap<Integer, Callback>();

    void close() {
        mCallbacks.clear();
    }

    /**
     * Gets a callback which corresponds to the provided requestId from the callback registry. If the
     * corresponding callback was a 'oneshot' callback, it will be removed from the registry afterwards.
     *
     * @param requestId
     *        The requestId for the callback
     * @return The callback which was found, or <code>null</code> if no callback was found for the
     *         requestId
     */
    Object getCallback(final int requestId) {
        if (Log.V) {
            Log.v(TAG, "> getCallback() requestId[" + requestId + "]");
        }
        final Callback callback = mCallbacks.get(requestId);
        if (callback != null) {
            if (Log.V) {
                Log.v(TAG, "  Called API was '" + callback.mType + "'");
            }
            if (ApiType.Type.ONESHOT.equals(callback.mType)) {
                if (Log.V) {
                    Log.v(TAG, "  removing ONESHOT callback requestId[" + requestId + "]");
                }
                mCallbacks.remove(requestId);
            } else if (ApiType.Type.UNREGISTER.equals(callback.mType)) {
                throw new NavAppInternalException("An 'unregister' API should not reply - callback:"
                + callback.mCallback.toString());
            }
            if (Log.V) {
                Log.v(TAG, "< getCallback() requestId[" + requestId + "] mCallbacks-size[" + mCallbacks.size() + "]");
            }
            return callback.mCallback;
        } else {
            return null;
        }
    }

    /**
     * Registers an API call with this registry based on its {@link ApiType}. If the ApiType is 'oneshot', the
     * callback will be assigned a new requestId and registered. If the ApiType is 'register', the
     * callback will only be registered with a new requestId if it is not already found by callback and
     * parameter name; otherwise the existing requestId is returned. If the ApiType is 'unregister', the
     * callback is removed and its requestId returned; if it was never registered, an
     * {@link IllegalArgumentException} is thrown.
     *
     * @param apiType
     *        The ApiType of the API call
     * @param callback
     *        The callback provided with the call
     * @param paramName
     *        The name of the listener parameter
     * @return The requestId for the callback.
     */
    int registerCallback(final ApiType apiType, final Object callback, final String paramName) {
        final ApiType.Type type = apiType.value();
        if (Log.V) {
            Log.v(TAG, "> registerCallback() type[" + type + "]");
        }
        final boolean oneshot = ApiType.Type.ONESHOT.equals(type);

        if (!(oneshot || ApiType.Type.REGISTER.equals(type) || ApiType.Type.UNREGISTER.equals(type))) {
            throw new NavAppInternalException("Unkown ApiType[" + type + "]");
        }

        int requestId = 0;
        if (!oneshot) {
            final boolean unregister = ApiType.Type.UNREGISTER.equals(type);
            for (Map.Entry<Integer, Callback> entry : mCallbacks.entrySet()) {
                if ((entry.getValue().mCallback == callback) && (entry.getValue().mParamName.equals(paramName))) {
                    requestId = entry.getKey();
                    if (Log.V) {
                        Log.v(TAG, "  found existing callback requestId[" + requestId + "]");
                    }
                    break;
                }
            }
            if (requestId == 0) {
                if (unregister) {
                    throw new IllegalArgumentException("Trying to unregister Listener that hasn't been registered");
                }
                requestId = getNewRequestId();
                if (Log.V) {
                    Log.v(TAG, "  adding callback for REGISTER requestId[" + requestId + "]");
                }
                mCallbacks.put(requestId, new Callback(type, callback, paramName));
            } else if (unregister) {
                if (Log.V) {
                    Log.v(TAG, "  removing callback for UNREGISTER requestId[" + requestId + "]");
                }
                mCallbacks.remove(requestId);
            }
        } else {
            requestId = getNewRequestId();
            if (Log.V) {
                Log.v(TAG, "  adding oneshot callback requestId[" + requestId + "]");
            }
            mCallbacks.put(requestId, new Callback(type, callback, paramName));
        }

        if (Log.V) {
            Log.v(TAG, "< registerCallback() type[" + type + "] requestId[" + requestId + "] mCallbacks-size["
                    + mCallbacks.size() + "]");
        }
        return requestId;
    }

    private static class Callback {

        final ApiType.Type mType;

        final Object mCallback;

        final String mParamName;

        public Callback(ApiType.Type type, Object callback, String paramName) {
            if (type == null) {
                throw new NavAppInternalException("Callback must have a type");
            }
            if (callback == null) {
                throw new NavAppInternalException("Callback must have a callback");
            }
            if (paramName == null) {
                throw new NavAppInternalException("Callback must have a paramName");
            }
            mType = type;
            mCallback = callback;
            mParamName = paramName;
        }
    }
}
