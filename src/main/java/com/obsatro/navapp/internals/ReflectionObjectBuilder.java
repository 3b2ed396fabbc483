package com.obsatro.navapp.internals;

import android.util.Base64;

import com.obsatro.navui.api.NavAppInternalException;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Packs an API call into the JSON object of a request:
 * {"requestId": n, "interface": manager interface, "method": name, "parameterTypes": [...],
 * "args": [...]}. The listener argument is packed as the requestId it was registered under; data
 * objects, lists, enums and plain values are packed by {@link #toJSONValue(Object)}.
 */
final class ReflectionObjectBuilder {

    static final String KEY_INTERFACE = "interface";

    static final String KEY_METHOD = "method";

    static final String KEY_PARAMETER_TYPES = "parameterTypes";

    static final String KEY_ARGS = "args";

    private ReflectionObjectBuilder() {
    }

    static JSONObject packJSONObject(final int requestId, final Method method, final Object[] args) {
        try {
            final JSONObject json = new JSONObject();
            json.put(ReflectionUtils.KEY_REQUEST_ID, requestId);
            json.put(KEY_INTERFACE, method.getDeclaringClass().getName());
            json.put(KEY_METHOD, method.getName());

            final JSONArray parameterTypes = new JSONArray();
            for (Class<?> type : method.getParameterTypes()) {
                parameterTypes.put(type.getName());
            }
            json.put(KEY_PARAMETER_TYPES, parameterTypes);

            final JSONArray jsonArgs = new JSONArray();
            if (args != null) {
                for (Object arg : args) {
                    if ((arg != null) && ReflectionUtils.isListenerClass(arg.getClass())) {
                        jsonArgs.put(requestId);
                    } else {
                        jsonArgs.put(toJSONValue(arg));
                    }
                }
            }
            json.put(KEY_ARGS, jsonArgs);
            return json;
        } catch (JSONException e) {
            throw new NavAppInternalException("Cannot pack the call of " + method.getName(), e);
        }
    }

    /**
     * The wire form of one value. A byte array travels as Base64 text, an enum as its name.
     */
    static Object toJSONValue(final Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if ((value instanceof String) || (value instanceof Boolean) || (value instanceof Number)
                || (value instanceof JSONObject) || (value instanceof JSONArray)) {
            return value;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof byte[]) {
            return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
        }
        if (Proxy.isProxyClass(value.getClass())) {
            final InvocationHandler handler = Proxy.getInvocationHandler(value);
            if (handler instanceof DataObjectInvocationHandler) {
                return ((DataObjectInvocationHandler) handler).toJSONObject();
            }
        }
        if (value instanceof Collection) {
            final JSONArray array = new JSONArray();
            for (Object element : (Collection<?>) value) {
                array.put(toJSONValue(element));
            }
            return array;
        }
        if (value.getClass().isArray()) {
            final JSONArray array = new JSONArray();
            final int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                array.put(toJSONValue(Array.get(value, i)));
            }
            return array;
        }
        throw new NavAppInternalException("A " + value.getClass().getName() + " cannot be sent to NavApp");
    }
}
