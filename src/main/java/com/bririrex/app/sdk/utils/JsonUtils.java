package com.bririrex.app.sdk.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * JSON helpers. The camera's "general" parameter form is
 * {"int_params":[{"key":k,"value":1},...],"string_params":[{"key":k,"value":"v"},...]}.
 */
public class JsonUtils {
    private static final String TAG = "JsonUtils";
    public static final String INT_PARAMS = "int_params";
    public static final String STRING_PARAMS = "string_params";
    public static final String KEY = "key";
    public static final String VALUE = "value";

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** One shared mapper that ignores unknown fields. */
    public static ObjectMapper getObjectMapper() {
        return MAPPER;
    }

    /** Maps a JSON array text to a collection (e.g. ArrayList) of elementClass. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> List<T> toObjectList(ObjectMapper mapper, String json, Class<? extends Collection> collectionClass,
                                           Class<T> elementClass) throws IOException {
        ObjectMapper m = mapper == null ? MAPPER : mapper;
        JavaType type = m.getTypeFactory().constructCollectionType(collectionClass, elementClass);
        return (List<T>) m.readValue(json, type);
    }

    public static JSONObject createIntGeneralObj(String key, int value) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY, key);
        obj.put(VALUE, value);
        return obj;
    }

    public static JSONObject createStringGeneralObj(String key, String value) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY, key);
        obj.put(VALUE, value == null ? "" : value);
        return obj;
    }

    /**
     * Flattens a general answer into {key: value}: the entries of int_params and string_params,
     * plus any other top-level field as it is. Never null; a null answer gives an empty object,
     * and entries without a key are skipped.
     */
    public static JSONObject unpackGeneralRes2Comm(JSONObject general) {
        JSONObject result = new JSONObject();
        if (general == null) {
            return result;
        }
        try {
            Iterator<String> keys = general.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                if (!INT_PARAMS.equals(name) && !STRING_PARAMS.equals(name)) {
                    result.put(name, general.get(name));
                }
            }
            unpackArray(general.optJSONArray(INT_PARAMS), result);
            unpackArray(general.optJSONArray(STRING_PARAMS), result);
        } catch (JSONException e) {
            VLog.e(TAG, e);
        }
        return result;
    }

    private static void unpackArray(JSONArray array, JSONObject out) throws JSONException {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null || item.isNull(KEY)) {
                continue;
            }
            out.put(item.getString(KEY), item.opt(VALUE));
        }
    }

    /**
     * The int paired with the field's text: turnString2Int(obj, "k", {"na","on","off"}, {0,1,2})
     * gives 1 for "on". A missing field or a text not listed gives 0.
     */
    public static int turnString2Int(JSONObject obj, String key, String[] texts, int[] values) {
        if (obj == null || key == null || texts == null || values == null || obj.isNull(key)) {
            return 0;
        }
        String text = obj.optString(key);
        for (int i = 0; i < texts.length && i < values.length; i++) {
            if (texts[i].equals(text)) {
                return values[i];
            }
        }
        return 0;
    }

    /** true when the field's text equals trueText; false when missing or different. */
    public static boolean turn2Boolean(JSONObject obj, String key, String trueText) {
        if (obj == null || key == null || obj.isNull(key)) {
            return false;
        }
        return obj.optString(key).equals(trueText);
    }
}
