/*
 * Result type for call-focus queries and events: the inherited code and message plus a call status
 * that stays null after failures or for non-call focus types.
 */
package com.huawei.hicarsdk.north.focus;

import com.huawei.hicarsdk.north.response.Response;

/**
 * the status response of focus.
 */
public class FocusStatusResponse extends Response {
    private FocusStatusEnum mStatusEnum;

    public FocusStatusResponse(int code, String message) {
        super(code, message);
    }

    public FocusStatusEnum getStatusEnum() {
        return mStatusEnum;
    }

    public void setStatusEnum(FocusStatusEnum statusEnum) {
        mStatusEnum = statusEnum;
    }
}
