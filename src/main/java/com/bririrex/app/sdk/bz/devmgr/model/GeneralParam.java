package com.bririrex.app.sdk.bz.devmgr.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings to write to a camera in one "general save": integer and string values by key, in the
 * order they were added.
 */
public class GeneralParam {
    public Map<String, Integer> intParam = new LinkedHashMap<String, Integer>();
    public Map<String, String> strParam = new LinkedHashMap<String, String>();

    public boolean isEmpty() {
        return intParam.isEmpty() && strParam.isEmpty();
    }

    @Override
    public String toString() {
        return "GeneralParam [intParam=" + intParam + ", strParam=" + strParam + "]";
    }

    public static class Builder {
        private final GeneralParam param = new GeneralParam();

        public Builder param(String key, int value) {
            param.intParam.put(key, value);
            return this;
        }

        public Builder param(String key, String value) {
            param.strParam.put(key, value);
            return this;
        }

        public GeneralParam build() {
            return param;
        }
    }
}
