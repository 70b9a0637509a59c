package com.bririrex.app.sdk.bz.devmgr.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State of the camera's modules (4G, GPS, SD card ...) as the camera reports it, kept as its JSON
 * text; uuid names the camera when the state is sent to the server.
 */
public class DeviceModuleState {
    public String uuid;
    private JSONObject state = new JSONObject();

    /** The stored state text, "" when nothing is known. */
    public String getJsonStr() {
        return state.length() == 0 ? "" : state.toString();
    }

    /**
     * Replaces the state from JSON text; null, empty or broken text clears it.
     */
    public void updateState(String json) {
        if (json == null || json.trim().isEmpty()) {
            state = new JSONObject();
            return;
        }
        try {
            state = new JSONObject(json);
        } catch (JSONException e) {
            state = new JSONObject();
        }
    }

    /** Sets one module's state. */
    public void put(String module, Object value) {
        try {
            state.put(module, value);
        } catch (JSONException ignored) {
        }
    }

    public String optString(String module) {
        return state.optString(module, "");
    }

    /**
     * The body sent to the server: {"uuid": ..., "modules": {...}}.
     */
    public String getSendString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uuid", uuid == null ? "" : uuid);
            obj.put("modules", new JSONObject(state.toString()));
        } catch (JSONException ignored) {
        }
        return obj.toString();
    }

    @Override
    public String toString() {
        return "DeviceModuleState [uuid=" + uuid + ", state=" + getJsonStr() + "]";
    }
}
