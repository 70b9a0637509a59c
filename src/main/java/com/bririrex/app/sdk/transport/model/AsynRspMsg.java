package com.bririrex.app.sdk.transport.model;

import org.json.JSONObject;

/**
 * A message the camera pushed on its own over a TCP channel.
 */
public class AsynRspMsg extends RspMsg {
    public String msgId;
    public JSONObject jsonData;
}
