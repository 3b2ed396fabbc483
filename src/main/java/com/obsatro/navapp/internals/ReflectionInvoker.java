package com.obsatro.navapp.internals;

import android.util.Base64;

import com.obsatro.navui.api.NavAppInternalException;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hands a reply of NavApp to the listener it is meant for. A reply is
 * {"requestId": n, "listener": listener type, "method": name, "args": [...]}; the arguments are
 * converted to the parameter types of the listener method by {@link #fromJSONValue}.
 */
final class ReflectionInvoker {

    static final String KEY_LISTENER = "listener";

    private ReflectionInvoker() {
    }

    static void invokeReply(final JSONObject reply, final Object callback, final int apiLevel) throws Exception {
        final String methodName = reply.getString(ReflectionObjectBuilder.KEY_METHOD);
        final String listenerName = reply.optString(KEY_LISTENER, null);
        JSONArray args = reply.optJSONArray(ReflectionObjectBuilder.KEY_ARGS);
        if (args == null) {
            args = new JSONArray();
        }

        final Method method = findListenerMethod(callback.getClass(), listenerName, methodName, args.length());
        final Type[] types = method.getGenericParameterTypes();
        final Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = fromJSONValue(args.opt(i), types[i], apiLevel);
        }
        method.invoke(callback, values);
    }

    /**
     * The method of one of the listener interfaces of cls with that name and argument count. When
     * the reply names the listener type, only that interface is searched.
     */
    private static Method findListenerMethod(final Class<?> cls, final String listenerName,
            final String methodName, final int argCount) {
        final Set<Class<?>> listeners = new LinkedHashSet<Class<?>>();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            collectListenerInterfaces(c, listeners);
        }
        Method found = null;
        for (Class<?> listener : listeners) {
            if ((listenerName != null) && !listenerName.equals(listener.getName())) {
                continue;
            }
            for (Method m : listener.getMethods()) {
                if (m.getName().equals(methodName) && (m.getParameterTypes().length == argCount)) {
                    if ((found != null) && !found.equals(m)) {
                        throw new NavAppInternalException("Reply method " + methodName + " is ambiguous on " + cls.getName());
                    }
                    found = m;
                }
            }
        }
        if (found == null) {
            throw new NavAppInternalException("No listener method " + methodName + "/" + argCount + " on " + cls.getName());
        }
        return found;
    }

    private static void collectListenerInterfaces(final Class<?> cls, final Set<Class<?>> listeners) {
        for (Class<?> iFace : cls.getInterfaces()) {
            if (Callback.class.isAssignableFrom(iFace) && (iFace != Callback.class)) {
                listeners.add(iFace);
            }
            collectListenerInterfaces(iFace, listeners);
        }
    }

    /**
     * Converts a value as it came over the wire (or as the client set it) to the given type. A
     * missing value gives null, or 0/false for a primitive type.
     */
    static Object fromJSONValue(final Object value, final Type type, final int apiLevel) {
        final Class<?> raw = rawClass(type);
        if ((value == null) || (value == JSONObject.NULL)) {
            return defaultValue(raw);
        }
        if (raw.isPrimitive() || (Number.class.isAssignableFrom(raw) && (value instanceof Number))
                || (raw == Boolean.class) || (raw == Character.class)) {
            return toPrimitive(value, raw, type);
        }
        if (raw.isInstance(value)) {
            return value;
        }
        if (raw == String.class) {
            return value.toString();
        }
        if (raw.isEnum()) {
            return enumValue(raw, value.toString());
        }
        if ((raw == byte[].class) && (value instanceof String)) {
            return Base64.decode((String) value, Base64.NO_WRAP);
        }
        if (Data.class.isAssignableFrom(raw) && (value instanceof JSONObject)) {
            return DataObjectInvocationHandler.fromJSONObject(raw, (JSONObject) value, apiLevel).createProxyInstance();
        }
        if (raw.isAssignableFrom(List.class) && (value instanceof JSONArray)) {
            final JSONArray array = (JSONArray) value;
            final Type elementType = (type instanceof ParameterizedType)
                    ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            final List<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJSONValue(array.opt(i), elementType, apiLevel));
            }
            return list;
        }
        throw new NavAppInternalException("Cannot read " + value + " as " + type);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(final Class<?> enumType, final String name) {
        return Enum.valueOf((Class) enumType, name);
    }

    private static Object toPrimitive(final Object value, final Class<?> raw, final Type type) {
        if ((raw == boolean.class) || (raw == Boolean.class)) {
            return (value instanceof Boolean) ? value : Boolean.valueOf(value.toString());
        }
        if ((raw == char.class) || (raw == Character.class)) {
            final String s = value.toString();
            return Character.valueOf(s.isEmpty() ? '\0' : s.charAt(0));
        }
        final Number number;
        if (value instanceof Number) {
            number = (Number) value;
        } else {
            try {
                number = Double.valueOf(value.toString());
            } catch (NumberFormatException e) {
                throw new NavAppInternalException("Cannot read " + value + " as " + type, e);
            }
        }
        if ((raw == int.class) || (raw == Integer.class)) {
            return Integer.valueOf(number.intValue());
        } else if ((raw == long.class) || (raw == Long.class)) {
            return Long.valueOf(number.longValue());
        } else if ((raw == double.class) || (raw == Double.class)) {
            return Double.valueOf(number.doubleValue());
        } else if ((raw == float.class) || (raw == Float.class)) {
            return Float.valueOf(number.floatValue());
        } else if ((raw == short.class) || (raw == Short.class)) {
            return Short.valueOf(number.shortValue());
        } else if ((raw == byte.class) || (raw == Byte.class)) {
            return Byte.valueOf(number.byteValue());
        }
        return number;
    }

    private static Object defaultValue(final Class<?> raw) {
        if (!raw.isPrimitive()) {
            return null;
        }
        if (raw == boolean.class) {
            return Boolean.FALSE;
        }
        if (raw == char.class) {
            return Character.valueOf('\0');
        }
        return toPrimitive(Integer.valueOf(0), raw, raw);
    }

    private static Class<?> rawClass(final Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof WildcardType) {
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof GenericArrayType) {
            return java.lang.reflect.Array.newInstance(
                    rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        return Object.class;
    }
}
