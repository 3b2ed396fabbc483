package com.obsatro.navapp.internals;

import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the request and reply paths.
 */
final class ReflectionUtils {

    static final String KEY_REQUEST_ID = "requestId";

    /**
     * Key of the uid that data objects created by the client carry.
     */
    static final String UID_KEY = "uid";

    private ReflectionUtils() {
    }

    /**
     * Gives the data object a uid of its own, by which NavApp can tell objects apart.
     */
    static void addNewUidToDataObject(final DataObjectInvocationHandler handler) {
        handler.setter(UID_KEY, UUID.randomUUID().toString());
    }

    static boolean isListenerClass(final Class<?> cls) {
        return Callback.class.isAssignableFrom(cls);
    }

    /**
     * The name under which the listener of an API method is registered: the name of its listener
     * type, so that the register and the unregister method of one listener give the same name.
     */
    static String getListenerParamName(final Method method) {
        for (Class<?> type : method.getParameterTypes()) {
            if (isListenerClass(type)) {
                return type.getName();
            }
        }
        throw new NavAppInternalException("API (" + method.getName() + ") has no listener parameter");
    }

    /**
     * The requestId of a message, 0 when it has none.
     */
    static int getRequestId(final JSONObject jsonObject) {
        return jsonObject.optInt(KEY_REQUEST_ID, 0);
    }

    static boolean isInternalException(final Class<?> cls) {
        return NavAppInternalException.class.isAssignableFrom(cls) || JSONException.class.isAssignableFrom(cls);
    }

    /**
     * The exception to throw when handing a reply to a listener failed. An unchecked exception
     * thrown by the listener itself is passed on as it is; anything else is wrapped.
     */
    static RuntimeException createExceptionForInvokeError(final Throwable t, final JSONObject jsonObject,
            final String callbackClassName) {
        final Throwable cause = ((t instanceof InvocationTargetException) && (t.getCause() != null)) ? t.getCause() : t;
        if ((cause instanceof RuntimeException) && (cause != t || !isInternalException(cause.getClass()))) {
            return (RuntimeException) cause;
        }
        return new NavAppInternalException("Failed to invoke reply on " + callbackClassName + ": " + jsonObject, cause);
    }

    static void dumpObject(final String tag, final JSONObject jsonObject) {
        try {
            Log.d(tag, jsonObject.toString(2));
        } catch (JSONException e) {
            Log.d(tag, jsonObject.toString());
        }
    }
}
