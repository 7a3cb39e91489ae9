package net.garrimex.mvp.network.json;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.json.mapping.JsonSerializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Maps JSON text onto model classes by field name, and reads nested values without nulls.
 */
public class JsonUtils {

    /**
     * Fills a new instance of the class from the JSON object text: each field takes the value under
     * its own name, lists take elements of the class their @ElementType names. String gives the
     * text itself and JSONObject the parsed object. Null when the text is empty or not JSON.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        if (clazz == String.class) {
            return (T) json;
        }
        try {
            JSONObject object = new JSONObject(json);
            return clazz == JSONObject.class ? (T) object : (T) fromJsonObject(object, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Object fromJsonObject(JSONObject json, Class<?> clazz) throws Exception {
        Constructor<?> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object instance = constructor.newInstance();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || !json.has(field.getName()) || json.isNull(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                ElementType elementType = field.getAnnotation(ElementType.class);
                Object value = convert(json.get(field.getName()), field.getType(),
                        elementType != null ? elementType.value() : null);
                if (value != null) {
                    field.set(instance, value);
                }
            }
        }
        return instance;
    }

    private static Object convert(Object value, Class<?> type, Class<?> elementType) throws Exception {
        if (type == String.class) {
            return String.valueOf(value);
        } else if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
        } else if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
        } else if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
        } else if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString().trim());
        } else if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString());
        } else if (type.isInstance(value)) {
            return value;
        } else if (List.class.isAssignableFrom(type) && value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                list.add(elementType == null || item == JSONObject.NULL ? item : convert(item, elementType, null));
            }
            return list;
        } else if (value instanceof JSONObject) {
            return fromJsonObject((JSONObject) value, type);
        } else if (value instanceof String && ((String) value).trim().startsWith("{")) {
            return fromJsonObject(new JSONObject((String) value), type);
        }
        return null;
    }

    /**
     * Writes each element as JSON: JsonSerializable ones through their toJson(). A null list gives
     * an empty array.
     */
    public static JSONArray toJson(List<?> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (Object item : list) {
                array.put(item instanceof JsonSerializable ? ((JsonSerializable) item).toJson() : item);
            }
        }
        return array;
    }

    /**
     * The object under the key, or an empty object when it is missing or of another type.
     */
    public static JSONObject getJsonObject(JSONObject json, String key) {
        JSONObject result = json == null ? null : json.optJSONObject(key);
        return result != null ? result : new JSONObject();
    }

    /**
     * The object at the index, or an empty object.
     */
    public static JSONObject getJsonObject(JSONArray array, int index) {
        JSONObject result = array == null ? null : array.optJSONObject(index);
        return result != null ? result : new JSONObject();
    }

    /**
     * The array under the key, or an empty array.
     */
    public static JSONArray getJsonArray(JSONObject json, String key) {
        JSONArray result = json == null ? null : json.optJSONArray(key);
        return result != null ? result : new JSONArray();
    }
}
