/*
 * Converts between org.json objects and model classes through one shared Gson instance, and reads
 * loose JSON text into maps or single values. Every model parse goes through JSONObject.toString()
 * and then GSON, so the TEXT adapter decides how each String field is filled. For example,
 * {"a":5,"b":true,"c":{"x":1}} gives the String fields "5", "true" and "{\"x\":1}". Failures are
 * logged through LogUtils and turned into null, an empty map or "", never an exception. The list
 * methods build on parseObject, and toMap and getParam use StringUtils.isBlank to reject empty
 * input before parsing.
 */
package com.melredor.zhuanba.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * JSON to model and back. Models are filled by field name (JSON key = field name). A String field
 * takes any JSON value: numbers and flags as their text, objects and arrays as their JSON text
 * (banner_params and the like arrive either way).
 */
public class JsonUtils {

    /**
     * Registered for String.class, so it replaces Gson's own handling of every String field in
     * every model this class reads or writes.
     */
    private static final TypeAdapter<String> TEXT = new TypeAdapter<String>() {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            // Writes as a JSON string, so a field that holds JSON text goes out quoted rather than
            // as a nested object; a parse and toJson round trip does not restore the original
            // structure.
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
                // Consumes the whole nested value from the reader, so the parse continues at the
                // next key.
                return JsonParser.parseReader(in).toString();
            }
            if (token == JsonToken.BOOLEAN) {
                return String.valueOf(in.nextBoolean());
            }
            // For a NUMBER token, nextString returns the number's literal text, so 5 becomes "5".
            return in.nextString();
        }
    };

    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(String.class, TEXT).create();

    /** One model from a JSON object; null when the object is null or does not fit the class. */
    public static <T> T parseObject(JSONObject json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        try {
            // A JSON value that does not match a non-String field type, such as text in an int
            // field, throws a runtime exception here and gives null.
            return GSON.fromJson(json.toString(), cls);
        } catch (RuntimeException e) {
            LogUtils.logError(e);
            return null;
        }
    }

    /** The objects of a JSON array as models; entries that are not objects or do not fit are skipped. */
    public static <T> LinkedList<T> parseList(JSONArray array, Class<T> cls) {
        // A LinkedList is returned because the three-argument overload only appends.
        LinkedList<T> list = new LinkedList<T>();
        parseList(array, list, cls);
        return list;
    }

    /** Appends the objects of a JSON array to list as models; returns list. */
    public static <T> List<T> parseList(JSONArray array, List<T> list, Class<T> cls) {
        if (array == null || list == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // The item is not parsed as JSON text, so a string entry is only kept when cls itself
            // accepts it. For example, [{"id":1},"x",3] with a model class gives one element, and
            // with String.class gives "x" only.
            Object item = array.opt(i);
            T model = null;
            if (item instanceof JSONObject) {
                model = parseObject((JSONObject) item, cls);
            } else if (item != null && cls.isInstance(item)) {
                model = cls.cast(item);
            }
            // Entries that fail to parse are dropped, so the result can be shorter than the array
            // and indexes do not line up.
            if (model != null) {
                list.add(model);
            }
        }
        return list;
    }

    /**
     * The keys of a JSON object text with their values as text (objects and arrays as JSON text).
     * Never null: empty, "{}" or text that is not a JSON object gives an empty map.
     */
    @SuppressWarnings("unchecked")
    public static <V> HashMap<String, V> toMap(String json) {
        // The values are always String or null, so V should be String or Object; any other V
        // throws ClassCastException when a caller reads a value as V.
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (StringUtils.isBlank(json)) {
            return (HashMap<String, V>) map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.opt(key);
                // A JSON null is stored as a null value under its key, so containsKey is true
                // while get returns null.
                map.put(key, value == null || value == JSONObject.NULL ? null : String.valueOf(value));
            }
        } catch (Exception e) {
            // A parse failure is logged, and the method still returns the map, which is empty.
            LogUtils.logError(e);
        }
        return (HashMap<String, V>) map;
    }

    /** The text of key in a JSON object text; "" when the text does not parse or has no such key. */
    public static String getParam(String json, String key) {
        if (StringUtils.isBlank(json) || key == null) {
            return "";
        }
        try {
            // A non-string value comes back as its text; for example, {"n":3} with key "n" gives
            // "3".
            return new JSONObject(json).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static String toJson(Object object, Type type) {
        // Pass a Type such as a TypeToken's when the object is a generic collection, so that Gson
        // sees the element type.
        return GSON.toJson(object, type);
    }
}
