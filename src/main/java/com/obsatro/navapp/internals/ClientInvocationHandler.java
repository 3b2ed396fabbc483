package com.obsatro.navapp.internals;

import android.content.Context;

import com.obsatro.navapp.Build;
import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.NavAppClient;
import com.obsatro.navui.api.ApiMessage;
import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * This handler provides generic invocations of remote APIs and replies. It is generically used for
 * calling all API methods in the NavAppClient class. Transforms API call into JSON object and calls
 * API service. Upon receiving reply from the API service, it will transform the JSON object back the
 * method parameters and call the client callback using reflection.
 *
 * It will use client callback registry to store client callbacks. The callbacks will be assigned with
 * requestIds and only their requestId will be packaged as the JSON object. When receiving a JSON
 * object for reply, the requestId will be extracted and checked against the registry for
 * corresponding callback and use that to pass into the reflection function.
 */
public class ClientInvocationHandler implements InvocationHandler, RequestClient.ClientRequestCallback {

    private static final String TAG = "ClientInvocationHandler";

    private final ClientCallbackRegistry mCallbackRegistry = new ClientCallbackRegistry();

    private final RequestClient mServiceClient;

    private final AtomicBoolean mClosed = new AtomicBoolean(false);

    /**
     * Constructor with context that will be required for service client.
     *
     * @param context
     *        Context for service client
     */
    public ClientInvocationHandler(Context context, ErrorCallback connectionListener) {
        mServiceClient = new ApiServiceClient(context, connectionListener);
        mServiceClient.init();
        mServiceClient.registerClientRequestCallback(this);
    }

    public void close() {
        if (!mClosed.getAndSet(true)) {
            mServiceClient.close();
            mCallbackRegistry.close();
        }
    }

    private static String getInterfaceNameFromProxy(Class<?> proxy) {
        final Method[] methods = NavAppClient.class.getMethods();

        for (Method m : methods) {
            final Class<?> returnType = m.getReturnType();
            if (returnType.isAssignableFrom(proxy)) {
                return returnType.getName();
            }
        }
        throw new NavAppInternalException("NavAppClient does not have a method to return a '" + proxy.getName()
                + "'");
    }

    /**
     * Implementation of the actual API invocation handler. Called when API is invoked from
     * {@link NavAppClient}.
     */
    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        final String methodName = m.getName();
        if (methodName.equals("toString")) {
            return getInterfaceNameFromProxy(proxy.getClass());
        }
        if (methodName.equals("equals")) {
            if (args[0] == proxy) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }
        if (methodName.equals("hashCode")) {
            int result = 17;
            result = 31 * result + (getInterfaceNameFromProxy(proxy.getClass()).hashCode());
            return result;
        }

        // Check if service client has been closed - if yes, return
        // immediately
        if (mClosed.get()) {
            if (Log.W) {
                Log.w(TAG, "invoke for m[" + methodName + "] called after close - doing nothing");
            }
            return null;
        }

        Object listener = null;
        for (Object arg : args) {
            if ((arg != null) && ReflectionUtils.isListenerClass(arg.getClass())) {
                listener = arg;
                break;
            }
        }
        if (listener == null) {
            throw new IllegalArgumentException("Listener must not be null");
        }

        if (!m.isAnnotationPresent(ApiType.class)) {
            throw new NavAppInternalException("API (" + methodName + ") is not annotated with an ApiType");
        }
        final ApiType apiType = m.getAnnotation(ApiType.class);
        final String listenerName = ReflectionUtils.getListenerParamName(m);

        // Register callback
        int requestId = mCallbackRegistry.registerCallback(apiType, listener, listenerName);
        JSONObject jsonObject = ReflectionObjectBuilder.packJSONObject(requestId, m, args);

        if (Log.D) {
            Log.d(TAG, "serviceRequest for m[" + methodName + "] requestId[" + requestId + "]");
        }
        mServiceClient.serviceRequest(new ApiMessage(jsonObject, Build.Version.API_LEVEL));
        return null;
    }

    // Implementation of ClientRequestCallback
    @Override
    public void onError() {
        // Check if service client has been closed - if not already
        // closed, close callback registry and set flag to true
        if (!mClosed.getAndSet(true)) {
            mCallbackRegistry.close();
        }
    }

    // Implementation of ClientRequestCallback
    @Override
    public void onReply(final ApiMessage reply) {
        final JSONObject jsonObject = reply.getObject();
        int requestId = ReflectionUtils.getRequestId(jsonObject);
        if (Log.D) {
            Log.d(TAG, "onReply requestId[" + requestId + "]");
        }
        try {
            Object callback = mCallbackRegistry.getCallback(requestId);
            if (callback != null) {

                try {
                    ReflectionInvoker.invokeReply(jsonObject, callback, Build.Version.API_LEVEL);
                } catch (Throwable t) {
                    if (ReflectionUtils.isInternalException(t.getClass())) {
                        if (Log.E) {
                            Log.e(TAG, "Internal Error when invoking Reply", t);
                        }
                    }
                    throw ReflectionUtils.createExceptionForInvokeError(t, jsonObject, callback.getClass().getName());
                }
            } else {
                if (Log.E) {
                    Log.e(TAG, "  received reply without a client callback registered requestId[" + requestId + "]");
                }
                if (Log.JSON && Log.D) {
                    ReflectionUtils.dumpObject(TAG, jsonObject);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructor with a specified service client.
     *
     * @param serviceClient
     *        ServiceClient to be used for remote calls.
     */
    public ClientInvocationHandler(RequestClient serviceClient) {
        mServiceClient = serviceClient;
        mServiceClient.registerClientRequestCallback(this);
    }

}
