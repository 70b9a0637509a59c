package com.bririrex.app.sdk.transport.model;

import org.json.JSONObject;

/**
 * An answer of the JSON dialect: {"errcode": n, "data": ...}; jsonRstData is the data object.
 */
public class JsonRspMsg extends RspMsg {
    public JSONObject jsonRstData;
}
