/*
 * Stand-in for the API service of the navigation app (NavApp), the other end of the Binder that the
 * com.obsatro.navapp client library talks to. It hands out one IApiSession per binding and answers
 * the API call the app makes: TripManager.createTrip keeps the destination as the active trip and
 * tells the listener whether a trip was created. Other API calls are logged and get no reply.
 */
package com.obsatro.navui.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ApiService extends Service {

    private static final String TAG = "ApiService";

    /**
     * The API level this stand-in answers in.
     */
    static final int API_LEVEL = 11;

    private static JSONObject activeTripDestination;

    /**
     * The destination ("values" of the Routeable: getLatitude, getLongitude, ...) of the last trip
     * created, or null.
     */
    public static synchronized JSONObject getActiveTripDestination() {
        return activeTripDestination;
    }

    private static synchronized void setActiveTripDestination(JSONObject destination) {
        activeTripDestination = destination;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Session();
    }

    /**
     * One client session: the callbacks it registered and its requests.
     */
    static class Session extends IApiSession.Stub {

        private final List<IApiServiceCallback> callbacks = new ArrayList<IApiServiceCallback>();

        @Override
        public synchronized void addCallback(IApiServiceCallback callback) {
            if (callback != null) {
                callbacks.add(callback);
            }
        }

        @Override
        public synchronized void close() {
            callbacks.clear();
        }

        @Override
        public int getApiLevel() {
            return API_LEVEL;
        }

        @Override
        public void internalRequest(int messageId, ApiMessage payload) {
            Log.d(TAG, "internalRequest " + messageId + " not handled");
        }

        @Override
        public void request(ApiMessage request) throws RemoteException {
            if (request == null) {
                return;
            }
            final JSONObject json = request.getObject();
            final String api = json.optString("interface") + "." + json.optString("method");
            try {
                if ("com.obsatro.navapp.TripManager.createTrip".equals(api)) {
                    createTrip(json, request.getApiLevel());
                } else {
                    Log.w(TAG, "API " + api + " is not answered by this stand-in");
                }
            } catch (JSONException e) {
                Log.e(TAG, "Malformed request " + json, e);
            }
        }

        /**
         * createTrip(TripParameters, TripManager.Listener): a trip is created when the parameters
         * hold a destination with coordinates.
         */
        private void createTrip(JSONObject json, int apiLevel) throws JSONException, RemoteException {
            final JSONArray args = json.getJSONArray("args");
            final JSONObject parameters = args.optJSONObject(0);
            final JSONObject parameterValues = (parameters == null) ? null : parameters.optJSONObject("values");
            final JSONObject destination = (parameterValues == null) ? null : parameterValues.optJSONObject("getDestination");
            final JSONObject destinationValues = (destination == null) ? null : destination.optJSONObject("values");
            final boolean created = (destinationValues != null) && destinationValues.has("getLatitude")
                    && destinationValues.has("getLongitude");
            if (created) {
                setActiveTripDestination(destinationValues);
            }
            final String listener = json.getJSONArray("parameterTypes").getString(1);
            reply(json.getInt("requestId"), listener, "onTripCreated", new JSONArray().put(created), apiLevel);
        }

        private void reply(int requestId, String listener, String method, JSONArray args, int apiLevel)
                throws JSONException, RemoteException {
            final JSONObject reply = new JSONObject();
            reply.put("requestId", requestId);
            reply.put("listener", listener);
            reply.put("method", method);
            reply.put("args", args);
            final List<IApiServiceCallback> targets;
            synchronized (this) {
                targets = new ArrayList<IApiServiceCallback>(callbacks);
            }
            for (IApiServiceCallback callback : targets) {
                callback.reply(new ApiMessage(reply, apiLevel));
            }
        }
    }
}
