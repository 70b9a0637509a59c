/*
 * Loads a two-level switch table (module, then function name) from an app asset and answers yes/no
 * queries on it. initFunction reads the whole asset into memory, parses it with org.json and
 * converts each value through toBoolean. It then swaps the finished table into FUNCTIONS under its
 * lock in one step, so a query never sees a half-loaded table. Queries made before initFunction,
 * or after a failed load, find no entry.
 */
package com.bririrex.app.sdk.utils.function;

import android.content.Context;

import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Feature switches read from a JSON asset: {"app": {"function_update": true, ...},
 * "<model>": {"function_support_2k": false, ...}}. Values may be true/false, 1/0 or "on"/"off".
 * isSupprotFunction is true only for an entry set on; isNotSupprotFunction only for an entry set
 * off; a missing entry (or a missing asset) gives false for both.
 */
public class FunctionUtils {
    private static final String TAG = "FunctionUtils";
    /**
     * Shared by the loader and the queries; every read and write of it holds its monitor.
     */
    private static final Map<String, Map<String, Boolean>> FUNCTIONS = new HashMap<String, Map<String, Boolean>>();

    /** Replaces the switches with those of the asset; a missing or broken asset leaves none. */
    public static void initFunction(String assetPath, Context context) {
        Map<String, Map<String, Boolean>> loaded = new HashMap<String, Map<String, Boolean>>();
        InputStream is = null;
        try {
            is = context.getAssets().open(assetPath);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            // Decoded as UTF-8; a malformed document throws JSONException, which the catch below
            // turns into an empty table.
            JSONObject root = new JSONObject(bos.toString("UTF-8"));
            Iterator<String> modules = root.keys();
            while (modules.hasNext()) {
                String module = modules.next();
                JSONObject funcs = root.optJSONObject(module);
                // A top-level value that is not an object, such as "version": 2, is skipped rather
                // than failing the load.
                if (funcs == null) {
                    continue;
                }
                Map<String, Boolean> map = new HashMap<String, Boolean>();
                Iterator<String> keys = funcs.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Boolean on = toBoolean(funcs.opt(key));
                    // Values toBoolean cannot read, e.g. "maybe" or null, are left out, so they
                    // query as missing.
                    if (on != null) {
                        map.put(key, on);
                    }
                }
                loaded.put(module, map);
            }
        } catch (Exception e) {
            VLog.v(TAG, "no function config " + assetPath + ": " + e);
        } finally {
            IoUtils.closeSilently(is);
        }
        // The table is replaced even after a failure, so a bad asset clears switches kept from an
        // earlier load.
        synchronized (FUNCTIONS) {
            FUNCTIONS.clear();
            FUNCTIONS.putAll(loaded);
        }
    }

    private static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Numbers go by their int part: 2 is on, while 0.5 truncates to 0 and is off.
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            // Strings are trimmed first, so " ON " counts as on; "1" and "0" must match exactly.
            if ("true".equalsIgnoreCase(s) || "on".equalsIgnoreCase(s) || "1".equals(s)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(s) || "off".equalsIgnoreCase(s) || "0".equals(s)) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    private static Boolean lookup(String module, String function) {
        synchronized (FUNCTIONS) {
            Map<String, Boolean> map = FUNCTIONS.get(module);
            return map == null ? null : map.get(function);
        }
    }

    public static boolean isSupprotFunction(String module, String function) {
        return Boolean.TRUE.equals(lookup(module, function));
    }

    public static boolean isNotSupprotFunction(String module, String function) {
        return Boolean.FALSE.equals(lookup(module, function));
    }
}
