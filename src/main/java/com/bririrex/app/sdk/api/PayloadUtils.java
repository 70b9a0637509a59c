package com.bririrex.app.sdk.api;

import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a command parameter into the JSON body of the JSON dialect.
 */
public class PayloadUtils {

    /**
     * null gives ""; a JSONObject or JSON object text is sent as it is; other text as
     * {"value": text}; a Boolean as {"switch": "on"/"off"}; String[] as {"keys": [...]}; a
     * GeneralParam as one flat object of its values; camera files as {"files": [names]}; any other
     * object as an object of its public fields.
     */
    public static String toPayload(Object param) {
        if (param == null) {
            return "";
        }
        try {
            if (param instanceof JSONObject) {
                return param.toString();
            }
            if (param instanceof String) {
                String s = ((String) param).trim();
                if (s.startsWith("{")) {
                    return s;
                }
                return new JSONObject().put("value", param).toString();
            }
            if (param instanceof Boolean) {
                return new JSONObject().put("switch", ((Boolean) param) ? "on" : "off").toString();
            }
            if (param instanceof String[]) {
                JSONArray keys = new JSONArray();
                for (String k : (String[]) param) {
                    keys.put(k);
                }
                return new JSONObject().put("keys", keys).toString();
            }
            if (param instanceof GeneralParam) {
                GeneralParam gp = (GeneralParam) param;
                JSONObject obj = new JSONObject();
                for (Map.Entry<String, Integer> e : gp.intParam.entrySet()) {
                    obj.put(e.getKey(), e.getValue());
                }
                for (Map.Entry<String, String> e : gp.strParam.entrySet()) {
                    obj.put(e.getKey(), e.getValue());
                }
                return obj.toString();
            }
            if (param instanceof VBaseFile) {
                return new JSONObject().put("files", new JSONArray().put(((VBaseFile) param).name)).toString();
            }
            if (param instanceof Collection) {
                JSONArray files = new JSONArray();
                for (Object o : (Collection<?>) param) {
                    files.put(o instanceof VBaseFile ? ((VBaseFile) o).name : String.valueOf(o));
                }
                return new JSONObject().put("files", files).toString();
            }
            return fieldsOf(param).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The public instance fields of obj as a JSON object. */
    public static JSONObject fieldsOf(Object obj) throws Exception {
        JSONObject rst = new JSONObject();
        for (Field f : obj.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            Object v = f.get(obj);
            if (v == null || v instanceof Number || v instanceof Boolean || v instanceof CharSequence) {
                rst.put(f.getName(), v == null ? JSONObject.NULL : v);
            } else {
                rst.put(f.getName(), String.valueOf(v));
            }
        }
        return rst;
    }
}
