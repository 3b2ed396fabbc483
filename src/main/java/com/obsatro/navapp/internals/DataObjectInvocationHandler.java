package com.obsatro.navapp.internals;

import com.obsatro.navui.api.NavAppInternalException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the values of one data object and answers the calls on its proxy. Getter values are keyed
 * by the getter's name ("getLatitude"), the attributes of an Info by their attribute key. Values
 * set on the client side are returned as they are; values that came from NavApp as JSON are
 * converted to the getter's return type on first read.
 * <p>
 * On the wire a data object is {"type": interface name, "values": {...}, "attributes": {...}}.
 */
public class DataObjectInvocationHandler implements InvocationHandler {

    static final String KEY_TYPE = "type";

    static final String KEY_VALUES = "values";

    static final String KEY_ATTRIBUTES = "attributes";

    private final Class<?> mInterface;

    private final int mApiLevel;

    private final Map<String, Object> mValues = new HashMap<String, Object>();

    private final Map<String, Object> mAttributes = new HashMap<String, Object>();

    /**
     * @param iFace the data interface that the proxy implements
     * @param apiLevel the API level the object is made for; a type marked {@link Since} a higher
     *        level is refused
     */
    public DataObjectInvocationHandler(Class<?> iFace, int apiLevel) {
        if (!iFace.isInterface() || !Data.class.isAssignableFrom(iFace)) {
            throw new NavAppInternalException(iFace.getName() + " is not a data interface");
        }
        final Since since = iFace.getAnnotation(Since.class);
        if ((since != null) && (since.value() > apiLevel)) {
            throw new NavAppInternalException(iFace.getName() + " needs API level " + since.value()
                    + ", have " + apiLevel);
        }
        mInterface = iFace;
        mApiLevel = apiLevel;
    }

    /**
     * Sets the value that the getter named key returns.
     */
    public void setter(final String key, final Object value) {
        mValues.put(key, value);
    }

    public Object createProxyInstance() {
        return Proxy.newProxyInstance(mInterface.getClassLoader(), new Class<?>[] {mInterface}, this);
    }

    Class<?> getInterface() {
        return mInterface;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        final String name = method.getName();
        final int argCount = (args == null) ? 0 : args.length;

        if (method.getDeclaringClass() == Object.class) {
            if ("equals".equals(name)) {
                convertNested(proxy);
                convertNested(args[0]);
                return Boolean.valueOf(isEqual(proxy, args[0]));
            } else if ("hashCode".equals(name)) {
                convertNested(proxy);
                return Integer.valueOf(31 * mInterface.hashCode() + mValues.hashCode() * 17 + mAttributes.hashCode());
            } else {
                return mInterface.getSimpleName() + mValues + (mAttributes.isEmpty() ? "" : mAttributes.toString());
            }
        }

        if ("getAttributeString".equals(name) && (argCount == 1)) {
            final Object value = mAttributes.get(args[0]);
            return ((value == null) || (value == JSONObject.NULL)) ? null : value.toString();
        }
        if (name.startsWith("setAttribute") && (argCount == 2)) {
            mAttributes.put((String) args[0], args[1]);
            return null;
        }
        if (argCount == 0) {
            final Object value = mValues.get(name);
            final Object converted = ReflectionInvoker.fromJSONValue(value, method.getGenericReturnType(), mApiLevel);
            // Keep the converted value, so repeated reads give the same object.
            if ((value != null) && (converted != value) && !method.getReturnType().isPrimitive()) {
                mValues.put(name, converted);
            }
            return converted;
        }
        throw new NavAppInternalException("Data object " + mInterface.getName() + " has no behaviour for " + name);
    }

    private static void convertNested(final Object proxy) throws Throwable {
        if ((proxy == null) || !Proxy.isProxyClass(proxy.getClass())
                || !(Proxy.getInvocationHandler(proxy) instanceof DataObjectInvocationHandler)) {
            return;
        }
        final DataObjectInvocationHandler handler = (DataObjectInvocationHandler) Proxy.getInvocationHandler(proxy);
        for (Method method : handler.mInterface.getMethods()) {
            final Object value = handler.mValues.get(method.getName());
            if ((method.getParameterTypes().length == 0)
                    && ((value instanceof JSONObject) || (value instanceof JSONArray))) {
                handler.mValues.put(method.getName(), ReflectionInvoker.fromJSONValue(value,
                        method.getGenericReturnType(), handler.mApiLevel));
            }
        }
    }

    private boolean isEqual(Object proxy, Object other) {
        if (other == proxy) {
            return true;
        }
        if ((other == null) || !Proxy.isProxyClass(other.getClass())) {
            return false;
        }
        final InvocationHandler handler = Proxy.getInvocationHandler(other);
        if (!(handler instanceof DataObjectInvocationHandler)) {
            return false;
        }
        final DataObjectInvocationHandler that = (DataObjectInvocationHandler) handler;
        return (mInterface == that.mInterface) && mValues.equals(that.mValues)
                && mAttributes.equals(that.mAttributes);
    }

    /**
     * The wire form of this object.
     */
    JSONObject toJSONObject() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(KEY_TYPE, mInterface.getName());
        json.put(KEY_VALUES, toJSONObject(mValues));
        json.put(KEY_ATTRIBUTES, toJSONObject(mAttributes));
        return json;
    }

    private static JSONObject toJSONObject(final Map<String, Object> map) throws JSONException {
        final JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            json.put(entry.getKey(), ReflectionObjectBuilder.toJSONValue(entry.getValue()));
        }
        return json;
    }

    /**
     * Builds the handler of a data object from its wire form. The "type" of the JSON is used when it
     * names a subtype of iFace (a FavoriteRouteable where a Routeable is expected), else iFace.
     */
    static DataObjectInvocationHandler fromJSONObject(final Class<?> iFace, final JSONObject json,
            final int apiLevel) {
        Class<?> type = iFace;
        final String typeName = json.optString(KEY_TYPE, null);
        if ((typeName != null) && !typeName.equals(iFace.getName())) {
            try {
                final Class<?> named = Class.forName(typeName, false, iFace.getClassLoader());
                if (iFace.isAssignableFrom(named)) {
                    type = named;
                }
            } catch (ClassNotFoundException e) {
                // A type unknown to this SDK version is read as the expected type.
            }
        }
        final DataObjectInvocationHandler handler = new DataObjectInvocationHandler(type, apiLevel);
        copy(json.optJSONObject(KEY_VALUES), handler.mValues);
        copy(json.optJSONObject(KEY_ATTRIBUTES), handler.mAttributes);
        return handler;
    }

    private static void copy(final JSONObject from, final Map<String, Object> to) {
        if (from == null) {
            return;
        }
        for (Iterator<String> keys = from.keys(); keys.hasNext();) {
            final String key = keys.next();
            to.put(key, from.opt(key));
        }
    }
}
