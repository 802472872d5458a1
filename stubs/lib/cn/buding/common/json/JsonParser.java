// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.json;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import cn.buding.common.exception.JSONParseException;

/**
 * Fills a JSONBean's public instance fields from the JSON keys of the same name. Unknown keys are
 * ignored and missing ones keep the field's Java default. Values are coerced leniently (0/1 and
 * "true"/"false" for booleans, numeric strings for numbers); a value that cannot be used fails the
 * parse unless its field is marked {@link Optional}.
 */
public class JsonParser {

    public static <T extends JSONBean> T parse(Class<T> clz, String json) throws JSONParseException {
        if (clz == null) {
            throw new JSONParseException("no target class");
        }
        if (json == null || json.trim().length() == 0) {
            throw new JSONParseException("empty JSON text");
        }
        Object root;
        try {
            root = new JSONTokener(json).nextValue();
        } catch (JSONException e) {
            throw new JSONParseException("bad JSON text: " + e.getMessage(), e);
        }
        if (!(root instanceof JSONObject)) {
            throw new JSONParseException("JSON text is not an object");
        }
        return readBean(clz, (JSONObject) root);
    }

    private static <T> T readBean(Class<T> clz, JSONObject json) throws JSONParseException {
        T bean;
        try {
            Constructor<T> ctor = clz.getDeclaredConstructor();
            ctor.setAccessible(true);
            bean = ctor.newInstance();
        } catch (Exception e) {
            throw new JSONParseException("cannot create " + clz.getName(), e);
        }
        for (Field field : clz.getFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || Modifier.isFinal(mod)) {
                continue;
            }
            Object raw = json.opt(field.getName());
            if (raw == null || raw == JSONObject.NULL) {
                continue;
            }
            try {
                Object value = convert(raw, field.getType(), field.getGenericType());
                if (value != null) {
                    field.setAccessible(true);
                    field.set(bean, value);
                }
            } catch (JSONParseException e) {
                if (!field.isAnnotationPresent(Optional.class)) {
                    throw new JSONParseException(clz.getSimpleName() + "." + field.getName()
                            + ": " + e.getMessage(), e);
                }
            } catch (IllegalAccessException e) {
                throw new JSONParseException("cannot set " + field.getName(), e);
            }
        }
        return bean;
    }

    private static Object convert(Object raw, Class<?> type, Type generic) throws JSONParseException {
        if (type == String.class) {
            return String.valueOf(raw);
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(toNumber(raw).intValue());
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(toNumber(raw).longValue());
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(toNumber(raw).doubleValue());
        }
        if (type == float.class || type == Float.class) {
            return Float.valueOf(toNumber(raw).floatValue());
        }
        if (type == short.class || type == Short.class) {
            return Short.valueOf(toNumber(raw).shortValue());
        }
        if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(toNumber(raw).byteValue());
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(toBoolean(raw));
        }
        if (type.isArray()) {
            JSONArray array = asArray(raw);
            Class<?> component = type.getComponentType();
            Object result = Array.newInstance(component, array.length());
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                if (item != null && item != JSONObject.NULL) {
                    Array.set(result, i, convert(item, component, component));
                }
            }
            return result;
        }
        if (List.class.isAssignableFrom(type) && type.isAssignableFrom(ArrayList.class)) {
            JSONArray array = asArray(raw);
            Type itemType = Object.class;
            if (generic instanceof ParameterizedType) {
                itemType = ((ParameterizedType) generic).getActualTypeArguments()[0];
            }
            Class<?> itemClass = itemType instanceof Class ? (Class<?>) itemType : Object.class;
            List<Object> result = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                result.add(item == null || item == JSONObject.NULL
                        ? null : convert(item, itemClass, itemType));
            }
            return result;
        }
        if (JSONBean.class.isAssignableFrom(type)) {
            if (!(raw instanceof JSONObject)) {
                throw new JSONParseException("object expected for " + type.getSimpleName());
            }
            return readBean(type, (JSONObject) raw);
        }
        if (type.isInstance(raw)) {
            return raw;
        }
        throw new JSONParseException("unsupported field type " + type.getName());
    }

    private static JSONArray asArray(Object raw) throws JSONParseException {
        if (raw instanceof JSONArray) {
            return (JSONArray) raw;
        }
        throw new JSONParseException("array expected");
    }

    private static Number toNumber(Object raw) throws JSONParseException {
        if (raw instanceof Number) {
            return (Number) raw;
        }
        if (raw instanceof Boolean) {
            return Integer.valueOf(((Boolean) raw).booleanValue() ? 1 : 0);
        }
        if (raw instanceof String) {
            String text = ((String) raw).trim();
            try {
                if (text.indexOf('.') >= 0 || text.indexOf('e') >= 0 || text.indexOf('E') >= 0) {
                    return Double.valueOf(text);
                }
                return Long.valueOf(text);
            } catch (NumberFormatException e) {
                throw new JSONParseException("number expected: \"" + text + "\"");
            }
        }
        throw new JSONParseException("number expected");
    }

    private static boolean toBoolean(Object raw) throws JSONParseException {
        if (raw instanceof Boolean) {
            return ((Boolean) raw).booleanValue();
        }
        if (raw instanceof Number) {
            return ((Number) raw).doubleValue() != 0;
        }
        if (raw instanceof String) {
            String text = ((String) raw).trim();
            if (text.equalsIgnoreCase("true") || text.equals("1")) {
                return true;
            }
            if (text.equalsIgnoreCase("false") || text.equals("0") || text.length() == 0) {
                return false;
            }
        }
        throw new JSONParseException("boolean expected");
    }
}
