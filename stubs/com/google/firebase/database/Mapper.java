// Stand-in for Firebase Realtime Database: turns the app's objects into tree nodes and back,
// through public fields and public getters/setters.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {
    private Mapper() {
    }

    /**
     * The tree node for a value written by the app: whole numbers become Long, other numbers
     * Double; maps and objects become maps without null or empty children (null if nothing is
     * left); {@link ServerValue#TIMESTAMP} becomes now.
     */
    static Object toTree(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == (long) number ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (!(value instanceof Map)) {
            return toTree(properties(value), now);
        }
        Map<?, ?> map = (Map<?, ?>) value;
        if (ServerValue.TIMESTAMP.equals(map)) {
            return now;
        }
        TreeMap<String, Object> node = new TreeMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object child = toTree(entry.getValue(), now);
            if (child != null) {
                node.put(String.valueOf(entry.getKey()), child);
            }
        }
        return node.isEmpty() ? null : node;
    }

    /** An object's public non-static fields and public getters (getX / isX) by property name. */
    private static Map<String, Object> properties(Object bean) {
        Map<String, Object> properties = new LinkedHashMap<>();
        try {
            for (Field field : bean.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    properties.put(field.getName(), field.get(bean));
                }
            }
            for (Method method : bean.getClass().getMethods()) {
                String name = method.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix > 0 && name.length() > prefix && method.getParameterTypes().length == 0
                        && !Modifier.isStatic(method.getModifiers())
                        && method.getDeclaringClass() != Object.class) {
                    String property = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
                    properties.put(property, method.invoke(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't read " + bean.getClass().getName(), e);
        }
        return properties;
    }

    /**
     * A tree node as the given type: numbers narrowed or widened to the type, Object and raw Map
     * as plain copies, Map<String, X> entry by entry, any other class through its public fields
     * and setters (fields the node lacks keep their initial value). A missing node gives null.
     */
    @SuppressWarnings("unchecked")
    static Object fromTree(Object node, Type type) {
        if (node == null) {
            return null;
        }
        if (type instanceof ParameterizedType
                && Map.class.isAssignableFrom((Class<?>) ((ParameterizedType) type).getRawType())) {
            Type valueType = ((ParameterizedType) type).getActualTypeArguments()[1];
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                map.put(entry.getKey(), fromTree(entry.getValue(), valueType));
            }
            return map;
        }
        if (!(type instanceof Class) || type == Object.class || Map.class.isAssignableFrom((Class<?>) type)) {
            return Tree.copy(node);
        }
        Class<?> cls = (Class<?>) type;
        if (cls == Long.class || cls == long.class) {
            return ((Number) node).longValue();
        }
        if (cls == Integer.class || cls == int.class) {
            return ((Number) node).intValue();
        }
        if (cls == Double.class || cls == double.class) {
            return ((Number) node).doubleValue();
        }
        if (cls == String.class || cls == Boolean.class || cls == boolean.class) {
            return node;
        }
        return toObject((Map<String, Object>) node, cls);
    }

    private static Object toObject(Map<String, Object> node, Class<?> cls) {
        try {
            Object object = cls.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> entry : node.entrySet()) {
                Field field = publicField(cls, entry.getKey());
                if (field != null) {
                    field.set(object, fromTree(entry.getValue(), field.getGenericType()));
                    continue;
                }
                Method setter = setter(cls, entry.getKey());
                if (setter != null) {
                    setter.invoke(object, fromTree(entry.getValue(), setter.getGenericParameterTypes()[0]));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't make a " + cls.getName(), e);
        }
    }

    private static Field publicField(Class<?> cls, String name) {
        try {
            Field field = cls.getField(name);
            return Modifier.isStatic(field.getModifiers()) ? null : field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static Method setter(Class<?> cls, String property) {
        String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        return null;
    }
}
